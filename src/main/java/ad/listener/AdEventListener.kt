/*
 * Declares the callbacks through which a shown ad's lifecycle events reach the host, each keyed by
 * the AdConfig of its slot; nothing here enforces an order between them.
 */
package ad.listener

import ad.model.AdConfig
import ad.model.CampaignInfo

/**
 * Every callback carries the AdConfig. onRewardVerified and onAdShowFailed get no CampaignInfo.
 */
interface AdEventListener {

    fun onAdClicked(adConfig: AdConfig, campaignInfo: CampaignInfo)

    fun onAdShown(adConfig: AdConfig, campaignInfo: CampaignInfo)

    /**
     * verified carries the outcome of the reward check, so a failed check arrives through this
     * same method with false.
     */
    fun onRewardVerified(verified: Boolean, adConfig: AdConfig)

    fun onAdShowFailed(adConfig: AdConfig)

    fun onAdClosed(adConfig: AdConfig, campaignInfo: CampaignInfo)

    fun onRevenuePaid(adConfig: AdConfig, campaignInfo: CampaignInfo)

    fun onVideoFinished(adConfig: AdConfig, campaignInfo: CampaignInfo)
}
