/*
 * Loads one AdMob rewarded ad for an ad source configuration and wires its lifecycle into the
 * app's reporting. load creates a per-call CampaignInfo report and AdMobResultBean, then calls
 * RewardedAd.load. On success it attaches a paid listener and a RewardContentCallback before
 * handing the bean to the AdReportListener through onReport. Display events such as shown,
 * clicked, closed and show failure are then forwarded by the callback to the request's own
 * listener stored in the bean. Paid events update the shared report's price before they are
 * forwarded.
 */
package app.ads

import ad.listener.AdLoader
import ad.listener.AdReportListener
import ad.listener.AdSourceConfig
import ad.load.AdLogger
import ad.model.CampaignInfo
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import ad.admob.AdMobResultBean

class AdmobRewardLoader : AdLoader {
    override fun load(adSrcCfg: AdSourceConfig, listener: AdReportListener) {
        // checkAdSourceConfig runs first; the non-null assertions below throw if the activity reference
        // has been cleared or the ad unit id is missing.
        checkAdSourceConfig(adSrcCfg)
        val activity = adSrcCfg.requestParam.activityRef!!.get()!!
        val admobAdId = adSrcCfg.adConfig!!.adId!!
        val adKey = adSrcCfg.requestParam.adKey
        // An Ad Manager request is built here, and RewardedAd.load accepts it in the request
        // position.
        val admobRequest = AdManagerAdRequest.Builder().build()
        val admobResultBean = AdMobResultBean().apply {
            this.listener = adSrcCfg.requestParam.listener
        }
        val adReport = CampaignInfo().apply {
            title = admobAdId
            id = adSrcCfg.requestParam.reportTag
            extras = adSrcCfg.requestParam.extras
        }
        // The load runs asynchronously; load returns before either callback runs.
        RewardedAd.load(
            /* context = */ activity,
            /* adUnitId = */ admobAdId,
            /* adManagerAdRequest = */ admobRequest,
            /* loadCallback = */
            object : RewardedAdLoadCallback() {
                // A failure reports the tag, the SDK error code and message and the extras to the
                // AdReportListener; no bean is handed over.
                override fun onAdFailedToLoad(error: LoadAdError) {
                    AdLogger.logInfo("Ad_Sdk", "[adKey:$adKey] -- AdmobRewardLoader.onAdFailedToLoad")
                    listener.onEventReport(adReport.id, error.code, error.message, adSrcCfg.adConfig, adReport.extras)
                }

                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    AdLogger.logInfo("Ad_Sdk", "[adKey:$adKey] -- AdmobRewardLoader.onAdLoaded")
                    // Both listeners are set on the ad before onReport, so whoever shows the ad
                    // after the handoff already has revenue and display events wired up.
                    rewardedAd.setOnPaidEventListener {
                        onPaidEvent(adKey, adReport, admobResultBean, adSrcCfg, it)
                    }
                    admobResultBean.value = rewardedAd
                    // The callback keeps the same bean and report objects, so later price changes
                    // are visible in its reports.
                    rewardedAd.fullScreenContentCallback = RewardContentCallback(adKey, admobResultBean, adSrcCfg, adReport)
                    listener.onReport(admobResultBean, adSrcCfg.adConfig, adReport)
                }
            }
        )
    }

    /**
     * Forwards full-screen display events of one loaded ad to the bean's listener. Each call is
     * skipped when that listener is null.
     */
    class RewardContentCallback(
        val adKey: String,
        val admobResultBean: AdMobResultBean,
        val adSrcCfg: AdSourceConfig,
        val adReport: CampaignInfo,
    ) : FullScreenContentCallback() {
        override fun onAdClicked() {
            AdLogger.logInfo("Ad_Sdk", "[adKey:$adKey] -- AdmobRewardLoader.onAdClicked")
            admobResultBean.listener?.onAdClicked(adSrcCfg.adConfig, adReport)
        }

        override fun onAdDismissedFullScreenContent() {
            AdLogger.logInfo("Ad_Sdk", "[adKey:$adKey] -- AdmobRewardLoader.onAdDismissedFullScreenContent")
            admobResultBean.listener?.onAdClosed(adSrcCfg.adConfig, adReport)
        }

        /**
         * Only the config is passed on; the report and the SDK error are dropped here.
         */
        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            AdLogger.logInfo("Ad_Sdk", "[adKey:$adKey] -- AdmobRewardLoader.onAdFailedToShowFullScreenContent")
            admobResultBean.listener?.onAdShowFailed(adSrcCfg.adConfig)
        }

        /**
         * Nothing is forwarded on impression; onAdShown is sent from onAdShowedFullScreenContent
         * instead.
         */
        override fun onAdImpression() {
            AdLogger.logInfo("Ad_Sdk", "[adKey:$adKey] -- AdmobRewardLoader.onAdImpression")
        }

        override fun onAdShowedFullScreenContent() {
            AdLogger.logInfo("Ad_Sdk", "[adKey:$adKey] -- AdmobRewardLoader.onAdShowedFullScreenContent")
            admobResultBean.listener?.onAdShown(adSrcCfg.adConfig, adReport)
        }
    }

    companion object {
        private fun onPaidEvent(
            adKey: String,
            adReport: CampaignInfo,
            admobResultBean: AdMobResultBean,
            adSrcCfg: AdSourceConfig,
            adValue: AdValue
        ) {
            AdLogger.logInfo("Ad_Sdk", "[adKey:$adKey] -- AdmobRewardLoader.onPaidEvent, revenue: ${adValue.valueMicros}, revenuePrecision: ${adValue.precisionType}")
            // Micros become currency units, for example 250000 micros gives 0.25.
            adReport.price = adValue.valueMicros / 1000000.0
            admobResultBean.listener?.onRevenuePaid(adSrcCfg.adConfig, adReport)
        }
    }

}
