/*
 * Plain settings for an ad slot. Every field defaults to zero, false or null, and nothing here
 * validates them.
 */
package ad.nativead

import com.mbridge.msdk.out.BannerSize
import org.json.JSONObject

/**
 * Size of the slot an ad is loaded for. width and height are in pixels.
 */
class AdSizeSpec {
    var width = 0
    var height = 0
    var bannerSize: BannerSize? = null
    var allowShowCloseBtn = false
    var refreshTime = 0
    var viewElementStyle: JSONObject? = null
}
