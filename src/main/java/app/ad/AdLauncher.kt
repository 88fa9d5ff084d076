/*
 * Turns an activity, an ad key and a BoostType scene into an ActivityAdRequest whose label is the
 * scene code, then hands it to the AdController singleton. The simpler entry points pass the
 * request straight to handleTouch and report nothing back. The lifecycle-bound entry points load
 * through a loader tied to a LifecycleOwner. In the load callback they check readiness, take the
 * pending AdBean for the load id, attach the data listener and call AdShowUtil.show. They report
 * error 2 when the caller is not ready and 3 when loading fails. The remaining functions read ad
 * keys and the ad config.
 */
package app.ad

import ads.AdBean
import ads.AdShowParams
import android.app.Activity
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import app.ads.entry.ActivityAdRequest
import app.ads.unity2.AppLovinHolder
import app.ad.key.AdSplashType
import app.ad.listener.AdShowCallback
import app.ad.scene.BoostType
import app.config.AdConfig
import app.context.AppContextHolder
import util.ProcessNameUtils
import cutout.CutoutHelper
import app.startup.RemoteConfigManager
import com.poc.ad.sdk.extend.AdController
import com.poc.ad.sdk.extend.AdShowUtil
import java.util.HashMap
import step.counter.smart.walk.android.R

/**
 * 专门处理广告
 */
object AdLauncher {

    @JvmStatic
    fun showSceneAd(
        activity: Activity,
        adKey: String,
        location: BoostType,
    ) {
        // Delegates unchanged to showAd, so the scene reaches the request only as its label.
        showAd(activity, adKey, location)
    }

    @JvmStatic
    fun showAd(
        activity: Activity,
        adKey: String,
        location: BoostType,// 展示的场景,
    ) {
        val adRequest = ActivityAdRequest(activity = activity, adKey = adKey)
        // The scene travels as the decimal string of its code, e.g. code 12 becomes the label
        // "12".
        adRequest.label = location.code.toString()
        // handleTouch gets the request with no callback, so any load or show outcome stays inside
        // AdController.
        AdController.getInstance().handleTouch(adRequest)
    }

    @JvmStatic
    fun showAdWithIndex(
        activity: Activity,
        adKey: String,
        index: Int,
        location: BoostType,// 展示的场景
    ) {
        val adRequest = ActivityAdRequest(activity = activity, adKey = adKey)
        // The same index is written into both type and index of the request.
        adRequest.type = index
        adRequest.label = location.code.toString()
        adRequest.index = index
        AdController.getInstance().handleTouch(adRequest)
    }

    @JvmStatic
    fun showSplashAd(
        activity: Activity,
        adKey: String,
        splashContainer: ViewGroup,
        location: BoostType,
    ) {
        val adRequest = ActivityAdRequest(activity = activity, adKey = adKey)
        adRequest.label = location.code.toString()
        // The splash ad gets this container, whereas showAd sets no container at all.
        adRequest.container = splashContainer
        AdController.getInstance().handleTouch(adRequest)
    }

    /**
     * 检查广告缓存，自行展示
     */
    @JvmStatic
    fun showAdWithOwner(
        activity: Activity,
        owner: LifecycleOwner,
        adKey: String,
        listener: AdShowCallback? = null,//显示广告的时候回调
        adsListener: AdBean.AdListener? = null,//广告数据的回调
        location: BoostType,
        extras: HashMap<String, String>? = null
    ) {
        // Wraps the optional listener so the callback passed on is never null: a missing listener
        // counts as ready, and its error and success reports are dropped.
        showAdWithCallback(
            activity, owner, adKey, object : AdShowCallback {
                override fun isReady(): Boolean {
                    return listener?.isReady() ?: true
                }

                override fun onAdShowError(code: Int) {
                    listener?.onAdShowError(code)
                }

                override fun onAdShowSuccess() {
                    listener?.onAdShowSuccess()
                }
            }, adsListener, location, extras
        )
    }

    @JvmStatic
    fun showAdWithCallback(
        activity: Activity,
        owner: LifecycleOwner,
        adKey: String,
        callback: AdShowCallback?,
        adListener: AdBean.AdListener?,
        location: BoostType,
        extras: HashMap<String, String>?,
    ) {
        val adRequest = ActivityAdRequest(activity = activity, adKey = adKey)
        adRequest.label = location.code.toString()
        adRequest.extras = extras
        // The loader is created for owner, tying the request to that lifecycle; the lambda
        // receives the load id and whether loading succeeded.
        AdController.getInstance().createLifecycleLoader(owner)
            .requestAd(adRequest) { loadId, success ->
                if (success && ProcessNameUtils.isMainProcess(activity.applicationContext)) {
                    // A null callback means ready; otherwise the caller can veto showing, which
                    // reports code 2 and skips fetching the pending bean.
                    val isReady = callback == null || callback.isReady()
                    if (!isReady) {
                        callback?.onAdShowError(2)
                        return@requestAd
                    }
                    // Slot 0 is read here because this request never sets type, unlike
                    // showContainerAd, which reads the slot adRequest.type.
                    val adBean = AdController.getInstance().getPendingAdBean(loadId, 0)
                    if (adBean != null) {
                        adBean.listener = adListener
                        val data = adBean.adData
                        // If the bean or its data is null, neither onAdShowSuccess nor
                        // onAdShowError is called.
                        if (data != null) {
                            // location is stored on the bean as the raw code, while AdShowParams
                            // receives it as a string.
                            adBean.extras["location"] = location.code
                            AdShowUtil.show(
                                AdShowParams(
                                    activity, data, null,
                                    location.code.toString(), extras = extras
                                )
                            )
                            // Success is reported right after AdShowUtil.show returns, not on a
                            // later show event.
                            callback?.onAdShowSuccess()
                        }
                    }
                } else {
                    // Code 3 covers both a failed load and a load that finishes outside the main
                    // process.
                    callback?.onAdShowError(3)
                }
            }
    }

    /**
     * The default index is the screen width minus the sw_90dp dimension in pixels, e.g. 1080 - 270
     * = 810 if that dimension resolves to 270 px; it is stored as both type and index.
     */
    @JvmStatic
    fun showContainerAd(
        activity: Activity,
        owner: LifecycleOwner,
        adKey: String,
        container: ViewGroup,
        listener: AdShowCallback? = null,
        adsListener: AdBean.AdListener? = null,
        index: Int =
            CutoutHelper.getScreenWidth() - activity.resources.getDimensionPixelSize(R.dimen.sw_90dp),
        location: BoostType,
        extras: HashMap<String, String>? = null
    ) {
        val adRequest = ActivityAdRequest(activity = activity, adKey = adKey)
        adRequest.type = index
        adRequest.label = location.code.toString()
        adRequest.index = index
        AdController.getInstance().createLifecycleLoader(owner)
            .requestAd(adRequest) { loadId, success ->
                if (success) {
                    val isReady = listener == null || listener.isReady()
                    if (!isReady) {
                        listener?.onAdShowError(2)
                        return@requestAd
                    }
                    // The bean is read from the slot equal to index, the same value written into
                    // type above.
                    val adBean = AdController.getInstance().getPendingAdBean(loadId, adRequest.type)
                    if (adBean != null) {
                        adBean.extras["location"] = location.code
                        adBean.listener = adsListener
                        // The banner background is set on container before the data type is
                        // checked, so it applies whatever the data is.
                        container.setBackgroundResource(R.drawable.ad_banner_bg)
                        val data = adBean.adData
                        // Only AppLovinHolder data is shown in the container; onAdShowSuccess
                        // below depends only on the bean being non-null.
                        if (data is AppLovinHolder) {
                            AdShowUtil.show(
                                AdShowParams(
                                    activity, data, container,
                                    location.code.toString(),
                                    extras = extras
                                )
                            )
                        }
                        listener?.onAdShowSuccess()
                    }
                } else {
                    // Unlike showAdWithCallback, there is no main-process check here, so 3 means
                    // only that loading failed.
                    listener?.onAdShowError(3)
                }
            }
    }


    /**
     * The result of getOrCreateConfig(0) is cast with as, so a config of another type throws
     * ClassCastException.
     */
    fun getConfig(): AdConfig = RemoteConfigManager.getOrCreateConfig(0) as AdConfig

    fun getWatchRewardKey() =
        AppContextHolder.appContext.getString(R.string.ad_watchad_reward)

    /**
     * 信封原生
     */
    fun getNativeAdKey(adKeyType: AdSplashType) = when (adKeyType) {
        // Only ENVELOPE_RECEIVED_NATIVE gets its own key; every other AdSplashType falls back to
        // ad_other_native.
        AdSplashType.ENVELOPE_RECEIVED_NATIVE -> {
            AppContextHolder.appContext.getString(R.string.ad_received_native)
        }

        else -> AppContextHolder.appContext.getString(R.string.ad_other_native)
    }

    /**
     * 启动广告文案
     */
    fun getStartAdKey(adKeyType: AdSplashType) = when (adKeyType) {
        // BUY_SPLASH maps to ad_buyvolume_start_open; any other type uses ad_nature_start_inter.
        AdSplashType.BUY_SPLASH -> {
            AppContextHolder.appContext.getString(R.string.ad_buyvolume_start_open)
        }

        else -> AppContextHolder.appContext.getString(R.string.ad_nature_start_inter)
    }
}
