package com.poc.ad.sdk.adsrc.mintegral.loader

import ad.data.AdLoadedData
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
     * Loaded is reported only once resources finish, not on campaign success; the lambda lets the
     * caller show this same handler later.
     */
    override fun onResourceLoadSuccess(ids: MBridgeIds?) {
        listener.onLoaded(
            adKey,
            campaign,
            adLoadedData,
            adSrcCfg,
            ids?.unitId
        ) { handler.show() }
    }

    /**
     * A null errorMsg is reported as "error: null"; a null ids passes a null unitId.
     */
    override fun onResourceLoadFail(ids: MBridgeIds?, errorMsg: String?) {
        listener.onFailedToLoad(adKey, campaign, ids?.unitId, "error: $errorMsg", adSrcCfg)
    }

    override fun onAdShow(ids: MBridgeIds?) {
        listener.onDisplayed(adKey, campaign, adSrcCfg, ids?.unitId, null)
    }

    /**
     * Show failures never reach the listener.
     */
    override fun onShowFail(ids: MBridgeIds?, errorMsg: String?) {
        // Noop
    }

    override fun onAdClose(ids: MBridgeIds?, info: RewardInfo?) {
        // RewardInfo is ignored; close is always reported with reason "close" and zero values.
        listener.onClosed(adKey, campaign, "close", adSrcCfg, ids?.unitId, 0, 0)
    }

    override fun onAdClicked(ids: MBridgeIds?) {
        listener.onClicked(adKey, campaign, adSrcCfg, ids?.unitId)
    }

    override fun onVideoComplete(ids: MBridgeIds?) {
    }

    override fun onAdCloseWithNIReward(ids: MBridgeIds?, info: RewardInfo?) {
    }

    override fun onEndcardShow(ids: MBridgeIds?) {
    }
}
