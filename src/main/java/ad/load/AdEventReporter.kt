/*
 * Turns ad lifecycle callbacks (request, fill, show, click, close, video end, revenue, failure)
 * into reporting calls. Each callback builds a JSON payload with the same base fields through the
 * shared helpers getNetworkName, getAdTypeName and putExtras. The AdConfig passed in carries state
 * between calls: onCustomEvent stamps its timestamp and onReport later reads it, so the request
 * callback must run on the same config object before the fill callback. Callbacks that start with
 * isNetworkMissing do nothing at all when the config has no adSource.
 */
package ad.load

import ad.model.AdConfig
import ad.model.AdSource
import ad.model.AdType
import ad.model.CampaignInfo
import ad.report.AdReporter
import org.json.JSONObject
import ad.listener.AdEventListener
import ad.listener.AdReportListener
import java.util.HashMap

/**
 * Bridges SDK callbacks to two sinks: AdReporter, and AdSdk.clientCallback.trackEvent with an event name
 * plus a JSON payload of ad_source, ad_type, adsense_id, ad_location and any extras.
 */
class AdEventReporter : AdReportListener, AdEventListener {

    /**事件回调**/
    override fun onAdClicked(adCtrlInfo: AdConfig, adInfo: CampaignInfo) {
        // Returns before logging or reporting, so a config without adSource produces no output
        // here. adId and adType must still be non-null below, or the !! operators throw.
        if (isNetworkMissing(adCtrlInfo)) return
        AdLogger.logInfo("Ad_Sdk", "[adKey:${adCtrlInfo.adKey}] -- onAdClicked")
        AdReporter.reportAdShow(
            adCtrlInfo.adKey,
            adCtrlInfo.adId!!,
            adCtrlInfo.adType!!,
            adCtrlInfo.adSource!!
        )
        val clientCallback = AdSdk.clientCallback
        val json = JSONObject().apply {
            put("ad_source", getNetworkName(adCtrlInfo.adSource!!))
            put("ad_type", getAdTypeName(adCtrlInfo.adType!!))
            put("adsense_id", adCtrlInfo.adId)
            // Uses description if set, otherwise title, otherwise an empty string, so the key is
            // always present in the payload.
            put("code_bit_id", adInfo.description ?: adInfo.title ?: "")
            // Prefers the campaign's own id and falls back to the config's adKey when id is null.
            put("ad_location", adInfo.id ?: adCtrlInfo.adKey)
            // Extras go in last, so an extra whose key matches a base field such as ad_type
            // replaces that field's value.
            putExtras(this, adInfo.extras)
        }
        clientCallback.trackEvent("ad_click", json)
    }

    /**返回上报**/
    override fun onReport(result: Any, adCtrlInfo: AdConfig, adInfo: CampaignInfo) {
        if (isNetworkMissing(adCtrlInfo)) return
        AdLogger.logInfo("Ad_Sdk", "[adKey:${adCtrlInfo.adKey}] -- onSuccess")
        // The final argument marks the outcome: "1" here on fill, "-1" in onEventReport on
        // failure.
        AdReporter.reportAdRequestRetry(
            adCtrlInfo.adKey, adCtrlInfo.adType!!, adCtrlInfo.adSource!!, "1"
        )
        val clientCallback = AdSdk.clientCallback
        val json = JSONObject().apply {
            put("ad_source", getNetworkName(adCtrlInfo.adSource!!))
            put("ad_type", getAdTypeName(adCtrlInfo.adType!!))
            put("adsense_id", adCtrlInfo.adId)
            put("ad_location", adInfo.id ?: adCtrlInfo.adKey)
            // Elapsed seconds since onCustomEvent stamped the config. For example, a request at
            // 10,000 ms and a fill at 12,500 ms give 2.5. If no request was stamped first, the
            // result is measured from whatever timestamp the config already holds.
            put("time_consumes", (System.currentTimeMillis() - adCtrlInfo.timestamp) / 1000f)
            put("code_bit_id", adInfo.description ?: adInfo.title ?: "")
            putExtras(this, adInfo.extras)
        }
        clientCallback.trackEvent("ad_fill", json)
    }

    override fun onAdShowFailed(adCtrlInfo: AdConfig) {
        AdLogger.logInfo("Ad_Sdk", "[adKey:${adCtrlInfo.adKey}] -- onAdShowFail")
    }

    /**
     * Has no isNetworkMissing guard, so adSource and adType must be non-null when this is called.
     * The same precondition holds for onRevenuePaid and onVideoFinished.
     */
    override fun onAdClosed(adCtrlInfo: AdConfig, adInfo: CampaignInfo) {
        AdLogger.logInfo("Ad_Sdk", "[adKey:${adCtrlInfo.adKey}] -- onAdClosed")
        val clientCallback = AdSdk.clientCallback
        val json = JSONObject().apply {
            put("ad_source", getNetworkName(adCtrlInfo.adSource!!))
            put("ad_type", getAdTypeName(adCtrlInfo.adType!!))
            put("adsense_id", adCtrlInfo.adId)
            put("code_bit_id", adInfo.description ?: adInfo.title ?: "")
            put("ad_location", adInfo.id ?: adCtrlInfo.adKey)
            putExtras(this, adInfo.extras)
        }
        clientCallback.trackEvent("ad_close", json)
    }

    override fun onRevenuePaid(adCtrlInfo: AdConfig, adInfo: CampaignInfo) {
        AdLogger.logInfo(
            "Ad_Sdk",
            "[adKey:${adCtrlInfo.adKey}] -- onRevenueFetched. adPlacement: ${adInfo.title}, ad_ecpm: ${adInfo.price * 1000}"
        )
        // The price is scaled by 1000 to get eCPM. For example, a price of 0.0025 gives 2.5. The
        // unscaled price is still sent below as ad_revenue.
        val ecpm = adInfo.price * 1000
        // The eCPM is passed as a string. The description falls back to an empty string here,
        // without trying title.
        AdReporter.reportAdRevenue(
            adCtrlInfo.adKey, adCtrlInfo.adId!!, ecpm.toString(),
            adCtrlInfo.adSource!!, adInfo.description ?: ""
        )
        val clientCallback = AdSdk.clientCallback
        val json = JSONObject().apply {
            put("ad_source", getNetworkName(adCtrlInfo.adSource!!))
            put("ad_type", getAdTypeName(adCtrlInfo.adType!!))
            put("adsense_id", adCtrlInfo.adId)
            put("code_bit_id", adInfo.description ?: adInfo.title ?: "")
            put("ad_location", adInfo.id ?: adCtrlInfo.adKey)
            put("ecpm", ecpm)
            put("ad_revenue", adInfo.price)
            putExtras(this, adInfo.extras)
        }
        clientCallback.trackEvent("ad_ecpm", json)
    }

    override fun onVideoFinished(adCtrlInfo: AdConfig, adInfo: CampaignInfo) {
        AdLogger.logInfo("Ad_Sdk", "[adKey:${adCtrlInfo.adKey}] -- onVideoPlayFinished")
        val clientCallback = AdSdk.clientCallback
        val json = JSONObject().apply {
            put("ad_source", getNetworkName(adCtrlInfo.adSource!!))
            put("ad_type", getAdTypeName(adCtrlInfo.adType!!))
            put("adsense_id", adCtrlInfo.adId)
            put("code_bit_id", adInfo.description ?: adInfo.title ?: "")
            put("ad_location", adInfo.id ?: adCtrlInfo.adKey)
            putExtras(this, adInfo.extras)
        }
        clientCallback.trackEvent("ad_end", json)
    }

    /**
     * Only the config is used. adKey, errorCode, message and extras are not read, and nothing is
     * sent to clientCallback.
     */
    override fun onEventReport(adKey: String?, errorCode: Int, message: String?,
                               adCtrlInfo: AdConfig, extras: HashMap<String, String>?) {
        if (isNetworkMissing(adCtrlInfo)) return
        AdLogger.logInfo("Ad_Sdk", "[adKey:${adCtrlInfo.adKey}] -- onFail")
        AdReporter.reportAdRequestRetry(
            adCtrlInfo.adKey, adCtrlInfo.adType!!, adCtrlInfo.adSource!!, "-1"
        )
    }

    override fun onRewardVerified(verified: Boolean, adCtrlInfo: AdConfig) {
        AdLogger.logInfo("Ad_Sdk", "[adKey:${adCtrlInfo.adKey}] -- onRewardVerify")
    }

    /**
     * The ecpm in the log message is computed inline but is not sent in the ad_show payload.
     */
    override fun onAdShown(adCtrlInfo: AdConfig, adInfo: CampaignInfo) {
        if (isNetworkMissing(adCtrlInfo)) return
        AdLogger.logInfo(
            "Ad_Sdk",
            "[adKey:${adCtrlInfo.adKey}] -- onAdShowed. adPlacement: ${adInfo.title}, ad_ecpm: ${adInfo.price * 1000}"
        )
        AdReporter.reportAdFill(
            adCtrlInfo.adKey, adCtrlInfo.adId!!, adCtrlInfo.adType!!, adCtrlInfo.adSource!!
        )
        val clientCallback = AdSdk.clientCallback
        val json = JSONObject().apply {
            put("ad_source", getNetworkName(adCtrlInfo.adSource!!))
            put("ad_type", getAdTypeName(adCtrlInfo.adType!!))
            put("adsense_id", adCtrlInfo.adId)
            put("code_bit_id", adInfo.description ?: adInfo.title ?: "")
            put("ad_location", adInfo.id ?: adCtrlInfo.adKey)
            putExtras(this, adInfo.extras)
        }
        clientCallback.trackEvent("ad_show", json)
    }

    /**请求**/
    override fun onCustomEvent(adKey: String?, adCtrlInfo: AdConfig, extras: HashMap<String, String>?) {
        if (isNetworkMissing(adCtrlInfo)) return
        AdLogger.logInfo("Ad_Sdk", "[adKey:${adCtrlInfo.adKey}] -- onRequest")
        // Stores the request time on the shared config. onReport reads it back to compute
        // time_consumes.
        adCtrlInfo.timestamp = System.currentTimeMillis()
        AdReporter.reportAdRequest(adCtrlInfo.adKey, adCtrlInfo.adType!!, adCtrlInfo.adSource!!)
        val clientCallback = AdSdk.clientCallback
        val json = JSONObject().apply {
            put("ad_source", getNetworkName(adCtrlInfo.adSource!!))
            put("ad_type", getAdTypeName(adCtrlInfo.adType!!))
            put("adsense_id", adCtrlInfo.adId)
            // Prefers the adKey argument and falls back to the config's adKey, because this
            // callback has no CampaignInfo to take an id from.
            put("ad_location", adKey ?: adCtrlInfo.adKey)
            // Merges the argument map rather than campaign extras, because no CampaignInfo is
            // available here.
            putExtras(this, extras)
        }
        clientCallback.trackEvent("ad_request", json)
    }

    // Events are skipped when the config has no ad network assigned
    fun isNetworkMissing(adCtrlInfo: AdConfig) = adCtrlInfo.adSource == null

    /**
     * Used as an expression without an else branch, so the when must cover every AdSource. Adding
     * an enum value breaks compilation until a label is added. FACEBOOK is reported as "meta".
     */
    fun getNetworkName(adSource: AdSource) = when (adSource) {
        AdSource.ADMOB -> "admob"
        AdSource.APPLOVIN -> "applovin"
        AdSource.MINTEGRAL -> "mintegral"
        AdSource.FACEBOOK -> "meta"
        AdSource.UNITY -> "unity"
        AdSource.IRON_SOURCE -> "ironSource"
    }

    /**
     * INTERSTITIAL, REWARD and SPLASH get fixed text labels. Every other type is reported as its
     * value converted to a string.
     */
    fun getAdTypeName(adType: AdType) = when (adType) {
        AdType.INTERSTITIAL -> "插屏"
        AdType.REWARD -> "激励视频"
        AdType.SPLASH -> "开屏"
        else -> adType.value.toString()
    }

    fun putExtras(json: JSONObject, extras: HashMap<String, String>?) {
        // A null map adds nothing. Each key is written with its value from the map, replacing any
        // existing field of the same name.
        extras?.keys?.forEach { key -> json.put(key, extras[key]) }
    }
}
