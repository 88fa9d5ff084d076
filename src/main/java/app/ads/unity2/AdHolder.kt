/*
 * Base holder that pairs a loaded ad result with its config, campaign info and event listener.
 */
package app.ads.unity2

import ad.listener.AdEventListener
import ad.model.AdConfig
import ad.model.CampaignInfo

open class AdHolder(
    val result: Any,
    val adCtrlInfo: AdConfig,
    val adReturnInfo: CampaignInfo,
    val listener: AdEventListener,
)
