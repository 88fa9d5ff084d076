package ad.listener

import ad.model.AdConfig
import ad.model.CampaignInfo

/**
 * Every callback carries the AdConfig. onAdVisibilityChanged and onAdClosed get no CampaignInfo.
 * The loaders send each SDK callback under these names: onAdLoaded = clicked, onAdShown = shown,
 * onAdVisibilityChanged = reward verified, onAdClosed = show failed, onAdClicked = closed,
 * onAdRewarded = revenue paid, onAdFailed = video finished.
 */
interface AdEventListener {

    fun onAdLoaded(adConfig: AdConfig, campaignInfo: CampaignInfo)

    fun onAdShown(adConfig: AdConfig, campaignInfo: CampaignInfo)

    fun onAdVisibilityChanged(visible: Boolean, adConfig: AdConfig)

    fun onAdClosed(adConfig: AdConfig)

    fun onAdClicked(adConfig: AdConfig, campaignInfo: CampaignInfo)

    fun onAdRewarded(adConfig: AdConfig, campaignInfo: CampaignInfo)

    fun onAdFailed(adConfig: AdConfig, campaignInfo: CampaignInfo)
}
