package adapter.mbridge

import ad.listener.AdLoader
import ad.mbridge.MBridgeNativeAdapter

/**
 * MBridge's manual native slot loads the same native-advanced handler as the template slot.
 */
class MBridgeNativeManualAdapter : AdLoader by MBridgeNativeAdapter()
