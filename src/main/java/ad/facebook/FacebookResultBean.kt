/*
 * Mutable carrier for one Audience Network result; both fields start null and nothing here checks
 * them.
 */
package ad.facebook

import ad.listener.AdEventListener

/**
 * An Audience Network load result: the loaded ad object (an AdView, InterstitialAd, NativeAd or
 * RewardedVideoAd) and the listener its show events go to.
 */
class FacebookResultBean {
    var value: Any? = null
    var listener: AdEventListener? = null
}
