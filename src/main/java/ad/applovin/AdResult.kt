/*
 * Mutable carrier for one AppLovin MAX result. Every field starts empty (null, or 0 for index) and
 * is set by whoever builds it; nothing here validates them.
 */
package ad.applovin

import ad.listener.AdEventListener
import com.applovin.mediation.MaxAd

/**
 * An AppLovin MAX load result: the loaded ad object (a MaxAdView, MaxInterstitialAd, MaxRewardedAd,
 * MaxAppOpenAd or MaxNativeAdView), the SDK's MaxAd, and the listener its show events go to.
 */
class AdResult {
    var value: Any? = null
    var maxAd: MaxAd? = null
    var adEventListener: AdEventListener? = null
    var index = 0
}
