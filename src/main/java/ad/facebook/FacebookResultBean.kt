package ad.facebook

import ad.listener.AdEventListener

/**
 * An Audience Network load result: the loaded ad object (an AdView, InterstitialAd, NativeAd or
 * RewardedVideoAd) and the listener its show events go to (handed in as trackingData).
 */
class FacebookResultBean {
    var value: Any? = null
    var eventListener: AdEventListener? = null

    var trackingData: AdEventListener?
        get() = eventListener
        set(v) {
            eventListener = v
        }
}
