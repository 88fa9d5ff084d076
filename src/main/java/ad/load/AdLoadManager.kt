/*
 * Loads ads for a session by trying ad configurations one at a time until one succeeds, reporting
 * progress and results to the session's listener. loadAd takes the configurations from the session
 * itself or from AdConfigRepository. If the repository has not loaded yet, the session waits in
 * pendingRequests until onConfigReady reruns it or a 15-second timeout reports failure. Each
 * attempt goes through tryLoadAd, which turns a loader's callback into a suspended result, either
 * an AdResult or an AdException.
 */
package ad.load

import android.os.Handler
import android.os.Looper
import ad.error.AdException
import ad.listener.AdPlatform
import ad.listener.AdReportListener
import ad.listener.AdSourceConfig
import ad.model.AdConfig
import ad.model.AdConfigRepository
import ad.model.CampaignInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object AdLoadManager {
    /**
     * Sessions waiting for remote configuration; an entry leaves either when onConfigReady reruns
     * it or when its timeout fires, whichever comes first.
     */
    private val pendingRequests = arrayListOf<AdSession>()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * observeForever must run on the main thread, so this object must first be touched there;
     * readiness is tracked from that moment on.
     */
    init {
        AdConfigRepository.loadedLiveData.observeForever {
            onConfigReady(it)
        }
    }

    private fun onConfigReady(ready: Boolean) {
        if (ready) {
            // Cancels every pending 15-second timeout at once, since all waiting sessions are
            // about to be loaded.
            mainHandler.removeCallbacksAndMessages(null)
            for (request in pendingRequests) {
                loadAd(request)
            }
            // Cleared after the loop so the list is not changed while iterating; the repository
            // now reports loaded, so loadAd does not queue these sessions again.
            pendingRequests.clear()
        }
    }


    /**
     * Chooses configurations in priority order: a single currentCtrlInfo, then a non-empty
     * ctrlInfoList, then a wait if remote configuration is explicitly not loaded, else the
     * repository's list for adKey. A null loadedLiveData value is not treated as false and falls
     * through to the repository lookup.
     */
    fun loadAd(requestParam: AdSession) {
        if (requestParam.currentCtrlInfo != null) {
            GlobalScope.launch(Dispatchers.Main) {
                val adConfig = requestParam.currentCtrlInfo!!
                requestParam.listener.onCustomEvent(requestParam.reportTag, adConfig, requestParam.extras)
                AdLogger.logInfo("Ad_Sdk", "[adKey:${adConfig.adKey}] -- 开始加载广告：$adConfig")

                // Suspends until the loader reports; with a single configuration there is no
                // fallback, so a failure is reported both with its own error code and as the
                // overall -10001.
                var adResult = tryLoadAd(requestParam, adConfig)
                if (adResult is AdException) {
                    AdLogger.logError("Ad_Sdk", adResult.errorMsg)
                    requestParam.listener.onEventReport(requestParam.reportTag, adResult.errorCode, adResult.errorMsg, adConfig, requestParam.extras)
                    val errorMsg = "[adKey:${adConfig.adKey}] -- 所有广告源加载失败"
                    AdLogger.logError("Ad_Sdk", errorMsg)
                    requestParam.listener.onEventReport(requestParam.reportTag, -10001, errorMsg, AdConfig(requestParam.adKey), requestParam.extras)
                } else if (adResult !is AdResult) {
                    val errorMsg = "[adKey:${adConfig.adKey}] -- 所有广告源加载失败"
                    AdLogger.logError("Ad_Sdk", errorMsg)
                    requestParam.listener.onEventReport(requestParam.reportTag, -10001, errorMsg, AdConfig(requestParam.adKey), requestParam.extras)
                } else {
                    requestParam.listener.onReport(adResult.adResult, adConfig, adResult.adReturnInfo)
                }
            }
        } else if (requestParam.ctrlInfoList != null && requestParam.ctrlInfoList!!.isNotEmpty()) {
            GlobalScope.launch(Dispatchers.Main) {
                var isSuccess = false

                // Configurations are tried in list order and each waits for the previous one to
                // finish; with three entries where the first fails and the second succeeds,
                // listeners see one error report and one success report, and the third is never
                // started.
                for (adConfig in requestParam.ctrlInfoList!!) {
                    requestParam.listener.onCustomEvent(requestParam.reportTag, adConfig, requestParam.extras)
                    AdLogger.logInfo("Ad_Sdk", "[adKey:${adConfig.adKey}] -- 开始加载广告：$adConfig")

                    val adResult = tryLoadAd(requestParam, adConfig)
                    if (adResult is AdException) {
                        AdLogger.logError("Ad_Sdk", adResult.errorMsg)
                        requestParam.listener.onEventReport(requestParam.reportTag, adResult.errorCode, adResult.errorMsg, adConfig, requestParam.extras)
                    } else if (adResult is AdResult) {
                        requestParam.listener.onReport(adResult.adResult, adConfig, adResult.adReturnInfo)
                        isSuccess = true
                        break
                    }
                }

                if (!isSuccess) {
                    val errorMsg = "[adKey:${requestParam.adKey}] -- 所有广告源加载失败"
                    AdLogger.logError("Ad_Sdk", errorMsg)
                    requestParam.listener.onEventReport(requestParam.reportTag, -10001, errorMsg, AdConfig(requestParam.adKey), requestParam.extras)
                }
            }

        } else if (AdConfigRepository.loadedLiveData.value == false) {
            // 远程配置还未返回，先暂存请求，15秒后仍未返回则回调超时
            AdLogger.logInfo("Ad_Sdk", "[adKey:${requestParam.adKey}] -- RemoteConfig未返回，等待15秒")
            // The session is queued and a timeout is posted for it; if configuration arrives
            // first, onConfigReady removes the timeout, otherwise onRequestTimeout reports -10005.
            pendingRequests.add(requestParam)
            mainHandler.postDelayed({
                onRequestTimeout(requestParam)
            }, 15000)
        } else {
            val adConfigs = AdConfigRepository.getAdConfigs(requestParam.adKey)
            if (adConfigs != null) {
                GlobalScope.launch(Dispatchers.Main) {
                    var isSuccess = false

                    for (index in adConfigs.indices) {
                        val adConfig = adConfigs[index]
                        // Only configurations marked online are tried; if none are online, no
                        // attempt is made and the overall -10001 failure is reported.
                        if (adConfig.online) {
                            requestParam.listener.onCustomEvent(requestParam.reportTag, adConfig, requestParam.extras)
                            AdLogger.logInfo("Ad_Sdk", "[adKey:${adConfig.adKey}] -- 开始加载广告：$adConfig")

                            val adResult = tryLoadAd(requestParam, adConfig)
                            if (adResult is AdException) {
                                AdLogger.logError("Ad_Sdk", adResult.errorMsg)
                                requestParam.listener.onEventReport(requestParam.reportTag, adResult.errorCode, adResult.errorMsg, adConfig, requestParam.extras)
                            } else if (adResult is AdResult) {
                                requestParam.listener.onReport(adResult.adResult, adConfig, adResult.adReturnInfo)
                                isSuccess = true
                                break
                            }
                        }
                    }

                    if (!isSuccess) {
                        val errorMsg = "[adKey:${requestParam.adKey}] -- 所有广告源加载失败"
                        AdLogger.logError("Ad_Sdk", errorMsg)
                        requestParam.listener.onEventReport(requestParam.reportTag, -10001, errorMsg, AdConfig(requestParam.adKey), requestParam.extras)
                    }
                }
            } else {
                // A null list from the repository yields -10002 at once, without starting a
                // coroutine.
                val errorMsg = "[adKey:${requestParam.adKey}] -- RemoteConfig配置为空或已下线"
                AdLogger.logError("Ad_Sdk", errorMsg)
                requestParam.listener.onEventReport(requestParam.reportTag, -10002, errorMsg, AdConfig(requestParam.adKey), requestParam.extras)
            }
        }
    }

    private fun onRequestTimeout(request: AdSession) {
        // The membership check keeps a timeout from reporting a session that has already been
        // reloaded.
        if (pendingRequests.contains(request)) {
            pendingRequests.remove(request)
            request.listener.onEventReport(request.reportTag, -10005, "RemoteConfig Timeout!", AdConfig(request.adKey), request.extras)
        }
    }

    /**
     * Resumes with an AdException for a missing source or type, an unknown platform, an
     * unsupported ad type or an AdException thrown by load, and with an AdResult when the loader
     * reports success. Exceptions of other types thrown by load are not caught here.
     */
    private suspend fun tryLoadAd(request: AdSession, ctrlInfo: AdConfig): Any {
        // suspendCoroutine用于将基于回调的异步API包装成suspend挂起函数，失败时AdException作为结果返回
        return suspendCoroutine { cont ->
            val source = ctrlInfo.adSource
            val adType = ctrlInfo.adType
            if (source != null && adType != null) {
                // 广告平台
                val platform = AdPlatform.getPlatform(source)
                if (platform != null) {
                    // 广告加载器
                    val loader = platform.createLoader(adType)
                    if (loader != null) {
                        // 广告源配置
                        val config = AdSourceConfig(request, ctrlInfo)
                        // The loader must call back exactly once: a second resume of the
                        // continuation throws IllegalStateException, and no call at all leaves the
                        // coroutine suspended, so later configurations are never tried.
                        try {
                            // 异步执行，收到广告加载结果后通过回调通知
                            loader.load(config, LoadCallback(cont))
                        } catch (exception: AdException) {
                            // 发生异常，作为结果返回
                            cont.resume(exception)
                        }
                    } else {
                        val errorMsg = "[adKey:${ctrlInfo.adKey}] -- 不支持此广告类型：${adType}"
                        cont.resume(AdException(-10003, errorMsg, ctrlInfo))
                    }
                } else {
                    val errorMsg = "[adKey:${ctrlInfo.adKey}] -- 不支持此广告源：${source}"
                    cont.resume(AdException(-10003, errorMsg, ctrlInfo))
                }
            } else {
                val errorMsg = "[adKey:${ctrlInfo.adKey}] -- 广告源和广告类型不能为空"
                cont.resume(AdException(-10003, errorMsg, ctrlInfo))
            }
        }
    }

    // 异步请求广告结果回调
    private class LoadCallback constructor(private val cont: Continuation<Any>) : AdReportListener {
        // 广告加载成功
        override fun onReport(result: Any, adCtrlInfo: AdConfig, adInfo: CampaignInfo) {
            // Wraps the loaded object and campaign info so that loadAd can tell success apart from
            // an AdException result.
            cont.resumeWith(kotlin.Result.success(AdResult(result, adInfo)))
        }

        // 广告加载失败
        override fun onEventReport(reportTag: String?, errorCode: Int, errorMsg: String?, adCtrlInfo: AdConfig, extras: HashMap<String, String>?) {
            // Failure resumes normally with an AdException as the value rather than throwing, so
            // loadAd can report it and move on to the next configuration.
            cont.resume(AdException(errorCode, "[adKey:${adCtrlInfo.adKey}] -- errorCode: $errorCode, errorMsg: $errorMsg", adCtrlInfo))
        }

        override fun onCustomEvent(reportTag: String?, adCtrlInfo: AdConfig, extras: HashMap<String, String>?) {
        }

    }

    private class AdResult(
            val adResult: Any,
            val adReturnInfo: CampaignInfo
    )

}
