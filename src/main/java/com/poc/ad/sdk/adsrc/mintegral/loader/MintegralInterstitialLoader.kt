/*
 * Starts one Mintegral interstitial load. It checks the config first, then builds the AdLoadedData
 * and CampaignInfo that will carry the results. It then attaches a MintegralInterstitialListener
 * to a new handler and calls load. Results come back later through that listener, not from this
 * method.
 */
package com.poc.ad.sdk.adsrc.mintegral.loader

import ad.mintegral.AdLoadedData
import ad.listener.AdLoader
import ad.listener.AdReportListener
import ad.listener.AdSourceConfig
import ad.model.CampaignInfo
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler

class MintegralInterstitialLoader: AdLoader {
    override fun load(adSrcCfg: AdSourceConfig, listener: AdReportListener) {
        checkAdSourceConfig(adSrcCfg)
        // If the activity reference is missing or its activity is gone, this throws a
        // NullPointerException that this method does not catch.
        val activity = adSrcCfg.requestParam.activityRef!!.get()!!
        val adId = adSrcCfg.adConfig!!.adId!!
        val unitId = adSrcCfg.adConfig.unitId!!
        val adKey = adSrcCfg.requestParam.adKey
        // The requester's listener is copied in here so that the show, click and close callbacks
        // can reach it.
        val adLoadedData = AdLoadedData().apply {
            this.listener = adSrcCfg.requestParam.listener
        }
        val campaign = CampaignInfo().apply {
            this.id = adSrcCfg.requestParam.reportTag
            this.extras = adSrcCfg.requestParam.extras
        }
        val weakHandler = MBNewInterstitialHandler(activity, adId, unitId)
        val interstitialListener = MintegralInterstitialListener(
            adKey,
            campaign,
            listener,
            adLoadedData,
            adSrcCfg,
            weakHandler
        )
        // The listener is attached before load so that the load callbacks have a receiver.
        weakHandler.setInterstitialVideoListener(interstitialListener)
        weakHandler.load()
    }
}
