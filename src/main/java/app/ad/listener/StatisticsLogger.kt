/*
 * Packs seven optional ad and screen attributes into JSON and sends them as a tracking event named
 * by the operation code.
 */
package app.ad.listener

import org.json.JSONException
import org.json.JSONObject
import thinking.tracking.ThinkingTracker

object StatisticsLogger {
    fun reportEvent(
        operationCode: String,
        statisticsObject: String?,
        entrance: String?,
        tabId: String?,
        locationId: String?,
        relatedObject: String?,
        adId: String?,
        remark: String?,
    ) {
        val jsonObject = JSONObject()
        // Keys are fixed literals, and a null argument leaves that key out of the object.
        try {
            jsonObject.put("statistics_obj", statisticsObject)
            jsonObject.put("ent_id", entrance)
            jsonObject.put("tab_id", tabId)
            jsonObject.put("location_id", locationId)
            jsonObject.put("rel_obj", relatedObject)
            jsonObject.put("adv_id", adId)
            jsonObject.put("remark", remark)
        } catch (_: JSONException) {

        }

        // Tracked even if a put failed, with whatever fields were added before it.
        ThinkingTracker.trackEvent(operationCode, jsonObject)
    }

}
