/*
 * Loads one AppLovin MAX interstitial per request and relays its SDK callbacks to the app. load
 * creates a fresh AdResult and CampaignInfo and builds a MaxInterstitialAd. It then attaches an
 * InterstitialListener and a revenue lambda that both write to and report those same two objects,
 * and finally calls loadAd. Load outcomes reach the AdReportListener. Display, close, click,
 * show-failure and revenue events reach the optional request listener stored in
 * AdResult.adEventListener.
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
import com.applovin.mediation.ads.MaxInterstitialAd

private class InterstitialListener(
    private val adKey: String,
    private val adReturnInfo: CampaignInfo,
    private val listener: AdReportListener,
    private val resultBean: AdResult,
    private val adSrcCfg: AdSourceConfig,
    private val interstitialAd: MaxInterstitialAd
) : MaxAdListener {
    override fun onAdLoaded(ad: MaxAd) {
        AdLogger.logInfo("Ad_Sdk", "[adKey:${adKey}] -- AppLovinInterstitialLoader.onAdLoaded")
        // The title is set on the shared CampaignInfo before reporting, so it also appears in
        // later shown, clicked and closed events for this ad.
        adReturnInfo.title = ad.networkPlacement
        listener.onReport(resultBean.apply {
            // The MaxInterstitialAd that was loaded is returned as value alongside the SDK's
            // MaxAd.
            value = interstitialAd
            maxAd = ad
        }, adSrcCfg.adConfig, adReturnInfo)
    }

    override fun onAdDisplayed(ad: MaxAd) {
        AdLogger.logInfo("Ad_Sdk", "[adKey:${adKey}] -- AppLovinInterstitialLoader.onAdDisplayed")
        // Because of the safe call, this and the other display events are skipped when there is no
        // request listener.
        resultBean.adEventListener?.onAdShown(adSrcCfg.adConfig, adReturnInfo)
    }

    override fun onAdHidden(ad: MaxAd) {
        AdLogger.logInfo("Ad_Sdk", "[adKey:${adKey}] -- AppLovinInterstitialLoader.onAdHidden")
        resultBean.adEventListener?.onAdClosed(adSrcCfg.adConfig, adReturnInfo)
    }

    override fun onAdClicked(ad: MaxAd) {
        AdLogger.logInfo("Ad_Sdk", "[adKey:${adKey}] -- AppLovinInterstitialLoader.onAdClicked")
        resultBean.adEventListener?.onAdClicked(adSrcCfg.adConfig, adReturnInfo)
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        AdLogger.logInfo("Ad_Sdk", "[adKey:${adKey}] -- AppLovinInterstitialLoader.onAdLoadFailed")
        // A failure skips the request listener and goes to the AdReportListener with the report
        // tag, the SDK error code and message, and the request extras.
        listener.onEventReport(adReturnInfo.id, error.code, error.message, adSrcCfg.adConfig, adReturnInfo.extras)
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        AdLogger.logInfo("Ad_Sdk", "[adKey:${adKey}] -- AppLovinInterstitialLoader.onAdDisplayFailed")
        // The show-failure event carries only the ad config, not the CampaignInfo.
        resultBean.adEventListener?.onAdShowFailed(adSrcCfg.adConfig)
    }

}

class InterstitialLoader : AdLoader {

    companion object {
        /**
         * Called for each revenue event. It logs the impression, records the revenue as price and
         * the placement from loader.resolvePlacement as description on the shared CampaignInfo,
         * then tells the request listener if there is one.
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
                "[adKey:${adKey}] -- AppLovinInterstitialLoader.onAdRevenuePaid, adPlacement: ${ad.placement}, " +
                        "revenue: ${ad.revenue}, revenuePrecision: ${ad.revenuePrecision}"
            )
            ad.logAdImpression()
            adReturnInfo.price = ad.revenue
            adReturnInfo.description = loader.resolvePlacement(ad)
            resultBean.adEventListener?.onRevenuePaid(adSrcCfg.adConfig, adReturnInfo)
        }
    }

    override fun load(adSrcCfg: AdSourceConfig, listener: AdReportListener) {

        checkAdSourceConfig(adSrcCfg)
        // Any null among the activity reference, the activity itself, the ad config or its ad id
        // makes !! throw NullPointerException before the interstitial is built.
        val activity = adSrcCfg.requestParam.activityRef!!.get()!!
        val adUnitId = adSrcCfg.adConfig!!.adId!!
        val adKey = adSrcCfg.requestParam.adKey
        val resultBean = AdResult().apply {
            adEventListener = adSrcCfg.requestParam.listener
        }
        val adReturnInfo =
            CampaignInfo().apply {
                id = adSrcCfg.requestParam.reportTag
                extras = adSrcCfg.requestParam.extras
            }

        // Inside run, this is the MaxInterstitialAd, which the listener later hands out as
        // value.
        MaxInterstitialAd(adUnitId, activity).run {
            setListener(
                InterstitialListener(
                    adKey,
                    adReturnInfo,
                    listener,
                    resultBean,
                    adSrcCfg,
                    this
                )
            )
            // The revenue lambda is registered alongside the event listener before loadAd, so both
            // kinds of callback are wired before the request starts.
            setRevenueListener { ad ->
                onRevenuePaid(
                    adKey,
                    adReturnInfo,
                    this@InterstitialLoader,
                    resultBean,
                    adSrcCfg,
                    ad
                )
            }
            loadAd()
        }
    }
}
