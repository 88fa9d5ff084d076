/*
 * Loads an AdMob interstitial for one AdLoader request and wires its full-screen and paid-event
 * callbacks to report events. The load result goes to the AdReportListener passed to load. A
 * failure sends the SDK error code and message, and a success sends an AdMobResultBean holding the
 * InterstitialAd. The paid and full-screen callbacks are attached only after a successful load.
 * Show-time events then reach the listener stored on the bean, and all of them share one
 * CampaignInfo.
 */
package app.ads

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import ad.listener.AdReportListener
import ad.listener.AdSourceConfig
import ad.listener.AdLoader
import ad.load.AdLogger
import ad.model.CampaignInfo
import ad.admob.AdMobResultBean

class AdmobInterstitialLoader : AdLoader {

    override fun load(adSrcCfg: AdSourceConfig, listener: AdReportListener) {
        checkAdSourceConfig(adSrcCfg)
        val requestParam = adSrcCfg.requestParam
        // Throws if the activity reference is unset or already cleared; the activity is used here
        // only as the context for the load call.
        val activity = requestParam.activityRef!!.get()!!
        val adKey = requestParam.adKey
        val adConfig = adSrcCfg.adConfig!!
        val adId = adConfig.adId!!
        val adRequest = AdRequest.Builder().build()
        val resultBean = AdMobResultBean()
        // Show-time callbacks read this listener when they fire, not now, so a null listener here
        // only silences them.
        resultBean.listener = requestParam.listener
        val adReturnInfo = CampaignInfo().apply {
            title = adId
            id = requestParam.reportTag
            extras = requestParam.extras
        }
        // Loading is asynchronous: the call returns at once, and the outcome arrives later in one
        // of the two callbacks below.
        InterstitialAd.load(
            activity,
            adId,
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    AdLogger.logInfo("Ad_Sdk", "[adKey:$adKey] -- AdmobInterstitialLoader.onAdFailedToLoad")
                    listener.onEventReport(adReturnInfo.id, error.code, error.message, adSrcCfg.adConfig, adReturnInfo.extras)
                }

                override fun onAdLoaded(ad: InterstitialAd) {
                    AdLogger.logInfo("Ad_Sdk", "[adKey:$adKey] -- AdmobInterstitialLoader.onAdLoaded")
                    // The paid listener, the stored ad and the full-screen callback are all set
                    // before onReport runs, so the receiver gets a ready-to-show ad with reporting
                    // already in place.
                    ad.onPaidEventListener = OnPaidEventListener { adValue: AdValue -> reportPaidEvent(adKey, adReturnInfo, resultBean, adSrcCfg, adValue) }
                    resultBean.value = ad
                    ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdClicked() {
                            AdLogger.logInfo("Ad_Sdk", "[adKey:$adKey] -- AdmobInterstitialLoader.onAdClicked")
                            // A click is forwarded as onAdClicked.
                            resultBean.listener?.onAdClicked(adSrcCfg.adConfig, adReturnInfo)
                        }

                        override fun onAdDismissedFullScreenContent() {
                            AdLogger.logInfo("Ad_Sdk", "[adKey:$adKey] -- AdmobInterstitialLoader.onAdDismissedFullScreenContent")
                            // Dismissal is forwarded as onAdClosed.
                            resultBean.listener?.onAdClosed(adSrcCfg.adConfig, adReturnInfo)
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            AdLogger.logInfo("Ad_Sdk", "[adKey:$adKey] -- AdmobInterstitialLoader.onAdFailedToShowFullScreenContent")
                            // A show failure is forwarded as onAdShowFailed, without the campaign
                            // info.
                            resultBean.listener?.onAdShowFailed(adSrcCfg.adConfig)
                        }

                        override fun onAdShowedFullScreenContent() {
                            AdLogger.logInfo("Ad_Sdk", "[adKey:$adKey] -- AdmobInterstitialLoader.onAdShowedFullScreenContent")
                            // onAdShown fires when the SDK reports the full-screen ad as
                            // displayed, whereas the banner loader sends it on impression.
                            resultBean.listener?.onAdShown(adSrcCfg.adConfig, adReturnInfo)
                        }
                    }
                    listener.onReport(resultBean, adSrcCfg.adConfig, adReturnInfo)
                }
            })
    }

    private fun reportPaidEvent(
        adKey: String,
        adReturnInfo: CampaignInfo,
        resultBean: AdMobResultBean,
        adSrcCfg: AdSourceConfig,
        adValue: AdValue
    ) {
        AdLogger.logInfo("Ad_Sdk", "[adKey:$adKey] -- AdmobInterstitialLoader.onPaidEvent, revenue: ${adValue.valueMicros}, revenuePrecision: ${adValue.precisionType}")
        // valueMicros is in millionths of the currency unit, so 1200000 becomes 1.2; the price
        // stays on the shared CampaignInfo for later events.
        adReturnInfo.price = adValue.valueMicros / 1000000.0
        resultBean.listener?.onRevenuePaid(adSrcCfg.adConfig, adReturnInfo)
    }
}
