/*
 * Builds an in-memory map from each remote config key starting with "ad_" to that key's AdConfig
 * list, sorted by index, then flags completion through loadedLiveData. Callers should call
 * getAdConfigs only after that flag turns true, since a reload clears the map first.
 */
package ad.model

import ad.load.AdLogger
import ad.load.AdSdk
import androidx.lifecycle.MutableLiveData
import org.json.JSONException
import org.json.JSONObject
import app.ui.setLiveDataOnMain

object AdConfigRepository {

    private val adConfigs: HashMap<String, List<AdConfig>> = HashMap()

    val loadedLiveData: MutableLiveData<Boolean> = MutableLiveData(false)

    fun loadAdConfigs(){
        adConfigs.clear()

        val remoteConfig = AdSdk.clientCallback.getRemoteConfig()

        val keysByPrefix = remoteConfig.getKeysByPrefix("ad_")
        for (key in keysByPrefix){
            val value = remoteConfig.getString(key)
            AdLogger.logInfo("Ad_Sdk", value)
            try {
                val jsonObj = JSONObject(value)
                // Only the top-level online flag filters here; each entry's own online value is
                // kept on its AdConfig.
                if (jsonObj.optInt("online") == 1){
                    val configArray = jsonObj.optJSONArray("ad_configs")

                    if (configArray != null){
                        val configList: MutableList<AdConfig> = ArrayList()

                        for (i in 0 until configArray.length()) {
                            val configObj = configArray.getJSONObject(i)
                            configList.add(AdConfig(key, configObj))
                        }

                        // Sorts by index ascending, e.g. entries with indexes 3, 1, 2 are stored
                        // as 1, 2, 3.
                        configList.sort()
                        adConfigs[key] = configList
                    }
                }
            } catch (e: JSONException) {
                // malformed entries are skipped
            }
        }
        loadedLiveData.setLiveDataOnMain(true)
    }

    fun getAdConfigs(key: String): List<AdConfig>?{
        return adConfigs[key]
    }
}
