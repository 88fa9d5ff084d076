/*
 * Mutable carrier with both fields starting null; nothing here checks them, so every reader must
 * handle null.
 */
package ad.admob

import ad.listener.AdEventListener

/**
 * An AdMob load result: the loaded ad object (an AdView, InterstitialAd, RewardedAd, AppOpenAd or
 * NativeAd) and the listener its show events go to.
 */
class AdMobResultBean {
    var value: Any? = null
    var listener: AdEventListener? = null
}
