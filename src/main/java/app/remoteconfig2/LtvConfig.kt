/*
 * Reads five daily LTV thresholds from the taichi_event remote config string. An empty string
 * resets all five to 0.0.
 */
package app.remoteconfig2

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.json.JSONException
import org.json.JSONObject

class LtvConfig : ConfigParser {
    var top10LtvDaily = 0.0
    var top20LtvDaily = 0.0
    var top30LtvDaily = 0.0
    var top40LtvDaily = 0.0
    var top50LtvDaily = 0.0

    companion object {
    }

    @Throws(JSONException::class)
    override fun load(remoteConfig: FirebaseRemoteConfig) {
        val json = remoteConfig.getString("taichi_event")
        if (json.isEmpty()) {
            top10LtvDaily = 0.0
            top20LtvDaily = 0.0
            top30LtvDaily = 0.0
            top40LtvDaily = 0.0
            top50LtvDaily = 0.0
            return
        }

        // A non-empty string must be a JSON object with all five keys as numbers. A missing or
        // non-numeric key throws JSONException after the earlier fields have been updated, so new
        // and old values end up mixed.
        val jsonObject = JSONObject(json)
        top10LtvDaily = jsonObject.getDouble("top10_ltv_daily")
        top20LtvDaily = jsonObject.getDouble("top20_ltv_daily")
        top30LtvDaily = jsonObject.getDouble("top30_ltv_daily")
        top40LtvDaily = jsonObject.getDouble("top40_ltv_daily")
        top50LtvDaily = jsonObject.getDouble("top50_ltv_daily")
    }

    override fun toString(): String {
        return "LtvConfig(top10LtvDaily=$top10LtvDaily, top20LtvDaily=$top20LtvDaily, top30LtvDaily=$top30LtvDaily, top40LtvDaily=$top40LtvDaily, top50LtvDaily=$top50LtvDaily)"
    }
}
