/*
 * Requests an interstitial ad for one placement through the static UnityAds.load and reports the
 * outcome to an AdReportListener. Each load call builds its own AdContainer and CampaignInfo, and
 * the load callbacks fill them in and pass them on.
 */
package app.ads.unity

import ad.result.AdContainer
import ad.listener.AdLoader
import ad.listener.AdReportListener
import ad.listener.AdSourceConfig
import ad.load.AdLogger
import ad.model.CampaignInfo
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.UnityAds

class InterstitialLoader : AdLoader {

    override fun load(
        adSrcCfg: AdSourceConfig,
        listener: AdReportListener
    ) {
        applyConfig(adSrcCfg)
        // This throws if the ad config or its id is null; the id is the Unity placement passed to
        // UnityAds.load.
        val adPlacementId = adSrcCfg.adConfig!!.adId!!
        val adKey = adSrcCfg.requestParam.adKey
        val adContainer = AdContainer()
        adContainer.setListener(adSrcCfg.requestParam.listener)
        val campaignInfo = CampaignInfo()
        campaignInfo.id = adSrcCfg.requestParam.reportTag
        campaignInfo.extras = adSrcCfg.requestParam.extras

        UnityAds.load(adPlacementId,object : IUnityAdsLoadListener{
            override fun onUnityAdsAdLoaded(placementId: String) {
                AdLogger.logInfo("Ad_Sdk", "[adKey:$adKey] -- UnityInterstitialLoader.onUnityAdsAdLoaded")
                campaignInfo.title = placementId
                // The container holds only the placement id string, not an ad object, so whatever
                // shows the ad later has to work from that id.
                adContainer.setAdObject(placementId)
                listener.onReport(
                    adContainer,
                    adSrcCfg.adConfig,
                    campaignInfo
                )
            }

            override fun onUnityAdsFailedToLoad(
                placementId: String,
                error: UnityAds.UnityAdsLoadError?,
                message: String?
            ) {
                // The error code is the load error's enum ordinal, or 0 when the SDK passes no
                // error.
                listener.onEventReport(
                    campaignInfo.id,
                    error?.ordinal ?: 0,
                    message,
                    adSrcCfg.adConfig,
                    campaignInfo.extras
                )
            }
        })
    }


    override fun applyConfig(adSrcCfg: AdSourceConfig) {
        super.applyConfig(adSrcCfg)
    }
    
}
