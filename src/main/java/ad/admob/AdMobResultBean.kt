package ad.admob

import ad.listener.AdEventListener

/**
 * An AdMob load result: the loaded ad object (an AdView, InterstitialAd, RewardedAd, AppOpenAd or
 * NativeAd) and the listener its show events go to (handed in as listener, eventListener or
 * extras).
 */
class AdMobResultBean {
    var value: Any? = null
    var listener: AdEventListener? = null

    var adObj: Any?
        get() = value
        set(v) {
            value = v
        }

    var eventListener: AdEventListener?
        get() = listener
        set(v) {
            listener = v
        }

    var extras: AdEventListener?
        get() = listener
        set(v) {
            listener = v
        }

    fun bindAd(ad: Any?) {
        value = ad
    }
}
