/*
 * Loads an AppLovin MAX app-open ad for a splash slot and passes its callbacks into the app's ad
 * reporting. load checks the source config and builds one AdResult and one CampaignInfo that every
 * callback shares. It then attaches an ad listener and a revenue listener and starts the load.
 * Load success and load failure go to the AdReportListener. Show, close, click, show-failure and
 * revenue events go to the request's own adEventListener.
 */
package adloader

import ad.listener.AdLoader
import ad.listener.AdReportListener
import ad.listener.AdSourceConfig
import ad.listener.logAdImpression
import ad.load.AdLogger
import ad.model.CampaignInfo
import ad.applovin.AdResult
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAppOpenAd

class AppLovinSplashLoader : AdLoader {

    override fun load(
        adSrcCfg: AdSourceConfig,
        listener: AdReportListener
    ) {
        checkAdSourceConfig(adSrcCfg)
        // The !! calls throw NullPointerException when the activity reference is missing or
        // already cleared, so load fails before any SDK object is created.
        val activity = adSrcCfg.requestParam.activityRef!!.get()!!
        val adUnitId = adSrcCfg.adConfig!!.adId!!
        val adKey = adSrcCfg.requestParam.adKey
        // resultBean and adReturnInfo are created once per load and captured by every callback
        // below. Fields filled on load (title, value, maxAd) and on revenue (price, description)
        // are therefore seen by later show, click and close reports.
        val resultBean = AdResult()
        resultBean.index = adSrcCfg.requestParam.index
        resultBean.adEventListener = adSrcCfg.requestParam.listener
        val adReturnInfo = CampaignInfo().apply {
            id = adSrcCfg.requestParam.reportTag
            extras = adSrcCfg.requestParam.extras
        }
        val appOpenAd = MaxAppOpenAd(adUnitId, activity)
        appOpenAd.setListener(object : MaxAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                AdLogger.logInfo("Ad_Sdk", "[adKey:$adKey] -- AppLovinSplashLoader.onAdLoaded")
                adReturnInfo.title = ad.networkPlacement
                // The MaxAppOpenAd itself is returned as value, so the caller holds the object it
                // later shows.
                resultBean.value = appOpenAd
                resultBean.maxAd = ad
                listener.onReport(
                    resultBean,
                    adSrcCfg.adConfig,
                    adReturnInfo
                )
            }

            override fun onAdDisplayed(ad: MaxAd) {
                AdLogger.logInfo("Ad_Sdk", "[adKey:$adKey] -- AppLovinSplashLoader.onAdDisplayed")
                resultBean.adEventListener?.onAdShown(adSrcCfg.adConfig, adReturnInfo)
            }

            override fun onAdHidden(ad: MaxAd) {
                AdLogger.logInfo("Ad_Sdk", "[adKey:$adKey] -- AppLovinSplashLoader.onAdHidden")
                resultBean.adEventListener?.onAdClosed(adSrcCfg.adConfig, adReturnInfo)
            }

            override fun onAdClicked(ad: MaxAd) {
                AdLogger.logInfo("Ad_Sdk", "[adKey:$adKey] -- AppLovinSplashLoader.onAdClicked")
                resultBean.adEventListener?.onAdClicked(adSrcCfg.adConfig, adReturnInfo)
            }

            // The failure is reported with the SDK error code and message only. resultBean is
            // never passed on this path.
            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                AdLogger.logInfo("Ad_Sdk", "[adKey:$adKey] -- AppLovinSplashLoader.onAdLoadFailed")
                listener.onEventReport(
                    adReturnInfo.id,
                    error.code,
                    error.message,
                    adSrcCfg.adConfig,
                    adReturnInfo.extras
                )
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                AdLogger.logInfo(
                    "Ad_Sdk",
                    "[adKey:$adKey] -- AppLovinSplashLoader.onAdDisplayFailed"
                )
                resultBean.adEventListener?.onAdShowFailed(adSrcCfg.adConfig)
            }
        })
        // Both listeners are attached before loadAd so that callbacks from this load reach them.
        appOpenAd.setRevenueListener { ad ->
            AdLogger.logInfo(
                "Ad_Sdk",
                "[adKey:$adKey] -- AppLovinSplashLoader.onAdRevenuePaid, adPlacement: " + ad.placement + ", "
                        + "revenue: " + ad.revenue + ", "
                        + "revenuePrecision: " + ad.revenuePrecision
            )
            ad.logAdImpression()
            // Each paid event overwrites price, so later event reports carry the most recent
            // revenue.
            adReturnInfo.price = ad.revenue
            adReturnInfo.description = resolvePlacement(ad)
            resultBean.adEventListener?.onRevenuePaid(adSrcCfg.adConfig, adReturnInfo)
        }
        // Starts the load asynchronously. load returns at once, and results arrive only through
        // the callbacks above.
        appOpenAd.loadAd()
    }

}
