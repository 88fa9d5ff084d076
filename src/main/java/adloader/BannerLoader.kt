/*
 * Loads one AppLovin MAX banner per request and turns the SDK's callbacks into the app's reports.
 * load builds an AdResult and a CampaignInfo, creates a MaxAdView, and attaches a BannerListener
 * and a revenue callback that share those two objects before it starts the load. Load success and
 * failure go to the AdReportListener. Shown, closed, clicked, show-failed and revenue events go to
 * the request listener held in AdResult.adEventListener.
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
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView

private class BannerListener(
    private val adKey: String,
    private val adReturnInfo: CampaignInfo,
    private val listener: AdReportListener,
    private val resultBean: AdResult,
    private val adSrcCfg: AdSourceConfig,
    private val view: MaxAdView
) : MaxAdViewAdListener {
    override fun onAdLoaded(ad: MaxAd) {
        AdLogger.logInfo("Ad_Sdk", "[adKey:${adKey}] -- AdmobBannerLoader.onAdLoaded")
        // The title is written into the shared CampaignInfo before reporting, so the later shown,
        // clicked and closed events carry it too.
        adReturnInfo.title = ad.networkPlacement
        listener.onReport(resultBean.apply {
            // The loaded MaxAdView itself is handed out as value, together with the SDK's
            // MaxAd.
            value = view
            maxAd = ad
        }, adSrcCfg.adConfig, adReturnInfo)
    }

    override fun onAdDisplayed(ad: MaxAd) {
        AdLogger.logInfo("Ad_Sdk", "[adKey:${adKey}] -- AdmobBannerLoader.onAdDisplayed")
        // With no request listener, the safe call drops this event, as it does in the hidden,
        // clicked and show-failed callbacks.
        resultBean.adEventListener?.onAdShown(adSrcCfg.adConfig, adReturnInfo)
    }

    override fun onAdHidden(ad: MaxAd) {
        AdLogger.logInfo("Ad_Sdk", "[adKey:${adKey}] -- AdmobBannerLoader.onAdHidden")
        resultBean.adEventListener?.onAdClosed(adSrcCfg.adConfig, adReturnInfo)
    }

    override fun onAdClicked(ad: MaxAd) {
        AdLogger.logInfo("Ad_Sdk", "[adKey:${adKey}] -- AdmobBannerLoader.onAdClicked")
        resultBean.adEventListener?.onAdClicked(adSrcCfg.adConfig, adReturnInfo)
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        AdLogger.logInfo("Ad_Sdk", "[adKey:${adKey}] -- AdmobBannerLoader.onAdLoadFailed")
        // A failed load goes to the AdReportListener, not the request listener, with the request's
        // report tag, the SDK error code and message, and the request extras.
        listener.onEventReport(adReturnInfo.id, error.code, error.message, adSrcCfg.adConfig, adReturnInfo.extras)
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        AdLogger.logInfo("Ad_Sdk", "[adKey:${adKey}] -- AdmobBannerLoader.onAdDisplayFailed")
        // Only the ad config is passed here, without the CampaignInfo.
        resultBean.adEventListener?.onAdShowFailed(adSrcCfg.adConfig)
    }

    override fun onAdExpanded(ad: MaxAd) {}
    override fun onAdCollapsed(ad: MaxAd) {}

}

class BannerLoader : AdLoader {

    companion object {
        /**
         * Runs for each revenue event of the view. It stores the revenue as price and the loader's
         * resolved placement as description on the shared CampaignInfo, then notifies the request
         * listener if one is present.
         */
        private fun onRevenuePaid(
            adKey: String,
            adReturnInfo: CampaignInfo,
            loader: AdLoader,
            resultBean: AdResult,
            adSrcCfg: AdSourceConfig,
            ad: MaxAd
        ) {
            AdLogger
                .logInfo(
                    "Ad_Sdk",
                    "[adKey:${adKey}] -- AdmobBannerLoader.onAdRevenuePaid, adPlacement: ${ad.placement}, " +
                            "revenue: ${ad.revenue}, revenuePrecision: ${ad.revenuePrecision}"
                )
            ad.logAdImpression()
            adReturnInfo.price = ad.revenue
            adReturnInfo.description = loader.resolvePlacement(ad)
            resultBean.adEventListener?.onRevenuePaid(adSrcCfg.adConfig, adReturnInfo)
        }
    }

    override fun load(
        adSrcCfg: AdSourceConfig,
        listener: AdReportListener
    ) {

        checkAdSourceConfig(adSrcCfg)
        // If the activity reference, the activity, the ad config or its ad id is null, !! throws
        // NullPointerException before any view is created.
        val activity = adSrcCfg.requestParam.activityRef!!.get()!!
        val adUnitId = adSrcCfg.adConfig!!.adId!!
        val adKey = adSrcCfg.requestParam.adKey
        val resultBean = AdResult().apply {
            adEventListener = adSrcCfg.requestParam.listener
        }
        val adReturnInfo = CampaignInfo().apply {
            id = adSrcCfg.requestParam.reportTag
            extras = adSrcCfg.requestParam.extras
        }

        // Both callbacks are set before loadAd so that the load's outcome reaches them.
        MaxAdView(adUnitId, MaxAdFormat.BANNER, activity).run {
            setListener(
                BannerListener(
                    adKey,
                    adReturnInfo,
                    listener,
                    resultBean,
                    adSrcCfg,
                    this
                )
            )
            setRevenueListener { ad ->
                onRevenuePaid(
                    adKey,
                    adReturnInfo,
                    this@BannerLoader,
                    resultBean,
                    adSrcCfg,
                    ad
                )
            }
            loadAd()
        }
    }

}
