/*
 * Mutable carrier for one Mintegral result. The MBridge loaders set listener at creation, and set
 * value and ids only on load success.
 */
package ad.mintegral

import ad.listener.AdEventListener
import com.mbridge.msdk.out.MBridgeIds

/**
 * A Mintegral load result: the loaded object (an MBBannerView, MBNativeAdvancedHandler,
 * MBNewInterstitialHandler, MBRewardVideoHandler or MBSplashHandler), its ids, and the listener its
 * show events go to.
 */
class AdLoadedData {
    var value: Any? = null
    var ids: MBridgeIds? = null
    var listener: AdEventListener? = null
}
