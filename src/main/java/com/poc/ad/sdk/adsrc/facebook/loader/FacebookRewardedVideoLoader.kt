/*
 * Loads a Facebook rewarded video for one request. The load result or error is reported to the
 * AdReportListener passed to load. Playback, reward, click, impression and close events go to the
 * request's listener stored on FacebookResultBean. A single CampaignInfo, built from the report
 * tag and extras, is passed with each event.
 */
package com.poc.ad.sdk.adsrc.facebook.loader

import ad.listener.AdLoader
import ad.listener.AdReportListener
import ad.listener.AdSourceConfig
import ad.model.CampaignInfo
import ad.facebook.FacebookResultBean
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener

class FacebookRewardedVideoLoader : AdLoader {

    override fun load(adSrcCfg: AdSourceConfig, listener: AdReportListener) {
        checkAdSourceConfig(adSrcCfg)

        val activity =
            adSrcCfg.requestParam.activityRef!!.get()!!
        val placeId = adSrcCfg.adConfig!!.adId!!
        val tag = adSrcCfg.requestParam.reportTag
        val resultBean = FacebookResultBean()
        resultBean.listener = adSrcCfg.requestParam.listener
        val campaignInfo = CampaignInfo()
        campaignInfo.id = adSrcCfg.requestParam.reportTag
        campaignInfo.extras = adSrcCfg.requestParam.extras

        val ad = RewardedVideoAd(activity, placeId)
        val adListener = object : RewardedVideoAdListener {
            // Completion reports the video as finished and then the reward as verified, always
            // with true; no other callback reports a reward.
            override fun onRewardedVideoCompleted() {
                resultBean.listener?.onVideoFinished(adSrcCfg.adConfig, campaignInfo)
                resultBean.listener?.onRewardVerified(true, adSrcCfg.adConfig)
            }

            override fun onRewardedVideoClosed() {
                // Closing is reported whether or not the video completed.
                resultBean.listener?.onAdClosed(adSrcCfg.adConfig, campaignInfo)
            }

            override fun onError(ad: Ad?, adError: AdError?) {
                // Errors go to the AdReportListener, with code -1 when AdError is null.
                listener.onEventReport(campaignInfo.id, adError?.errorCode ?: -1, adError?.errorMessage, adSrcCfg.adConfig, campaignInfo.extras)
            }

            override fun onAdLoaded(ad: Ad?) {
                // The placement id becomes the title, and the ad is stored in the bean before the
                // bean is reported.
                campaignInfo.title = placeId
                resultBean.value = ad
                listener.onReport(resultBean, adSrcCfg.adConfig, campaignInfo)
            }

            override fun onAdClicked(ad: Ad?) {
                resultBean.listener?.onAdClicked(adSrcCfg.adConfig, campaignInfo)
            }

            override fun onLoggingImpression(ad: Ad?) {
                resultBean.listener?.onAdShown(adSrcCfg.adConfig, campaignInfo)
            }
        }
        ad.loadAd(ad.buildLoadAdConfig().withAdListener(adListener).build())
    }
}
