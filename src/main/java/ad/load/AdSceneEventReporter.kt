/*
 * Reports each ad lifecycle step twice: once through AdReporter, and once as a JSON event sent to
 * AdSdk.clientCallback.trackEvent under a fixed name (ad_request, ad_request_re, ad_click,
 * ad_show, ad_close, ad_end or ad_ecpm). onCustomEvent stamps the AdConfig's timestamp when a
 * request starts, and onEventReport and onReport read it later for ad_time, so the request must
 * come before its result. Every event body shares the ad_source, ad_type, ad_id and ad_scene keys,
 * and putExtras runs last so caller extras can override them. The class is open, so subclasses can
 * replace single callbacks.
 */
package ad.load

import ad.listener.AdEventListener
import ad.listener.AdReportListener
import ad.model.AdConfig
import ad.model.CampaignInfo
import ad.report.AdReporter
import org.json.JSONObject

/**
 * Turns ad lifecycle callbacks into AdReporter calls and JSON events posted through
 * AdSdk.clientCallback.trackEvent.
 */
internal open class AdSceneEventReporter : AdReportListener, AdEventListener {
    /**
     * Load failure. It is reported as a retry result of -1 under ad_request_re, with errCode as
     * the fault reason. The extras come straight from the caller, not from a CampaignInfo.
     */
    override fun onEventReport(scene: String?, errCode: Int, errMsg: String?, adCtrlInfo: AdConfig, extras: HashMap<String, String>?) {
        // A null adSource skips the whole event, so the adSource!! calls below cannot throw.
        // adType!! still throws if adType is null.
        if (isSourceMissing(adCtrlInfo)) return
        AdLogger.logInfo("Ad_Sdk", "[adKey:${adCtrlInfo.adKey}] -- onFail")
        AdReporter.reportAdRequestRetry(adCtrlInfo.adKey, adCtrlInfo.adType!!, adCtrlInfo.adSource!!, "-1")
        val reportData = JSONObject().apply {
            put("ad_source", adCtrlInfo.adSource!!.value)
            put("ad_type", adCtrlInfo.adType!!.value)
            // When adId is null, JSONObject.put removes the key, so the event has no ad_id at all
            // rather than a null value.
            put("ad_id", adCtrlInfo.adId)
            // A null scene falls back to adKey.
            put("ad_scene", scene ?: adCtrlInfo.adKey)
            // Elapsed time since onRequest stamped timestamp. For example, a request at 1000 ms
            // failing at 3500 ms gives 2500.
            put("ad_time", System.currentTimeMillis() - adCtrlInfo.timestamp)
            put("request_result", "-1")
            // errCode is sent as a string, so -10004 becomes "-10004".
            put("request_fault_reason", errCode.toString())
            // Extras are added after the fixed keys, so an extra named "ad_scene" or similar
            // overwrites it.
            putExtras(this, extras)
        }
        AdSdk.clientCallback.trackEvent("ad_request_re", reportData)
    }

    /**
     * This is the request-start step, logged as onRequest and posted as ad_request. ad_scene is
     * callbackName, or adKey when callbackName is null.
     */
    override fun onCustomEvent(callbackName: String?, adCtrlInfo: AdConfig, extras: HashMap<String, String>?) {
        if (isSourceMissing(adCtrlInfo)) return
        AdLogger.logInfo("Ad_Sdk", "[adKey:${adCtrlInfo.adKey}] -- onRequest")
        // Must be set before any onFail or onSuccess for this config, because both compute ad_time
        // from it.
        adCtrlInfo.timestamp = System.currentTimeMillis()
        AdReporter.reportAdRequest(adCtrlInfo.adKey, adCtrlInfo.adType!!, adCtrlInfo.adSource!!)
        val requestData = JSONObject().apply {
            put("ad_source", adCtrlInfo.adSource!!.value)
            put("ad_type", adCtrlInfo.adType!!.value)
            put("ad_id", adCtrlInfo.adId)
            put("ad_scene", callbackName ?: adCtrlInfo.adKey)
            putExtras(this, extras)
        }
        AdSdk.clientCallback.trackEvent("ad_request", requestData)
    }

    /**
     * A click goes to AdReporter.reportAdShow and is posted as ad_click. adId!! in that call
     * throws before any JSON is built when adId is null.
     */
    override fun onAdClicked(adCtrlInfo: AdConfig, adInfo: CampaignInfo) {
        if (isSourceMissing(adCtrlInfo)) return
        AdLogger.logInfo("Ad_Sdk", "[adKey:${adCtrlInfo.adKey}] -- onAdClicked")
        AdReporter.reportAdShow(adCtrlInfo.adKey, adCtrlInfo.adId!!, adCtrlInfo.adType!!, adCtrlInfo.adSource!!)
        val clickData = JSONObject().apply {
            put("ad_source", adCtrlInfo.adSource!!.value)
            put("ad_type", adCtrlInfo.adType!!.value)
            put("ad_id", adCtrlInfo.adId)
            // ad_scene prefers the CampaignInfo id, which the MBridge loaders set from the
            // request's reportTag, and falls back to adKey.
            put("ad_scene", adInfo.id ?: adCtrlInfo.adKey)
            // The MBridge loaders fill title from ids.placementId on load success. A null title
            // drops the key.
            put("ad_placement", adInfo.title)
            putExtras(this, adInfo.extras)
        }
        AdSdk.clientCallback.trackEvent("ad_click", clickData)
    }


    /**
     * A show goes to AdReporter.reportAdFill and is posted as ad_show, with the eCPM added.
     */
    override fun onAdShown(adCtrlInfo: AdConfig, adInfo: CampaignInfo) {
        if (isSourceMissing(adCtrlInfo)) return
        AdLogger.logInfo("Ad_Sdk", "[adKey:${adCtrlInfo.adKey}] -- onAdShowed. ad_placement: ${adInfo.title.toString()}, ad_ecpm: ${adInfo.price * 1000}")
        AdReporter.reportAdFill(adCtrlInfo.adKey, adCtrlInfo.adId!!, adCtrlInfo.adType!!, adCtrlInfo.adSource!!)
        val fillData = JSONObject().apply {
            put("ad_source", adCtrlInfo.adSource!!.value)
            put("ad_type", adCtrlInfo.adType!!.value)
            put("ad_id", adCtrlInfo.adId)
            put("ad_scene", adInfo.id ?: adCtrlInfo.adKey)
            put("ad_placement", adInfo.title)
            // Price is scaled by 1000 for eCPM, so 0.002 becomes 2.0.
            put("ad_ecpm", adInfo.price * 1000)
            putExtras(this, adInfo.extras)
        }
        AdSdk.clientCallback.trackEvent("ad_show", fillData)
    }

    /**
     * A show failure is only logged; no report and no event are sent.
     */
    override fun onAdShowFailed(adCtrlInfo: AdConfig) {
        AdLogger.logInfo("Ad_Sdk", "[adKey:${adCtrlInfo.adKey}] -- onAdShowFail")
    }

    /**
     * There is no isSourceMissing check here, so a null adSource or adType throws.
     */
    override fun onAdClosed(adCtrlInfo: AdConfig, adInfo: CampaignInfo) {
        AdLogger.logInfo("Ad_Sdk", "[adKey:${adCtrlInfo.adKey}] -- onAdClosed")
        val closeData = JSONObject().apply {
            put("ad_source", adCtrlInfo.adSource!!.value)
            put("ad_type", adCtrlInfo.adType!!.value)
            put("ad_id", adCtrlInfo.adId)
            put("ad_scene", adInfo.id ?: adCtrlInfo.adKey)
            put("ad_placement", adInfo.title)
            putExtras(this, adInfo.extras)
        }
        AdSdk.clientCallback.trackEvent("ad_close", closeData)
    }

    /**
     * Guard used by most callbacks; onAdClosed, onVideoFinished, onRevenuePaid and the log-only
     * callbacks do not call it.
     */
    fun isSourceMissing(adCtrlInfo: AdConfig) = adCtrlInfo.adSource == null

    /**
     * Load success. result itself is never read; only the config and the campaign info feed the
     * report.
     */
    override fun onReport(result: Any, adCtrlInfo: AdConfig, adInfo: CampaignInfo) {
        if (isSourceMissing(adCtrlInfo)) return
        AdLogger.logInfo("Ad_Sdk", "[adKey:${adCtrlInfo.adKey}] -- onSuccess")
        // Success reports "1" and onFail reports "-1". Both post under "ad_request_re", told apart
        // by request_result.
        AdReporter.reportAdRequestRetry(
            adCtrlInfo.adKey,
            adCtrlInfo.adType!!,
            adCtrlInfo.adSource!!,
            "1"
        )
        val successData = JSONObject().apply {
            put("ad_source", adCtrlInfo.adSource!!.value)
            put("ad_type", adCtrlInfo.adType!!.value)
            put("ad_id", adCtrlInfo.adId)
            put("ad_scene", adInfo.id ?: adCtrlInfo.adKey)
            // Measured from the timestamp onCustomEvent stamped for this same AdConfig, as in
            // onEventReport.
            put("ad_time", System.currentTimeMillis() - adCtrlInfo.timestamp)
            put("request_result", "1")
            put("ad_placement", adInfo.title)
            putExtras(this, adInfo.extras)
        }
        AdSdk.clientCallback.trackEvent("ad_request_re", successData)
    }

    /**
     * The verified flag is ignored: only a log line is written, with no report and no event.
     */
    override fun onRewardVerified(verified: Boolean, adCtrlInfo: AdConfig) {
        AdLogger.logInfo("Ad_Sdk", "[adKey:${adCtrlInfo.adKey}] -- onRewardVerify")
    }

    /**
     * Like onAdClosed, this needs adSource and adType to be non-null.
     */
    override fun onVideoFinished(adCtrlInfo: AdConfig, adInfo: CampaignInfo) {
        AdLogger.logInfo("Ad_Sdk", "[adKey:${adCtrlInfo.adKey}] -- onVideoPlayFinished")
        val finishData = JSONObject().apply {
            put("ad_source", adCtrlInfo.adSource!!.value)
            put("ad_type", adCtrlInfo.adType!!.value)
            put("ad_id", adCtrlInfo.adId)
            put("ad_scene", adInfo.id ?: adCtrlInfo.adKey)
            put("ad_placement", adInfo.title)
            putExtras(this, adInfo.extras)
        }
        // ad_end marks video completion and has no AdReporter call.
        AdSdk.clientCallback.trackEvent("ad_end", finishData)
    }

    /**
     * A null map adds nothing. Keys already in reqData are replaced.
     */
    fun putExtras(reqData: JSONObject, extras: HashMap<String, String>?) {
        // Entries are written in HashMap iteration order, each as a string value.
        extras?.forEach {
            reqData.put(it.key, it.value)
        }
    }

    /**
     * Revenue is the only callback that sends description, and only to AdReporter.reportAdRevenue.
     * The eCPM is price times 1000.
     */
    override fun onRevenuePaid(adCtrlInfo: AdConfig, adInfo: CampaignInfo) {
        AdLogger.logInfo("Ad_Sdk", "[adKey:${adCtrlInfo.adKey}] -- onRevenueFetched. ad_placement: ${adInfo.title.toString()}, ad_ecpm: ${adInfo.price * 1000}")
        // This is a Double, so toString gives for example "2.5" for a price of 0.0025. A null
        // description is sent as "".
        val ecpm = (adInfo.price * 1000.0)
        // Throws if adId is null.
        AdReporter.reportAdRevenue(adCtrlInfo.adKey, adCtrlInfo.adId!!, ecpm.toString(), adCtrlInfo.adSource!!, adInfo.description ?: "")
        val ecpmData = JSONObject().apply {
            put("ad_source", adCtrlInfo.adSource!!.value)
            put("ad_type", adCtrlInfo.adType!!.value)
            put("ad_id", adCtrlInfo.adId)
            put("ad_scene", adInfo.id ?: adCtrlInfo.adKey)
            put("ad_placement", adInfo.title)
            // Sent here as a Double; AdReporter gets the same number as a string.
            put("ad_ecpm", ecpm)
            putExtras(this, adInfo.extras)
        }
        AdSdk.clientCallback.trackEvent("ad_ecpm", ecpmData)
    }
}
