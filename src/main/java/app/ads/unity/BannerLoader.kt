/*
 * Loads a Unity Ads banner for one ad request and maps its SDK callbacks onto the host's reporting
 * and event calls. Each load call builds a fresh AdContainer and CampaignInfo, attaches a
 * BannerView.IListener and an attach-state listener to them, then starts the load. A successful
 * load passes the container, now holding the BannerView, to AdReportListener.onReport, and a
 * failure goes to onEventReport. Shown and closed events come from the view entering and leaving a
 * window, not from SDK callbacks.
 */
package app.ads.unity

import ad.result.AdContainer
import ad.listener.AdLoader
import ad.listener.AdReportListener
import ad.listener.AdSourceConfig
import ad.load.AdLogger
import ad.model.CampaignInfo
import android.view.View
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView

class BannerLoader : AdLoader {

    override fun load(
        adSrcCfg: AdSourceConfig,
        listener: AdReportListener
    ) {
        applyConfig(adSrcCfg)
        // Both the weak reference and its target are forced non-null, so a request whose activity
        // is missing or already collected throws here before any SDK call is made.
        val activity = adSrcCfg.requestParam.activityRef!!.get()!!
        val adPlacementId = adSrcCfg.adConfig!!.adId!!
        val adKey = adSrcCfg.requestParam.adKey
        val adContainer = AdContainer()
        adContainer.setListener(adSrcCfg.requestParam.listener)
        val campaignInfo = CampaignInfo()
        campaignInfo.id = adSrcCfg.requestParam.reportTag
        campaignInfo.extras = adSrcCfg.requestParam.extras

        val adOnline = adSrcCfg.requestParam.currentCtrlInfo?.online
        val adView = BannerView(activity, adPlacementId, null)
        adView.listener =object : BannerView.IListener {
            override fun onBannerClick(view: BannerView?) {
                AdLogger.logInfo("Ad_Sdk", "[adKey:$adKey] -- UnityBannerLoader.onBannerClick")
                adContainer.eventListener?.onAdClicked(adSrcCfg.adConfig, campaignInfo)
            }

            override fun onBannerFailedToLoad(
                view: BannerView?,
                error: BannerErrorInfo?
            ) {
                // A null error is reported as code 0, which is also the ordinal of the error
                // enum's first constant.
                listener.onEventReport(
                    campaignInfo.id,
                    error?.errorCode?.ordinal ?: 0,
                    error?.errorMessage,
                    adSrcCfg.adConfig,
                    campaignInfo.extras
                )
            }

            override fun onBannerLeftApplication(view: BannerView?) {
                
            }

            override fun onBannerLoaded(view: BannerView?) {
                AdLogger.logInfo(
                    "Ad_Sdk",
                    "[adKey:$adKey] -- UnityBannerLoader.onBannerLoaded"
                )
                campaignInfo.title = view?.placementId
                adContainer.setAdObject(view)
                listener.onReport(
                    adContainer,
                    adSrcCfg.adConfig,
                    campaignInfo
                )
            }

        }
        // Shown and closed fire only if whoever receives the container adds the view to a window
        // and later removes it, and they fire again on every re-attach or detach.
        adView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View?) {
                adContainer.eventListener?.onAdShown(adSrcCfg.adConfig, campaignInfo)
            }

            override fun onViewDetachedFromWindow(v: View?) {
                adContainer.eventListener?.onAdClosed(adSrcCfg.adConfig, campaignInfo)
            }
        })
        // This runs after both listeners are set, so no callback can arrive before they are in
        // place.
        adView.load()
    }


    override fun applyConfig(adSrcCfg: AdSourceConfig) {
        super.applyConfig(adSrcCfg)
    }
    
}
