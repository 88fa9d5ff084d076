/*
 * Loads a Facebook banner AdView for one request and routes its callbacks to two listeners. The
 * AdReportListener passed to load receives the load result or error. The request's own listener,
 * stored on FacebookResultBean, receives click, impression and close events. One CampaignInfo,
 * keyed by the request's report tag and carrying its extras, goes with every callback.
 */
package com.poc.ad.sdk.adsrc.facebook.loader

import ad.listener.AdLoader
import ad.listener.AdReportListener
import ad.listener.AdSourceConfig
import ad.model.CampaignInfo
import ad.facebook.FacebookResultBean
import android.view.View
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView

class FacebookBannerLoader : AdLoader {

    override fun load(adSrcCfg: AdSourceConfig, listener: AdReportListener) {
        checkAdSourceConfig(adSrcCfg)

        // Throws NullPointerException if the activity reference is missing or already cleared; the
        // same holds below for a missing ad config or ad id.
        val activity =
            adSrcCfg.requestParam.activityRef!!.get()!!
        val placeId = adSrcCfg.adConfig!!.adId!!
        val tag = adSrcCfg.requestParam.reportTag
        val resultBean = FacebookResultBean()
        resultBean.listener = adSrcCfg.requestParam.listener
        val campaignInfo = CampaignInfo()
        campaignInfo.id = adSrcCfg.requestParam.reportTag
        campaignInfo.extras = adSrcCfg.requestParam.extras

        val size = adSrcCfg.requestParam.adSize?.bannerSize
        // With no requested banner size, null is passed as the size.
        val ad = AdView(activity, placeId, size?.let { AdSize(it.width, it.height) })
        ad.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
            }

            // Detaching the banner from its window is reported as the ad being closed.
            override fun onViewDetachedFromWindow(v: View) {
                resultBean.listener?.onAdClosed(adSrcCfg.adConfig, campaignInfo)
            }
        })

        val adListener = object : AdListener {
            override fun onError(ad: Ad?, adError: AdError?) {
                // A null AdError is reported with code -1 and a null message.
                listener.onEventReport(campaignInfo.id, adError?.errorCode ?: -1, adError?.errorMessage, adSrcCfg.adConfig, campaignInfo.extras)
            }

            override fun onAdLoaded(ad: Ad?) {
                // The placement id is used as the title, and the loaded ad is stored in the result
                // bean before the bean is reported.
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
