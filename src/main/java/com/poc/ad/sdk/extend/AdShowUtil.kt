/*
 * Routes a prepared ad to its network's display call. show checks the concrete holder type in
 * AdShowParams.adData, writes the request tag and extras onto the holder's return info, then hands
 * off to one per-network method. Each of those switches on the holder's configured AdType.
 * Full-screen formats call the holder's show method, and view formats move the holder's view into
 * the supplied container. Unsupported holder or format combinations throw instead of doing
 * nothing.
 */
package com.poc.ad.sdk.extend

import android.view.View
import android.view.ViewGroup
import ad.load.AdLogger
import ad.model.AdType
import ads.AdShowParams
import app.ads.unity2.AdMobHolder
import app.ads.unity2.AppLovinHolder
import app.ads.unity2.FacebookHolder
import app.ads.unity2.IronSourceHolder
import app.ads.unity2.MintegralHolder
import app.ads.unity2.UnityHolder

object AdShowUtil {

    @JvmStatic
    fun show(parameter: AdShowParams) {
        val adHolder = parameter.adData
        // Set before dispatch, so the holder's adReturnInfo already carries this request's tag and
        // extras when its show method runs.
        adHolder.adReturnInfo.id = parameter.tag
        adHolder.adReturnInfo.extras = parameter.extras
        AdLogger.logInfo("AdShowUtil", "开始展示广告")
        // The first matching type wins; a holder of none of these six types throws
        // IllegalStateException naming it.
        when (adHolder) {
            is AdMobHolder -> showAdmobAd(parameter)
            is FacebookHolder -> showFacebookAd(parameter)
            is MintegralHolder -> showMintegralAd(parameter)
            is AppLovinHolder -> showAppLovinAd(parameter)
            is UnityHolder -> showUnityAd(parameter)
            is IronSourceHolder -> showIronSourceAd(parameter)
            else -> throw IllegalStateException("adData: $adHolder")
        }
    }

    /**
     * Splash, interstitial and rewarded need the activity, and banner needs a non-null container;
     * every other format throws.
     */
    fun showAdmobAd(parameter: AdShowParams) {
        AdLogger.logInfo("AdShowUtil", "showAdmobAd")
        val adData = parameter.adData as AdMobHolder
        // activityRef may give null, and then the later activity!! calls throw a
        // NullPointerException.
        val activity = parameter.activityRef.get()
        val container = parameter.container
        when (adData.adCtrlInfo.adType) {
            AdType.SPLASH -> adData.showAppOpen(activity!!)
            AdType.INTERSTITIAL -> adData.showInterstitial(activity!!)
            AdType.REWARD -> adData.showRewarded(activity!!)
            // container!! fails with a NullPointerException up front when no container was passed,
            // before the banner view is fetched.
            AdType.BANNER -> {
                container!!
                // The view may still be attached from an earlier show, and addView throws for a
                // child that already has a parent; clearing the old parent removes every child it
                // holds, not only this view.
                val bannerView = adData.getAdView()
                (bannerView.parent as? ViewGroup)?.removeAllViews()
                container.removeAllViews()
                container.addView(bannerView)
                // Set after the view is added, so the container shows whatever visibility it had
                // before.
                container.visibility = View.VISIBLE
            }

            // The message points callers to bindNativeAd instead; this refusal uses
            // IllegalAccessException, unlike the IllegalStateException used for other unsupported
            // formats.
            AdType.NATIVE_MANUAL -> throw IllegalAccessException("请使用AdmobAdData.bindNativeAd方法展示")
            else -> throw IllegalStateException("AdType: ${adData.adCtrlInfo.adType}")
        }
    }

    /**
     * AppLovin's full-screen calls take no activity, so only the view formats depend on parameter
     * contents beyond adData.
     */
    fun showAppLovinAd(parameter: AdShowParams) {
        AdLogger.logInfo("AdShowUtil", "showAppLovinAd")
        val adData = parameter.adData as AppLovinHolder
        val container = parameter.container
        when (adData.adCtrlInfo.adType) {
            AdType.SPLASH -> adData.showAppOpen()
            AdType.REWARD -> adData.showRewarded()
            AdType.INTERSTITIAL -> adData.showInterstitial()
            // MREC goes through the same container steps as a banner, using the same MaxAdView
            // getter.
            AdType.BANNER, AdType.MREC -> {
                container!!
                val bannerView = adData.getMaxAdView()
                (bannerView.parent as? ViewGroup)?.removeAllViews()
                container.removeAllViews()
                container.addView(bannerView)
                container.visibility = View.VISIBLE
            }

            // Both native formats are displayed here from getView, whereas the AdMob, Facebook and
            // Mintegral paths refuse NATIVE_MANUAL.
            AdType.NATIVE_MANUAL,
            AdType.NATIVE_TEMPLATE -> {
                container!!
                val bannerView = adData.getView()
                (bannerView.parent as? ViewGroup)?.removeAllViews()
                container.removeAllViews()
                container.addView(bannerView)
                container.visibility = View.VISIBLE
            }

            else -> throw IllegalStateException("AdType: ${adData.adCtrlInfo.adType}")
        }
    }

    /**
     * Splash is not handled for this network, so a SPLASH request falls to else and throws.
     */
    fun showFacebookAd(parameter: AdShowParams) {
        AdLogger.logInfo("AdShowUtil", "showFBAd")
        val adData = parameter.adData as FacebookHolder
        val container = parameter.container
        when (adData.adCtrlInfo.adType) {
            AdType.REWARD -> adData.showRewarded()
            AdType.INTERSTITIAL -> adData.showInterstitial()
            AdType.BANNER -> {
                container!!
                val bannerView = adData.getAdView()
                (bannerView.parent as? ViewGroup)?.removeAllViews()
                container.removeAllViews()
                container.addView(bannerView)
                container.visibility = View.VISIBLE
            }

            AdType.NATIVE_MANUAL -> throw IllegalAccessException("请使用FBAdData.bindNativeAd方法展示")
            else -> throw IllegalStateException("AdType: ${adData.adCtrlInfo.adType}")
        }
    }

    fun showIronSourceAd(parameter: AdShowParams) {
        AdLogger.logInfo("AdShowUtil", "showFBAd")
        val adData = parameter.adData as IronSourceHolder
        val activity = parameter.activityRef.get()
        val container = parameter.container
        when (adData.adCtrlInfo.adType) {
            AdType.REWARD -> adData.showRewarded()
            AdType.BANNER -> {
                container!!
                val bannerView = adData.getBannerLayout()
                (bannerView.parent as? ViewGroup)?.removeAllViews()
                container.removeAllViews()
                container.addView(bannerView)
                container.visibility = View.VISIBLE
            }

            AdType.INTERSTITIAL -> adData.showInterstitial()
            else -> throw IllegalStateException("AdType: ${adData.adCtrlInfo.adType}")
        }
    }

    /**
     * Splash here needs both the activity and the container, so a missing one of either throws a
     * NullPointerException before showSplash runs.
     */
    fun showMintegralAd(parameter: AdShowParams) {
        AdLogger.logInfo("AdShowUtil", "showMBAd")
        val adData = parameter.adData as MintegralHolder
        val activity = parameter.activityRef.get()
        val container = parameter.container
        when (adData.adCtrlInfo.adType) {
            AdType.SPLASH -> adData.showSplash(activity!!, container!!)
            AdType.REWARD -> adData.showRewarded()
            AdType.INTERSTITIAL -> adData.showInterstitial()
            AdType.BANNER -> {
                container!!
                val bannerView = adData.getBannerView(activity!!)
                (bannerView.parent as? ViewGroup)?.removeAllViews()
                container.removeAllViews()
                // Layout params -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the
                // banner spans the container and keeps its own height.
                container.addView(bannerView, ViewGroup.LayoutParams(-1, -2))
                container.visibility = View.VISIBLE
            }

            AdType.NATIVE_TEMPLATE -> {
                container!!
                val nativeAdView: View = adData.getNativeAdView(activity!!)
                (nativeAdView.parent as? ViewGroup)?.removeAllViews()
                container.removeAllViews()
                container.addView(nativeAdView)
                container.visibility = View.VISIBLE
            }

            AdType.NATIVE_MANUAL -> throw IllegalAccessException("请使用MBAdData.bindNativeAd方法展示")
            else -> throw IllegalStateException("AdType: ${adData.adCtrlInfo.adType}")
        }
    }

    /**
     * Rewarded and interstitial both pass activity!!, so either throws a NullPointerException when
     * activityRef returns null.
     */
    fun showUnityAd(parameter: AdShowParams) {
        AdLogger.logInfo("AdShowUtil", "showFBAd")
        val adData = parameter.adData as UnityHolder
        val activity = parameter.activityRef.get()
        val container = parameter.container
        when (adData.adCtrlInfo.adType) {
            AdType.REWARD -> adData.showRewardedAd(activity!!)
            AdType.BANNER -> {
                container!!
                val bannerView = adData.getBannerView()
                (bannerView.parent as? ViewGroup)?.removeAllViews()
                container.removeAllViews()
                container.addView(bannerView)
                container.visibility = View.VISIBLE
            }

            AdType.INTERSTITIAL -> adData.showAd(activity!!)
            else -> throw IllegalStateException("AdType: ${adData.adCtrlInfo.adType}")
        }
    }
}
