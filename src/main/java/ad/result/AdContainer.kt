/*
 * Mutable Unity result holder: setAdObject stores the ad and result() returns it. setListener sets
 * a listener that is also public to assign directly.
 */
package ad.result

import ad.listener.AdEventListener

/**
 * A Unity Ads load result: a BannerView, or the placement id of a loaded full-screen ad, and the
 * listener its show events go to.
 */
class AdContainer {
    private var adObject: Any? = null
    var eventListener: AdEventListener? = null

    fun setAdObject(ad: Any?) {
        adObject = ad
    }

    fun result(): Any? = adObject

    fun setListener(listener: AdEventListener?) {
        eventListener = listener
    }
}
