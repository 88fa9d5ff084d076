/*
 * Holds an optional view binder; nativeBinder stays null until setViewBinder or a direct
 * assignment sets it.
 */
package ad.splash

import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder

/**
 * Native ad options of a request: the view binder that the manual native loader inflates the ad
 * into.
 */
class NativeAdOptions {
    var nativeBinder: MaxNativeAdViewBinder? = null

    fun setViewBinder(binder: MaxNativeAdViewBinder) {
        nativeBinder = binder
    }
}
