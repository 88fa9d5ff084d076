/*
 * Keeps one shared controller that loads ads per ad key and type, and hands each result back to
 * the screen that asked for it. A request goes through an AdLoader, which registers a
 * lifecycle-bound observer on that key's LiveData and then calls handleTouch. handleTouch records
 * an "ad_touch" event and may start a load with a session built by AdMaker. SDK events come back
 * through the AdEventCallback made for that request: onReport wraps the network result in a holder
 * and publishes AdLoaded, and some onEventReport codes publish AdLoadFailed. pendingAds and
 * liveDataMap both use buildKey keys, and init must run before any load.
 */
package com.poc.ad.sdk.extend

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.ads.unity2.AdMobHolder
import app.ads.unity2.AppLovinHolder
import app.ads.unity2.FacebookHolder
import app.ads.unity2.IronSourceHolder
import app.ads.unity2.MintegralHolder
import app.ads.unity2.UnityHolder
import ad.model.AdConfig
import ad.model.AdSource
import ad.model.CampaignInfo
import ad.load.AdEventCallback
import ad.load.AdEventReporter
import ad.load.AdSceneEventReporter
import ad.load.AdLogger
import ad.load.AdSdk
import ad.load.AdSession
import ad.load.AdStateListener
import ads.AdBean
import ads.AdParam
import ads.AdLoadResult
import ads.AdLoadResult.AdLoadFailed
import ads.AdLoadResult.AdLoaded
import ads.SingleUseValue
import ad.admob.AdMobResultBean
import ad.applovin.AdResult
import ad.facebook.FacebookResultBean
import model.CallbackHolder
import ad.mintegral.AdLoadedData
import ad.result.AdContainer
import org.json.JSONObject
import java.util.HashMap
import app.ui.setLiveDataOnMain

class AdController {

    companion object {
        /**
         * The instance is built the first time InstanceHelper is touched, and the JVM initialises
         * a class only once, so every caller gets the same controller.
         */
        fun getInstance(): AdController {
            return InstanceHelper.instance
        }
    }

    /**
     * Holds one bean per buildKey key, and a new request overwrites the previous bean for that
     * key. It is read and changed both from callers and from main-thread posts, and only
     * getLiveData is synchronized.
     */
    private val pendingAds = HashMap<String, AdBean>()
    /**
     * Entries are created on demand and never removed here. Each result is wrapped in
     * SingleUseValue so an observer can tell an already consumed value apart from a fresh one.
     */
    private val liveDataMap = HashMap<String, MutableLiveData<SingleUseValue<AdLoadResult>>>()

    private var adMaker: AdMaker? = null
    private var listener: AdStateListener? = null

    /**
     * requestAd dereferences adMaker with !!, so a load attempted before init throws a
     * NullPointerException. The listener may be null because every global callback is invoked with
     * ?.
     */
    fun init(maker: AdMaker, listener: AdStateListener?) {
        this.adMaker = maker
        this.listener = listener
    }

    private object InstanceHelper {
        val instance = AdController()
    }

    /**
     * Failure handling is posted here because LiveData's value setter must run on the main thread
     * and observers are dispatched there.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Synchronized so two threads asking for the same key share one LiveData. For example,
     * ("reward", 3) always maps to the object stored under "reward_3".
     */
    @Synchronized
    fun getLiveData(adKey: String, type: Int): MutableLiveData<SingleUseValue<AdLoadResult>> {
        var liveData = liveDataMap[buildKey(adKey, type)]
        if (liveData == null) {
            liveData = MutableLiveData()
            liveDataMap[buildKey(adKey, type)] = liveData
        }
        return liveData
    }

    /**
     * Returns false when no bean is stored for the key, and also when the bean's loadState holds
     * null.
     */
    fun isLoading(adKey: String, type: Int): Boolean {
        return getLoadingState(adKey, type)?.value ?: false
    }

    /**
     * The reporter is picked once per request from the SDK flag at that moment. Every callback
     * reports first, then tells the bean's own listener, then the global listener.
     */
    private fun createListener(adKey: String, adBean: AdBean, param: AdParam): AdEventCallback {
        val reporter = if (AdSdk.isSdkEnabled()) AdSceneEventReporter() else AdEventReporter()
        return object : AdEventCallback {
            override fun onAdClicked(adCtrlInfo: AdConfig, adInfo: CampaignInfo) {
                reporter.onAdClicked(adCtrlInfo, adInfo)

                AdLogger.logDebug("AdController", "onAdClicked adKey = $adKey")

                adBean.listener?.onAdClicked(adBean)
                listener?.onAdClicked(adBean)
            }

            override fun onAdShown(adCtrlInfo: AdConfig, adInfo: CampaignInfo) {
                reporter.onAdShown(adCtrlInfo, adInfo)

                AdLogger.logDebug("AdController", "onAdShowed adKey = $adKey")


                // getPendingAdBean and hasPendingAdBean test isLoaded, so setting it here stops an
                // ad that has been shown from being handed out again.
                adBean.isLoaded = true
                adBean.listener?.onAdShowed(adBean)
                listener?.onAdShown(adBean)
            }

            override fun onRewardVerified(canReward: Boolean, adCtrlInfo: AdConfig) {
                reporter.onRewardVerified(canReward, adCtrlInfo)

                adBean.listener?.onRewardVerify(canReward)
                listener?.onRewardVerified(adBean)
            }

            // The result's runtime type must match adCtrlInfo.adSource. On a mismatch a -10003
            // event is reported and no holder is attached.
            override fun onReport(result: Any, adCtrlInfo: AdConfig, adInfo: CampaignInfo) {

                reporter.onReport(result, adCtrlInfo, adInfo)

                AdLogger.logDebug("AdController", "onAdInfoFinish adKey = $adKey")

                var hasAdData = true

                // Each holder receives this callback, so events raised later by the holder go
                // through the same reporting and listener chain.
                when (adCtrlInfo.adSource) {
                    AdSource.ADMOB -> {
                        if (result is AdMobResultBean) {
                            adBean.adData = AdMobHolder(result, adCtrlInfo, adInfo, this)
                        } else {
                            // -10003 is not one of the codes that end a load in onEventReport, so this
                            // bean stays in pendingAds without adData.
                            onEventReport(adInfo.id, -10003, "result类型不为AdmobResultBean", adCtrlInfo, adInfo.extras)
                            hasAdData = false
                        }
                    }
                    AdSource.FACEBOOK -> {
                        if (result is FacebookResultBean) {
                            adBean.adData = FacebookHolder(result, adCtrlInfo, adInfo, this)
                        } else {
                            onEventReport(adInfo.id, -10003, "result类型不为FBResultBean", adCtrlInfo, adInfo.extras)
                            hasAdData = false
                        }
                    }
                    AdSource.UNITY -> {
                        if (result is AdContainer) {
                            adBean.adData = UnityHolder(result, adCtrlInfo, adInfo, this)
                        } else {
                            onEventReport(adInfo.id, -10003, "result类型不为UnityResultBean", adCtrlInfo, adInfo.extras)
                            hasAdData = false
                        }
                    }
                    AdSource.MINTEGRAL -> {
                        if (result is AdLoadedData) {
                            // Only the Mintegral holder also receives the application from param.
                            adBean.adData = MintegralHolder(param.app, result, adCtrlInfo, adInfo, this)
                        } else {
                            onEventReport(adInfo.id, -10003, "result类型不为MBResultBean", adCtrlInfo, adInfo.extras)
                            hasAdData = false
                        }
                    }
                    AdSource.IRON_SOURCE -> {
                        if (result is CallbackHolder) {
                            adBean.adData = IronSourceHolder(result, adCtrlInfo, adInfo, this)
                        } else {
                            onEventReport(adInfo.id, -10003, "result类型不为ISResultBean", adCtrlInfo, adInfo.extras)
                            hasAdData = false
                        }
                    }
                    AdSource.APPLOVIN -> {
                        if (result is AdResult) {
                            adBean.adData = AppLovinHolder(result, adCtrlInfo, adInfo, this)
                        } else {
                            onEventReport(adInfo.id, -10003, "result类型不为AppLovinResultBean", adCtrlInfo, adInfo.extras)
                            hasAdData = false
                        }
                    }
                    else -> {
                        // For any other source no holder is built and no failure is reported, so
                        // this call publishes nothing to waiting observers.
                        hasAdData = false
                    }
                }

                // Loading is cleared whether or not data was attached, so isLoading turns false
                // and a later touch may start a new load.
                adBean.loadState.setLiveDataOnMain(false)

                if (hasAdData) {
                    getLiveData(adBean.adKey, param.type).setLiveDataOnMain(SingleUseValue(AdLoaded(adBean.adKey)))
                    listener?.onAdLoaded(adBean)
                }
            }

            override fun onAdShowFailed(adCtrlInfo: AdConfig) {
                reporter.onAdShowFailed(adCtrlInfo)

                AdLogger.logDebug("AdController", "onAdShowFail")

                adBean.listener?.onAdShowFailed(adBean)
                listener?.onAdShowFailed(adBean)
            }

            override fun onAdClosed(adCtrlInfo: AdConfig, adInfo: CampaignInfo) {
                reporter.onAdClosed(adCtrlInfo, adInfo)

                AdLogger.logDebug("AdController", "onAdClosed adKey = $adKey")

                adBean.listener?.onAdClosed()
                listener?.onAdClosed(adBean)
            }

            override fun onRevenuePaid(adCtrlInfo: AdConfig, adInfo: CampaignInfo) {
                reporter.onRevenuePaid(adCtrlInfo, adInfo)
                listener?.onRevenuePaid(adBean)
            }

            override fun onVideoFinished(adCtrlInfo: AdConfig, adInfo: CampaignInfo) {
                reporter.onVideoFinished(adCtrlInfo, adInfo)

                AdLogger.logDebug("AdController", "onVideoPlayFinish adKey = $adKey")

                adBean.listener?.onVideoPlayFinished()
                listener?.onVideoFinished(adBean)
            }

            override fun onEventReport(orderId: String?, statusCode: Int, errorDetail: String?,
                                adCtrlInfo: AdConfig, inputExtras: HashMap<String, String>?) {
                // Every status code is reported, but only the codes checked below change the
                // stored state.
                reporter.onEventReport(orderId, statusCode, errorDetail, adCtrlInfo, inputExtras)

                AdLogger.logDebug("AdController", "onAdFail adKey = " + adKey + " ,statusCode = " + statusCode)

                // 这些错误码下结束加载，移除缓存并通知请求失败
                if (statusCode == -10005 || statusCode == -10002 || statusCode == -10001) {
                    mainHandler.post(Runnable {
                        adBean.loadState.value = false

                        // The bean is removed before the failure is published. A caller that
                        // retries from inside its callback therefore finds no bean, isLoading is
                        // false, and a fresh load starts.
                        pendingAds.remove(buildKey(adKey, param.type))

                        getLiveData(adKey, param.type).value = SingleUseValue(AdLoadFailed(adKey, statusCode))
                    })
                }
            }

            override fun onCustomEvent(placementId: String?, adCtrlInfo: AdConfig, inputExtras: HashMap<String, String>?) {
                reporter.onCustomEvent(placementId, adCtrlInfo, inputExtras)
            }
        }
    }

    /**
     * The bean is stored and marked loading before the session is created, so isLoading is true
     * from this point on. Because the setter is LiveData's, this must run on the main thread. If
     * AdMaker returns null, the bean stays stored with no adData and loading false. handleTouch
     * then treats it as unusable and requests again on the next touch.
     */
    private fun requestAd(adKey: String, type: Int, param: AdParam): Boolean {
        val bean = AdBean(adKey)
        pendingAds[buildKey(adKey, type)] = bean
        bean.loadState.value = true
        val listener = createListener(adKey, bean, param)
        val ad = adMaker!!.createAd(adKey, param, listener)
        if (ad != null) {
            ad.reportTag = param.label
            ad.extras = param.extras
            ad.index = param.index
            AdSdk.loadAd(ad)
            return true
        } else {
            bean.loadState.value = false
            return false
        }
    }

    private fun findBean(adKey: String, type: Int, ads: HashMap<String, AdBean>): AdBean? {
        return ads[buildKey(adKey, type)]
    }

    /**
     * For example, ("banner", 0) becomes "banner_0".
     */
    private fun buildKey(adKey: String, type: Int): String {
        return "${adKey}_$type"
    }

    private fun getLoadingState(adKey: String, type: Int): MutableLiveData<Boolean>? {
        var adBean = findBean(adKey, type, pendingAds)
        return adBean?.loadState
    }

    /**
     * 获取当前缓存的广告
     */
    fun getPendingAdBean(adKey: String, type: Int = 0): AdBean? {
        // Acts as a take-out: a usable bean is returned once and removed, so a second call returns
        // null.
        var pendingAd = findBean(adKey, type, pendingAds)
        if (pendingAd == null) {
            pendingAds.remove(buildKey(adKey, type))
            return pendingAd
        }
        // A bean with no data yet, or one still loading, is left in place so the running load can
        // finish into it.
        if (pendingAd.adData == null) {
            return null
        }

        if (pendingAd.loadState.value!!) {
            return null
        }

        // Expired or already shown beans are dropped so the next touch starts a new load.
        if (pendingAd.isExpired || pendingAd.isLoaded) {
            pendingAds.remove(buildKey(adKey, type))
            return null
        }

        pendingAds.remove(buildKey(adKey, type))
        return pendingAd
    }

    /**
     * 是否有可用的缓存广告
     */
    fun hasPendingAdBean(adKey: String, type: Int = 0): Boolean {
        var pendingAd = findBean(adKey, type, pendingAds)
        // Uses the same tests as getPendingAdBean but leaves the bean stored, so it can be used as
        // a check before taking the ad.
        return pendingAd != null && pendingAd.adData != null && !pendingAd.loadState.value!!
                && !pendingAd.isExpired && !pendingAd.isLoaded
    }

    /**
     * 返回一个 AdLoader，which 用于请求广告并处理结果
     */
    fun createLifecycleLoader(
        lifecycleOwner: LifecycleOwner
    ): AdLoader {
        return AdLoader(lifecycleOwner)
    }

    /**
     * 返回一个 AdLoader，which 用于请求广告并处理结果
     */
    fun createViewLoader(
        view: View
    ): AdLoader {
        return AdLoader(view)
    }

    /**
     * Observers are registered against lifecycleOwner, so LiveData removes them automatically when
     * the owner reaches DESTROYED.
     */
    inner class AdLoader internal constructor(
        private val lifecycleOwner: LifecycleOwner

    ) {
        internal constructor(view: View) : this(
            LifecycleOwnerWrapper(view)
        )

        /**
         * 请求广告
         *
         */
        fun requestAd(param: AdParam, callback: (String, Boolean) -> Unit) {
            val liveData = getLiveData(param.adKey, param.type)
            // Clearing the value first stops the observer added below from receiving an earlier
            // result as soon as it becomes active. The null is then ignored in onChanged.
            liveData.value = null
            // A usable cached ad answers true at once, with touch condition 1 and no observer.
            if (hasPendingAdBean(param.adKey, param.type)) {
                if (AdSdk.isSdkEnabled()) {
                    val stateMap = JSONObject().apply {
                        put("ad_scene", param.label ?: param.adKey)
                        put("ad_touch_condition", 1)
                    }
                    AdSdk.clientCallback.trackEvent("ad_touch", stateMap)
                }
                callback.invoke(param.adKey, true)
                return
            }
            val observer = object : Observer<SingleUseValue<AdLoadResult>> {
                override fun onChanged(value: SingleUseValue<AdLoadResult>?) {
                    // A null value, or one whose take() yields null, is ignored, and the observer
                    // stays registered for the next value.
                    val adInfo = value?.take() ?: return
                    if (adInfo is AdLoaded) {
                        callback.invoke(param.adKey, true)
                        liveData.removeObserver(this)
                    } else if (adInfo is AdLoadFailed) {
                        callback.invoke(param.adKey, false)
                        liveData.removeObserver(this)
                    }
                }
            }
            // The observer is registered before handleTouch so that a result published during or
            // after the load reaches it.
            liveData.observe(lifecycleOwner, observer)
            // If a load is already running, this request only waits on the observer and records
            // condition 4. handleTouch returning false means no load was started (no network, or
            // AdMaker gave null), so the caller gets false at once.
            if (!isLoading(param.adKey, param.type)) {
                val canLoadOrShow = handleTouch(param)
                if (!canLoadOrShow) {
                    callback.invoke(param.adKey, false)
                    liveData.removeObserver(observer)
                }
            } else {
                if (AdSdk.isSdkEnabled()) {
                    val stateMap = JSONObject().apply {
                        put("ad_scene", param.label ?: param.adKey)
                        put("ad_touch_condition", 4)
                    }
                    AdSdk.clientCallback.trackEvent("ad_touch", stateMap)
                }
            }
        }
    }

    /**
     * 处理广告触发，并上报 ad_touch：
     * 正在加载(4)、已有可用缓存(1)、发起加载(3)、无网络(2)
     *
     * 仅在发起了广告加载时返回 true
     */
    fun handleTouch(param: AdParam): Boolean {
        // Results never come back through the return value: they arrive only through the key's
        // LiveData. Callers outside AdLoader can use this to start a load without observing it.
        val adBean = findBean(param.adKey, param.type, pendingAds)

        if (adBean != null) {
            if (adBean.loadState.value!!) {
                if (AdSdk.isSdkEnabled()) {
                    val stateMap = JSONObject().apply {
                        put("ad_scene", param.label ?: param.adKey)
                        put("ad_touch_condition", 4)
                    }
                    putExtras(stateMap, param.extras)

                    AdSdk.clientCallback.trackEvent("ad_touch", stateMap)
                }
                return false
            }

            // A usable cached bean republishes AdLoaded for current observers and returns false,
            // because no new load was started.
            if (adBean.adData != null && !adBean.isLoaded && !adBean.isExpired) {
                getLiveData(adBean.adKey, param.type).value = SingleUseValue(AdLoaded(adBean.adKey))
                if (AdSdk.isSdkEnabled()) {
                    val stateMap = JSONObject().apply {
                        put("ad_scene", param.label ?: param.adKey)
                        put("ad_touch_condition", 1)
                    }
                    putExtras(stateMap, param.extras)

                    AdSdk.clientCallback.trackEvent("ad_touch", stateMap)
                }
                return false
            }
        }

        // Reached when there is no bean, or the stored one has no data, is expired or was shown.
        // In that case a new request replaces the bean.
        if (isNetworkAvailable(AdSdk.context)) {
            if (AdSdk.isSdkEnabled()) {
                val stateMap = JSONObject().apply {
                    put("ad_scene", param.label ?: param.adKey)
                    put("ad_touch_condition", 3)
                }
                putExtras(stateMap, param.extras)

                AdSdk.clientCallback.trackEvent("ad_touch", stateMap)
            }
            return requestAd(param.adKey, param.type, param)
        } else {
            if (AdSdk.isSdkEnabled()) {
                val stateMap = JSONObject().apply {
                    put("ad_scene", param.label ?: param.adKey)
                    put("ad_touch_condition", 2)
                }
                putExtras(stateMap, param.extras)

                AdSdk.clientCallback.trackEvent("ad_touch", stateMap)
            }
            return false
        }
    }

    /**
     * Returns false when there is no active network, when it is not connected, or when
     * NoSuchFieldError is thrown.
     */
    private fun isNetworkAvailable(context: Context): Boolean {
        try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = cm.activeNetworkInfo
            if (info != null && info.isConnected) {
                return true
            }
        } catch (e: NoSuchFieldError) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Each extra is copied into the event. JSONObject.put replaces an existing key, so an extra
     * named "ad_scene" or "ad_touch_condition" overwrites the value set by the caller.
     */
    private fun putExtras(stateMap: JSONObject, extras: HashMap<String, String>?) {
        extras?.keys?.let { keys ->
            for (key in keys) {
                stateMap.put(key, extras[key])
            }
        }
    }

    /**
     * Turns a View into a lifecycle: CREATED until attached, RESUMED while attached, DESTROYED on
     * detach. Observers from a View-based loader therefore get values only while the view is on
     * screen, and they are removed once it detaches.
     */
    internal class LifecycleOwnerWrapper : LifecycleOwner {
        private val lifecycleRegistry: LifecycleRegistry
        private val view: View

        constructor(view: View) {
            this.view = view
            lifecycleRegistry = LifecycleRegistry(this)
            lifecycleRegistry.currentState = Lifecycle.State.CREATED
            if (view.isAttachedToWindow) {
                lifecycleRegistry.currentState = Lifecycle.State.RESUMED
            }
            view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    if (v == view) {
                        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
                    }
                }

                override fun onViewDetachedFromWindow(v: View) {
                    if (v == view) {
                        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
                    }
                }
            })
        }

        override fun getLifecycle(): Lifecycle {
            return lifecycleRegistry
        }
    }

    /**
     * Returning null means no session could be built, and requestAd then reports that no load was
     * started.
     */
    interface AdMaker {
        fun createAd(adKey: String, param: AdParam, loadingListener: AdEventCallback): AdSession?
    }
}
