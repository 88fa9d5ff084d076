/*
 * Parses one ad placement entry from a JSON object, turning numeric codes into AdSource and AdType
 * values. Entries compare by their numeric index, so lists of them can be sorted by priority.
 */
package ad.model

import org.json.JSONObject

class AdConfig : Comparable<AdConfig>{

    val adKey: String

    var online: Boolean = false
        private set
    private var index: Int = 0
    var adSource: AdSource? = null
    var adType: AdType? = null
    var adId: String? = null
        private set
    var unitId: String? = null
        private set

    var timestamp: Long = 0

    constructor(adKey: String) {
        this.adKey = adKey
    }

    constructor(adKey: String, jsonObj: JSONObject) {
        this.adKey = adKey

        // Only the exact value 1 marks the entry online; a missing key reads as 0 and so counts as
        // offline.
        online = jsonObj.optInt("online") == 1

        index = jsonObj.optInt("index")

        // -1 means the key is absent; a code with no matching AdSource leaves adSource null.
        val adSourceValue = jsonObj.optInt("ad_source", -1)
        if (adSourceValue != -1){
            for (source in AdSource.values()){
                if (source.value == adSourceValue){
                    adSource = source
                }
            }
        }
        val adTypeValue = jsonObj.optInt("ad_type", -1)
        if (adTypeValue != -1){
            for (type in AdType.values()){
                if (type.value == adTypeValue){
                    adType = type
                }
            }
        }

        adId = jsonObj.optString("ad_id")
        unitId = jsonObj.optString("unit_id")
    }

    override fun compareTo(other: AdConfig): Int {
        return index.compareTo(other.index)
    }


    override fun toString(): String {
        return "广告源：$adSource，广告类型：$adType，adId：$adId，unitId： $unitId"
    }
}
