package ad.nativead

import com.mbridge.msdk.out.BannerSize
import org.json.JSONObject

/**
 * Size of the slot an ad is loaded for. width and height are in pixels; native loaders read them
 * as nativeWidth and nativeHeight.
 */
class AdSizeSpec {
    var width = 0
    var height = 0
    val nativeWidth get() = width
    val nativeHeight get() = height
    var bannerSize: BannerSize? = null
    var allowShowCloseBtn = false
    var refreshTime = 0
    var viewElementStyle: JSONObject? = null
}
