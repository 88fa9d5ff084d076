/*
 * Builds an AdSession for each ad request from AdController and returns null when the requesting
 * activity is gone or finishing. Until remote config has been fetched, the session gets bundled
 * default configs from AdSdkManager. The native keys for ENVELOPE_RECEIVED_NATIVE and OTHER_NATIVE
 * also get an AppLovin MAX view binder and a fixed-ratio size.
 */
package app.core.main.ui.vm

import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.poc.ad.sdk.extend.AdController
import ad.load.AdEventCallback
import ad.load.AdSession
import ads.AdParam
import app.ad.AdLauncher
import app.ad.key.AdSplashType
import app.config2.RemoteConfigManager
import step.counter.smart.walk.android.R
import ad.splash.NativeAdOptions
import ad.nativead.AdSizeSpec

class NativeAdCreator : AdController.AdMaker {
    override fun createAd(adKey: String, param: AdParam, adListener: AdEventCallback): AdSession? {
        val activity = param.activityRef.get() ?: return null
        if (activity.isFinishing) return null

        return AdSession(activity, adKey, adListener).apply {
            if (!RemoteConfigManager.getInstance().isFetched()) {
                AdSdkManager.useDefaultAdConfigs(this)
            }
            if (adKey == AdLauncher.getNativeAdKey(AdSplashType.ENVELOPE_RECEIVED_NATIVE)
                || adKey == AdLauncher.getNativeAdKey(AdSplashType.OTHER_NATIVE)
            ) {
                val viewOptions = NativeAdOptions()
                viewOptions.setViewBinder(
                    MaxNativeAdViewBinder.Builder(R.layout.applovin_native_ad_layout)
                        .setTitleTextViewId(R.id.tv_title)
                        .setBodyTextViewId(R.id.tv_desc)
                        .setMediaContentViewGroupId(R.id.media_view)
                        .setCallToActionButtonId(R.id.tv_install_now)
                        .build()
                )
                nativeAdOptions = viewOptions
                this.adSize =
                    AdSizeSpec().apply {
                        width = param.index
                        // Height keeps a 320:250 ratio to the width taken from param.index and is
                        // truncated: a width of 360 gives 281.
                        height = (width * 250F / 320F).toInt()
                    }
            }
        }
    }
}
