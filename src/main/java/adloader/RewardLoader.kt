/*
 * Loads an AppLovin MAX rewarded ad and relays its load, display, reward and revenue events to the
 * ad framework. load obtains a MaxRewardedAd for the ad unit, attaches a RewardListener and a
 * revenue callback, then starts the load. When loading ends, the AdReportListener given to load
 * gets either a report carrying the MaxRewardedAd itself or an error. Display, click, reward and
 * close events go to the adEventListener held in AdResult, and each is dropped when that listener
 * is null. There is no ad cache here, unlike the native loaders; one CampaignInfo is shared by the
 * load and revenue callbacks.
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
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd

class RewardLoader : AdLoader {

    /**
     * Captures the request state from load; rewardedAd is kept so the load report can hand the ad
     * object itself to the framework.
     */
    class RewardListener(
        private val adKey: String,
        private val campaignInfo: CampaignInfo,
        private val listener: AdReportListener,
        private val adResult: AdResult,
        private val adSrcCfg: AdSourceConfig,
        private val rewardedAd: MaxRewardedAd,
    ) : MaxRewardedAdListener {
        override fun onUserRewarded(ad: MaxAd?, reward: MaxReward?) {
            AdLogger.logInfo(
                "Ad_Sdk",
                "[adKey:${adKey}] -- AppLovinRewardLoader.onUserRewarded"
            )
            // Always reports true; the MaxReward amount and label are not forwarded.
            adResult.adEventListener?.onRewardVerified(true,adSrcCfg.adConfig)
        }

        override fun onAdClicked(ad: MaxAd) {
            AdLogger.logInfo(
                "Ad_Sdk",
                "[adKey:${adKey}] -- AppLovinRewardLoader.onAdClicked"
            )
            adResult.adEventListener?.onAdClicked(adSrcCfg.adConfig, campaignInfo)

        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            AdLogger.logInfo(
                "Ad_Sdk",
                "[adKey:${adKey}] -- AppLovinRewardLoader.onAdDisplayFailed"
            )
            // Only adConfig is sent; the MaxError itself is not passed on.
            adResult.adEventListener?.onAdShowFailed(adSrcCfg.adConfig)
        }

        override fun onAdDisplayed(ad: MaxAd) {
            AdLogger.logInfo(
                "Ad_Sdk",
                "[adKey:${adKey}] -- AppLovinRewardLoader.onAdDisplayed"
            )
            adResult.adEventListener?.onAdShown(adSrcCfg.adConfig, campaignInfo)
        }

        override fun onAdHidden(ad: MaxAd) {
            AdLogger.logInfo(
                "Ad_Sdk",
                "[adKey:${adKey}] -- AppLovinRewardLoader.onAdHidden"
            )
            adResult.adEventListener?.onAdClosed(adSrcCfg.adConfig, campaignInfo)
        }

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            AdLogger.logInfo(
                "Ad_Sdk",
                "[adKey:${adKey}] -- AppLovinRewardLoader.onAdLoadFailed"
            )
            // Unlike the native loaders, error.message is passed through with no fallback text.
            listener.onEventReport(
                campaignInfo.id,
                error.code,
                error.message,
                adSrcCfg.adConfig,
                campaignInfo.extras
            )

        }

        override fun onAdLoaded(ad: MaxAd) {
            AdLogger.logInfo(
                "Ad_Sdk",
                "[adKey:${adKey}] -- AppLovinRewardLoader.onAdLoaded"
            )
            // title and adResult are filled before onReport. value is the MaxRewardedAd
            // itself, not a view.
            campaignInfo.title = ad.networkPlacement
            adResult.run {
                value = rewardedAd
                maxAd = ad
            }
            listener.onReport(adResult, adSrcCfg.adConfig, campaignInfo)

        }

        override fun onRewardedVideoCompleted(ad: MaxAd?) {
            AdLogger.logInfo(
                "Ad_Sdk",
                "[adKey:${adKey}] -- AppLovinRewardLoader.onRewardedVideoCompleted"
            )
            adResult.adEventListener?.onVideoFinished(adSrcCfg.adConfig, campaignInfo)

        }

        /**
         * Only logged; nothing is forwarded to adEventListener.
         */
        override fun onRewardedVideoStarted(ad: MaxAd?) {
            AdLogger.logInfo(
                "Ad_Sdk",
                "[adKey:${adKey}] -- AppLovinRewardLoader.onRewardedVideoStarted"
            )
        }

    }

    /**
     * Called only from the revenue listener set in load, with loader being that same RewardLoader;
     * it logs the impression, then writes revenue and placement into the shared CampaignInfo
     * before forwarding it.
     */
    private fun onRevenuePaid(
        adKey: String,
        adReturnInfo: CampaignInfo,
        loader: RewardLoader,
        adResult: AdResult,
        adSrcCfg: AdSourceConfig,
        ad: MaxAd,
    ) {
        AdLogger.logInfo(
            "Ad_Sdk",
            "[adKey:${adKey}] -- AppLovinRewardLoader.onAdRevenuePaid, adPlacement: ${ad.placement}, " +
                    "revenue: ${ad.revenue}, revenuePrecision: ${ad.revenuePrecision}"
        )
        ad.logAdImpression()
        // price is set before onRevenuePaid, so the listener reads this ad's revenue.
        adReturnInfo.price = ad.revenue
        adReturnInfo.description = loader.resolvePlacement(ad)
        adResult.adEventListener?.onRevenuePaid(adSrcCfg.adConfig, adReturnInfo)
    }


    override fun load(adSrcCfg: AdSourceConfig, listener: AdReportListener) {
        checkAdSourceConfig(adSrcCfg)
        // The !! asserts throw NullPointerException when the activity reference or the activity
        // itself is missing, before any SDK object is obtained.
        val activity = adSrcCfg.requestParam.activityRef!!.get()!!

        val adId = adSrcCfg.adConfig!!.adId!!
        val adKey = adSrcCfg.requestParam.adKey
        val adResult = AdResult().apply { adEventListener = adSrcCfg.requestParam.listener }
        val campaignInfo = CampaignInfo().apply {
            id = adSrcCfg.requestParam.reportTag
            extras = adSrcCfg.requestParam.extras
        }
        // Obtained with getInstance rather than constructed; setListener and setRevenueListener
        // below then bind this request's state to it.
        val rewardedAd = MaxRewardedAd.getInstance(adId, activity)
        rewardedAd.setListener(
            RewardListener(
                adKey, campaignInfo, listener, adResult,
                adSrcCfg, rewardedAd
            )
        )
        rewardedAd.setRevenueListener { ad ->
            onRevenuePaid(
                adKey, campaignInfo, this@RewardLoader, adResult, adSrcCfg, ad
            )
        }
        // Results arrive asynchronously through RewardListener; load returns without reporting
        // anything itself.
        rewardedAd.loadAd()
    }

}
