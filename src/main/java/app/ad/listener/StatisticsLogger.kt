package app.ad.listener

import org.json.JSONException
import org.json.JSONObject
import thinking.tracking.ThinkingTracker

object StatisticsLogger {
    fun reportEvent(
        operationCode: String,
        statObj: String?,
        summary: String?,
        sysType: String?,
        operationPart: String?,
        venueId: String?,
        venueName: String?,
        venueType: String?,
    ) {
        val jsonObject = JSONObject()
        // A null argument removes the key instead of storing null, so absent fields are just
        // omitted.
        try {
            jsonObject.put("statistics_obj", statObj)
            jsonObject.put("ent_id", summary)
            jsonObject.put("tab_id", sysType)
            jsonObject.put("location_id", operationPart)
            jsonObject.put("rel_obj", venueId)
            jsonObject.put("adv_id", venueName)
            jsonObject.put("remark", venueType)
        } catch (_: JSONException) {

        }

        // Sent even if a put failed, with whatever fields were added.
        ThinkingTracker.trackEvent(operationCode, jsonObject)
    }

}
