/*
 * Mutable holder for a campaign's id, title, price, description and string extras.
 */
package ad.model

import com.mbridge.msdk.out.Campaign

class CampaignInfo{
    var id: String? = null
    var title: String? = null
    var price: Double = 0.0
    var description: String? = null
    var extras: HashMap<String, String>? = null

    fun bindCampaign(campaign: Campaign?){

    }
}
