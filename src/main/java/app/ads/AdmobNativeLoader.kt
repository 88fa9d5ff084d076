/*
 * Loads one AdMob native ad for an ad source configuration and sends its results to two different
 * listeners. Each load call builds its own CampaignInfo report and AdMobResultBean, then starts an
 * asynchronous AdLoader. A delivered native ad goes to the AdReportListener argument through
 * onReport, and a load error goes to it through onEventReport. Click, impression and paid events
 * go instead to the request's own listener held in the bean. All of them receive the same report
 * object, whose price onPaidEvent overwrites.
 */
package app.ads

import ad.listener.AdReportListener
import ad.listener.AdSourceConfig
import ad.load.AdLogger
import ad.model.CampaignInfo
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import ad.admob.AdMobResultBean

class AdmobNativeLoader : ad.listener.AdLoader{
    override fun load(adSrcCfg: AdSourceConfig, listener: AdReportListener) {
        // checkAdSourceConfig runs first; the non-null assertions below throw if the activity reference
        // has been cleared or the ad unit id is missing.
        checkAdSourceConfig(adSrcCfg)
        val activity = adSrcCfg.requestParam.activityRef!!.get()!!
        val admobAdId = adSrcCfg.adConfig!!.adId!!
        val adKey = adSrcCfg.requestParam.adKey
        // A plain request with no targeting or extras attached.
        val admobRequest = AdRequest.Builder().build()
        // A new bean is made per load. Its listener comes from the request parameters and is
        // separate from the listener argument, which only hears the load outcome.
        val admobResultBean = AdMobResultBean().apply {
            this.listener = adSrcCfg.requestParam.listener
        }
        // This one report object is shared by every callback of this load, so a price set by
        // onPaidEvent is still on it in later click or impression reports.
        val adReport = CampaignInfo().apply {
            title = admobAdId
            id = adSrcCfg.requestParam.reportTag
            extras = adSrcCfg.requestParam.extras
        }
        val admobAdConfig = adSrcCfg.requestParam.currentCtrlInfo
        val adLoaderBuilder = AdLoader.Builder(activity, admobAdId)
            .forNativeAd { nativeAd ->
                AdLogger.logInfo("Ad_Sdk", "[adKey:$adKey] -- AdmobNativeLoader.forNativeAd - ad: $nativeAd")
                // The paid listener is attached before the ad is stored and passed to onReport, so
                // revenue events after the handoff still reach onPaidEvent.
                nativeAd.setOnPaidEventListener {
                    onPaidEvent(adKey, adReport, admobResultBean, adSrcCfg, it)
                }
                admobResultBean.value = nativeAd
                listener.onReport(admobResultBean, adSrcCfg.adConfig, adReport)
            }
            .withAdListener(
                object : AdListener() {
                    override fun onAdClicked() {
                        AdLogger.logInfo("Ad_Sdk", "[adKey:$adKey] -- AdmobNativeLoader.onAdClicked")
                        admobResultBean.listener?.onAdClicked(adSrcCfg.adConfig, adReport)
                    }

                    override fun onAdClosed() {
                        AdLogger.logInfo("Ad_Sdk", "[adKey:$adKey] -- AdmobNativeLoader.onAdClosed")
                    }

                    // On failure only the report tag, the SDK error code and message, the config
                    // and the extras are passed on; the bean is never reported and its value stays
                    // unset.
                    override fun onAdFailedToLoad(error: LoadAdError) {
                        AdLogger.logInfo("Ad_Sdk", "[adKey:$adKey] -- AdmobNativeLoader.onAdFailedToLoad")
                        listener.onEventReport(adReport.id, error.code, error.message, adSrcCfg.adConfig, adReport.extras)
                    }

                    override fun onAdImpression() {
                        AdLogger.logInfo("Ad_Sdk", "[adKey:$adKey] -- AdmobNativeLoader.onAdImpression")
                        admobResultBean.listener?.onAdShown(adSrcCfg.adConfig, adReport)
                    }

                    // This only logs; the loaded ad reaches the code through the forNativeAd
                    // lambda above.
                    override fun onAdLoaded() {
                        AdLogger.logInfo("Ad_Sdk", "[adKey:$adKey] -- AdmobNativeLoader.onAdLoaded")
                    }

                    override fun onAdOpened() {
                        AdLogger.logInfo("Ad_Sdk", "[adKey:$adKey] -- AdmobNativeLoader.onAdOpened")
                    }
                }
            )
            .build()
        // This returns at once; every result arrives later through the callbacks registered on the
        // builder.
        adLoaderBuilder.loadAd(admobRequest)
    }

    companion object {
        private fun onPaidEvent(
            adKey: String,
            adReport: CampaignInfo,
            admobResultBean: AdMobResultBean,
            adSrcCfg: AdSourceConfig,
            adValue: AdValue
        ) {
            AdLogger.logInfo("Ad_Sdk", "[adKey:$adKey] -- AdmobNativeLoader.onPaidEvent, revenue: ${adValue.valueMicros}, revenuePrecision: ${adValue.precisionType}")
            // Converts micros to currency units, for example 1500000 micros becomes a price of
            // 1.5; the Long is divided by a Double, so fractions are kept.
            adReport.price = adValue.valueMicros / 1000000.0
            admobResultBean.listener?.onRevenuePaid(adSrcCfg.adConfig, adReport)
        }
    }
}
