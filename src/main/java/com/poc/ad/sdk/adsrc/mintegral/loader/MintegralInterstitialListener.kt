/*
 * Turns Mintegral new-interstitial callbacks into the app's own reports. Load results go to the
 * AdReportListener given at construction. Show, show-failure, click and close events go to
 * whatever listener adLoadedData holds when each callback fires. On resource success the shared
 * CampaignInfo and AdLoadedData are filled in, and the caller keeps those same objects for
 * display. Campaign success, video completion, reward close and end-card show do nothing.
 */
package com.poc.ad.sdk.adsrc.mintegral.loader

import ad.mintegral.AdLoadedData
import ad.listener.AdReportListener
import ad.listener.AdSourceConfig
import ad.model.CampaignInfo
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

class MintegralInterstitialListener(
    private val adKey: String,
    private val campaign: CampaignInfo,
    private val listener: AdReportListener,
    private val adLoadedData: AdLoadedData,
    private val adSrcCfg: AdSourceConfig,
    private val handler: MBNewInterstitialHandler
) :
    NewInterstitialListener {
    override fun onLoadCampaignSuccess(ids: MBridgeIds?) {
    }

    /**
     * Loaded is reported only once resources finish, not on campaign success; the handler goes out
     * as the result's value so the holder can show this same handler later.
     */
    override fun onResourceLoadSuccess(ids: MBridgeIds?) {
        // The placement id replaces any earlier title, and a null ids sets the title to null.
        campaign.title = ids?.placementId
        adLoadedData.value = handler
        adLoadedData.ids = ids
        listener.onReport(adLoadedData, adSrcCfg.adConfig, campaign)
    }

    /**
     * A null errorMsg is reported as "error: null".
     */
    override fun onResourceLoadFail(ids: MBridgeIds?, errorMsg: String?) {
        // A failure goes out as an event report keyed by the campaign id, not through onReport, so
        // the caller never gets an AdLoadedData for this load.
        listener.onEventReport(campaign.id, -10004, "error: $errorMsg", adSrcCfg.adConfig, campaign.extras)
    }

    override fun onAdShow(ids: MBridgeIds?) {
        // Each display callback uses a safe call, so the event is dropped if adLoadedData has no
        // listener.
        adLoadedData.listener?.onAdShown(adSrcCfg.adConfig, campaign)
    }

    override fun onShowFail(ids: MBridgeIds?, errorMsg: String?) {
        // Only the ad config is passed on, and errorMsg is discarded.
        adLoadedData.listener?.onAdShowFailed(adSrcCfg.adConfig)
    }

    override fun onAdClose(ids: MBridgeIds?, info: RewardInfo?) {
        // RewardInfo is ignored.
        adLoadedData.listener?.onAdClosed(adSrcCfg.adConfig, campaign)
    }

    override fun onAdClicked(ids: MBridgeIds?) {
        adLoadedData.listener?.onAdClicked(adSrcCfg.adConfig, campaign)
    }

    override fun onVideoComplete(ids: MBridgeIds?) {
    }

    override fun onAdCloseWithNIReward(ids: MBridgeIds?, info: RewardInfo?) {
    }

    override fun onEndcardShow(ids: MBridgeIds?) {
    }
}
