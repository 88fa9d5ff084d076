/*
 * Wraps a Mintegral load result and, for banners, native ads and splash, ties the ad to one
 * activity's lifecycle. Each of these methods checks the stored type, then registers an
 * activity-lifecycle callback on the Application that forwards pause and resume for that activity.
 * The callback is removed later: for banners and native ads when the view is detached, for splash
 * when the activity is destroyed. The nested callback classes read the ad back from the holder and
 * cast it without checking, relying on the method that registered them.
 */
package app.ads.unity2

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import ad.listener.AdEventListener
import ad.load.EmptyActivityCallbacks
import ad.model.AdConfig
import ad.model.CampaignInfo
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBNativeAdvancedHandler
import com.mbridge.msdk.out.MBRewardVideoHandler
import com.mbridge.msdk.out.MBSplashHandler
import ad.mintegral.AdLoadedData

/**
 * Application on which the lifecycle callbacks are registered and unregistered; SplashLifecycle
 * also reaches it through the holder.
 */
class MintegralHolder(
    private val app: Application,
    private val resultBean: AdLoadedData,
    adCtrlInfo: AdConfig,
    adReturnInfo: CampaignInfo,
    listener: AdEventListener
) : AdHolder(resultBean, adCtrlInfo, adReturnInfo, listener) {

    /**
     * The callback stays registered, and the handler stays unreleased, until the returned view
     * group is detached from a window; attaching does nothing.
     */
    fun getNativeAdView(activity: Activity): View {
        check(resultBean.value is MBNativeAdvancedHandler)
        val nativeAdvancedHandler = resultBean.value as MBNativeAdvancedHandler
        val nativeAdLifecycle = NativeAdLifecycle(activity, this)
        app.registerActivityLifecycleCallbacks(nativeAdLifecycle)
        nativeAdvancedHandler.adViewGroup.addOnAttachStateChangeListener(
            object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {

                }

                override fun onViewDetachedFromWindow(v: View) {
                    (resultBean.value as MBNativeAdvancedHandler).release()
                    app.unregisterActivityLifecycleCallbacks(nativeAdLifecycle)
                }

            }
        )
        return nativeAdvancedHandler.adViewGroup
    }

    /**
     * Follows the same pattern as the native view: register on call, then release and unregister
     * on detach. The returned view is the same object as bannerView.
     */
    fun getBannerView(activity: Activity): MBBannerView {
        check(resultBean.value is MBBannerView)
        val bannerLifecycle = BannerLifecycle(activity, this)
        app.registerActivityLifecycleCallbacks(bannerLifecycle)
        val bannerView = resultBean.value as MBBannerView
        bannerView.addOnAttachStateChangeListener(object :
            View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {

            }

            override fun onViewDetachedFromWindow(v: View) {
                (resultBean.value as MBBannerView).release()
                app.unregisterActivityLifecycleCallbacks(bannerLifecycle)
            }
        })
        return resultBean.value as MBBannerView
    }

    fun showInterstitial() {
        check(resultBean.value is MBNewInterstitialHandler)
        val nIntHandler = resultBean.value as MBNewInterstitialHandler
        nIntHandler.show()
    }

    fun showRewarded() {
        check(resultBean.value is MBRewardVideoHandler)
        val nVideoHandler = resultBean.value as MBRewardVideoHandler
        nVideoHandler.show()
    }

    /**
     * The container is emptied and made visible before the splash is shown into it, so the splash
     * is its only content.
     */
    fun showSplash(activity: Activity, viewGroup: ViewGroup) {
        check(resultBean.value is MBSplashHandler)
        val splashHandler = resultBean.value as MBSplashHandler
        // Main-looper handler passed to SplashLifecycle so it can post its own removal.
        val mainHandler = Handler(Looper.getMainLooper())
        val splashLifecycle = SplashLifecycle(activity, splashHandler, mainHandler, this)
        app.registerActivityLifecycleCallbacks(splashLifecycle)
        viewGroup.removeAllViews()
        viewGroup.visibility = View.VISIBLE
        splashHandler.show(viewGroup)
    }

    // Forwards the host activity's lifecycle to the splash ad and unregisters itself once it is destroyed
    class SplashLifecycle(
        private val activity: Activity,
        private val splashHandler: MBSplashHandler,
        private val mainHandler: Handler,
        private val holder: MintegralHolder
    ) : EmptyActivityCallbacks() {

        /**
         * Callbacks fire for every activity in the app, so each one filters on the activity it was
         * created for.
         */
        override fun onActivityPaused(act: Activity) {
            if (activity == act) {
                splashHandler.onPause()
            }
        }

        override fun onActivityResumed(act: Activity) {
            if (activity == act) {
                splashHandler.onResume()
            }
        }

        override fun onActivityDestroyed(act: Activity) {
            if (activity == act) {
                splashHandler.onDestroy()
                // Unregistering is posted to the main looper rather than done inside this
                // callback, so it runs after the current destroy dispatch returns.
                mainHandler.post {
                    holder.app.unregisterActivityLifecycleCallbacks(this)
                }
            }
        }
    }

    // Forwards pause and resume of the host activity to the native ad
    class NativeAdLifecycle(
        private val activity: Activity,
        private val holder: MintegralHolder
    ) : EmptyActivityCallbacks() {
        /**
         * The cast is unchecked; this class is only registered by getNativeAdView after its type
         * check.
         */
        override fun onActivityPaused(act: Activity) {
            if (activity == act) {
                (holder.resultBean.value as MBNativeAdvancedHandler).onPause()
            }
        }

        override fun onActivityResumed(act: Activity) {
            if (activity == act) {
                (holder.resultBean.value as MBNativeAdvancedHandler).onResume()
            }
        }
    }

    // Forwards pause and resume of the host activity to the banner
    class BannerLifecycle(
        private val activity: Activity,
        private val holder: MintegralHolder
    ) : EmptyActivityCallbacks() {
        override fun onActivityPaused(act: Activity) {
            if (activity == act) {
                (holder.resultBean.value as MBBannerView).onPause()
            }
        }

        override fun onActivityResumed(act: Activity) {
            if (activity == act) {
                (holder.resultBean.value as MBBannerView).onResume()
            }
        }
    }
}
