/*
 * Loads an IronSource demand-only interstitial by placement id and turns SDK callbacks into
 * reports. load gathers the activity, id and report fields from the AdSourceConfig, registers an
 * InterstitialListenerAdapter through the static IronSource setter, then requests the ad. The
 * adapter sends the load result to the AdReportListener given to load. It forwards opened, closed,
 * show-failed and clicked events to the request listener in the CallbackHolder, and skips them
 * when that listener is null.
 */
package adapter.ironsource

import ad.listener.AdLoader
import ad.listener.AdReportListener
import ad.listener.AdSourceConfig
import ad.load.AdLogger
import ad.model.CampaignInfo
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.InterstitialListener
import model.CallbackHolder

class InterstitialLoader : AdLoader {
    override fun load(adSrcCfg: AdSourceConfig, listener: AdReportListener) {
        checkAdSourceConfig(adSrcCfg)
        // Throws NullPointerException if the activity reference, the activity it points to, the
        // adConfig or its adId is null.
        val activity = adSrcCfg.requestParam.activityRef!!.get()!!
        val adId = adSrcCfg.adConfig!!.adId!!
        val adKey = adSrcCfg.requestParam.adKey
        val callbackHolder = CallbackHolder()
        callbackHolder.listener = adSrcCfg.requestParam.listener
        val campaignInfo = CampaignInfo()
        campaignInfo.id = adSrcCfg.requestParam.reportTag
        campaignInfo.extras = adSrcCfg.requestParam.extras

        // The listener is set on the IronSource object rather than on one ad, so any later call to
        // setInterstitialListener replaces this adapter.
        IronSource.setInterstitialListener(InterstitialListenerAdapter(adKey,campaignInfo,adId,listener,callbackHolder,adSrcCfg))
        IronSource.loadISDemandOnlyInterstitial(activity,adId)
    }

    class InterstitialListenerAdapter(
        private val adKey: String,
        private val campaignInfo: CampaignInfo,
        private val adId: String,
        private val listener: AdReportListener,
        private val callbackHolder: CallbackHolder,
        private val adSrcConfig: AdSourceConfig
    ) : InterstitialListener {
        override fun onInterstitialAdReady() {
            AdLogger.logInfo("Ad_Sdk", "[adKey:${adKey}] -- ISInterstitialLoader.onInterstitialAdReady")
            campaignInfo.title = adId
            // Unlike the banner case, the loaded result is just the placement id string; no SDK
            // object is kept.
            callbackHolder.value = adId
            listener.onReport(callbackHolder,adSrcConfig.adConfig,campaignInfo)
        }

        override fun onInterstitialAdLoadFailed(error: IronSourceError) {
            listener.onEventReport(campaignInfo.id,error.errorCode,error.errorMessage,adSrcConfig.adConfig,campaignInfo.extras)
        }


        override fun onInterstitialAdOpened() {
            AdLogger.logInfo("Ad_Sdk", "[adKey:${adKey}] -- ISInterstitialLoader.onInterstitialAdOpened")
            callbackHolder.listener?.onAdShown(adSrcConfig.adConfig,campaignInfo)
        }

        override fun onInterstitialAdClosed() {
            AdLogger.logInfo("Ad_Sdk", "[adKey:${adKey}] -- ISInterstitialLoader.onInterstitialAdClosed")
            callbackHolder.listener?.onAdClosed(adSrcConfig.adConfig,campaignInfo)
        }

        /**
         * Show failure goes only to the request listener, and the error code and message are not
         * passed on.
         */
        override fun onInterstitialAdShowFailed(error: IronSourceError) {
            AdLogger.logInfo("Ad_Sdk", "[adKey:${adKey}] -- ISInterstitialLoader.onInterstitialAdShowFailed")
            callbackHolder.listener?.onAdShowFailed(adSrcConfig.adConfig)
        }

        override fun onInterstitialAdClicked() {
            AdLogger.logInfo("Ad_Sdk", "[adKey:${adKey}] -- ISInterstitialLoader.onInterstitialAdClicked")
            callbackHolder.listener?.onAdClicked(adSrcConfig.adConfig,campaignInfo)
        }

        /**
         * Left empty because the shown event is already forwarded from onInterstitialAdOpened.
         */
        override fun onInterstitialAdShowSucceeded() {
        }
    }
}
