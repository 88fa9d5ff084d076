/*
 * Loads one AppLovin MAX MREC per request as a MaxAdView and maps its callbacks onto the app's
 * reporting. load prepares an AdResult and a CampaignInfo and hands both to an MrecListener and a
 * revenue lambda. Only after that does it call loadAd. Successful and failed loads are reported to
 * the AdReportListener. Shown, closed, clicked, show-failed and revenue events go to the request
 * listener in AdResult.adEventListener, which may be absent.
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

private class MrecListener(
    private val adKey: String,
    private val adReturnInfo: CampaignInfo,
    private val listener: AdReportListener,
    private val resultBean: AdResult,
    private val adSrcCfg: AdSourceConfig,
    private val view: MaxAdView,
) : MaxAdViewAdListener {
    override fun onAdLoaded(ad: MaxAd) {
        AdLogger.logInfo("Ad_Sdk", "[adKey:${adKey}] -- AppLovinMRECLoader.onAdLoaded")
        // The title is stored on the CampaignInfo shared with the other callbacks, so it travels
        // with the later shown, clicked and closed reports.
        adReturnInfo.title = ad.networkPlacement
        listener.onReport(resultBean.apply {
            // The loaded MREC MaxAdView is handed out as value together with the SDK's MaxAd.
            value = view
            maxAd = ad
        }, adSrcCfg.adConfig, adReturnInfo)
    }

    override fun onAdDisplayed(ad: MaxAd) {
        AdLogger.logInfo("Ad_Sdk", "[adKey:${adKey}] -- AppLovinMRECLoader.onAdDisplayed")
        // This event is skipped when the request supplied no listener, because of the safe call;
        // the same holds for the other event callbacks.
        resultBean.adEventListener?.onAdShown(adSrcCfg.adConfig, adReturnInfo)
    }

    override fun onAdHidden(ad: MaxAd) {
        AdLogger.logInfo("Ad_Sdk", "[adKey:${adKey}] -- AppLovinMRECLoader.onAdHidden")
        resultBean.adEventListener?.onAdClosed(adSrcCfg.adConfig, adReturnInfo)
    }

    override fun onAdClicked(ad: MaxAd) {
        AdLogger.logInfo("Ad_Sdk", "[adKey:${adKey}] -- AppLovinMRECLoader.onAdClicked")
        resultBean.adEventListener?.onAdClicked(adSrcCfg.adConfig, adReturnInfo)
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        AdLogger.logInfo("Ad_Sdk", "[adKey:${adKey}] -- AppLovinMRECLoader.onAdLoadFailed")
        // Load errors bypass the request listener and reach the AdReportListener with the report
        // tag, the error code, the error message and the request extras.
        listener.onEventReport(adReturnInfo.id, error.code, error.message, adSrcCfg.adConfig, adReturnInfo.extras)
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        AdLogger.logInfo("Ad_Sdk", "[adKey:${adKey}] -- AppLovinMRECLoader.onAdDisplayFailed")
        // Only the ad config is passed for a show failure.
        resultBean.adEventListener?.onAdShowFailed(adSrcCfg.adConfig)
    }

    override fun onAdExpanded(ad: MaxAd) {}
    /**
     * Expand and collapse events are ignored.
     */
    override fun onAdCollapsed(ad: MaxAd) {}

}

class MrecLoader : AdLoader {

    companion object {
        /**
         * Invoked for each revenue event. It puts the revenue into price and the result of
         * loader.resolvePlacement into description on the shared CampaignInfo, then notifies the
         * request listener when there is one.
         */
        private fun onRevenuePaid(
            adKey: String,
            adReturnInfo: CampaignInfo,
            loader: AdLoader,
            resultBean: AdResult,
            adSrcCfg: AdSourceConfig,
            ad: MaxAd
        ) {
            AdLogger.logInfo(
                "Ad_Sdk",
                "[adKey:${adKey}] -- AppLovinMRECLoader.onAdRevenuePaid," +
                        " adPlacement: ${ad.placement}, revenue: ${ad.revenue}, revenuePrecision: ${ad.revenuePrecision}"
            )
            ad.logAdImpression()
            adReturnInfo.price = ad.revenue
            adReturnInfo.description = loader.resolvePlacement(ad)
            resultBean.adEventListener?.onRevenuePaid(adSrcCfg.adConfig, adReturnInfo)
        }
    }

    override fun load(adSrcCfg: AdSourceConfig, listener: AdReportListener) {

        checkAdSourceConfig(adSrcCfg)
        // A null activity reference, activity, ad config or ad id makes !! throw
        // NullPointerException, so no view is created.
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

        // The view uses the MREC format, and both callbacks are attached before loadAd so that the
        // load's outcome reaches them.
        MaxAdView(adUnitId, MaxAdFormat.MREC, activity).run {
            setListener(
                MrecListener(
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
                    this@MrecLoader,
                    resultBean,
                    adSrcCfg,
                    ad
                )
            }
            loadAd()
        }
    }
}
