/*
 * Loads an IronSource demand-only rewarded video by placement id and maps its callbacks onto
 * report and listener calls. load reads the activity, id and report fields from the
 * AdSourceConfig, registers a RewardedVideoListenerAdapter through the static IronSource setter,
 * then requests the video. The load outcome comes from availability changes and goes to the
 * AdReportListener passed to load. Opened, clicked, closed, ended, show-failed and rewarded events
 * go to the request listener in the CallbackHolder, and are skipped when it is null.
 */
package adapter.ironsource

import ad.listener.AdLoader
import ad.listener.AdReportListener
import ad.listener.AdSourceConfig
import ad.load.AdLogger
import ad.model.CampaignInfo
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.RewardedVideoListener
import model.CallbackHolder

class RewardedVideoLoader : AdLoader {
    override fun load(adSrcCfg: AdSourceConfig, listener: AdReportListener) {
        checkAdSourceConfig(adSrcCfg)
        // Any null among the activity reference, its activity, the adConfig or its adId throws
        // NullPointerException here.
        val activity = adSrcCfg.requestParam.activityRef!!.get()!!
        val adId = adSrcCfg.adConfig!!.adId!!
        val adKey = adSrcCfg.requestParam.adKey
        val callbackHolder = CallbackHolder()
        callbackHolder.listener = adSrcCfg.requestParam.listener
        val campaignInfo = CampaignInfo()
        campaignInfo.id = adSrcCfg.requestParam.reportTag
        campaignInfo.extras = adSrcCfg.requestParam.extras

        // A later call to setRewardedVideoListener replaces this adapter, because the listener is
        // held by the IronSource object rather than by one ad.
        IronSource.setRewardedVideoListener(RewardedVideoListenerAdapter(adKey,callbackHolder,adSrcCfg,campaignInfo,adId,listener))
        IronSource.loadISDemandOnlyRewardedVideo(activity,adId)
    }

    class RewardedVideoListenerAdapter(
        private val adKey: String,
        private val callbackHolder: CallbackHolder,
        private val adSrcConfig: AdSourceConfig,
        private val campaignInfo: CampaignInfo,
        private val adId: String,
        private val listener: AdReportListener
    ) : RewardedVideoListener {
        /**
         * Always reports true and never reads the Placement argument.
         */
        override fun onRewardedVideoAdRewarded(placement: Placement) {
            AdLogger.logInfo("Ad_Sdk", "[adKey:${adKey}] -- ISRewardLoader.onRewardedVideoAdRewarded")
            callbackHolder.listener?.onRewardVerified(true,adSrcConfig.adConfig)

        }

        /**
         * error may be null and is not read; only the adConfig reaches the request listener.
         */
        override fun onRewardedVideoAdShowFailed(error: IronSourceError?) {
            AdLogger.logInfo("Ad_Sdk", "[adKey:${adKey}] -- ISRewardLoader.onRewardedVideoAdShowFailed")
            callbackHolder.listener?.onAdShowFailed(adSrcConfig.adConfig)
        }

        override fun onRewardedVideoAdClicked(placement: Placement) {
            AdLogger.logInfo("Ad_Sdk", "[adKey:${adKey}] -- ISRewardLoader.onRewardedVideoAdClicked")
            callbackHolder.listener?.onAdClicked(adSrcConfig.adConfig,campaignInfo)
        }

        override fun onRewardedVideoAdOpened() {
            AdLogger.logInfo("Ad_Sdk", "[adKey:${adKey}] -- ISRewardLoader.onRewardedVideoAdOpened")
            callbackHolder.listener?.onAdShown(adSrcConfig.adConfig,campaignInfo)
        }

        override fun onRewardedVideoAdClosed() {
            AdLogger.logInfo("Ad_Sdk", "[adKey:${adKey}] -- ISRewardLoader.onRewardedVideoAdClosed")
            callbackHolder.listener?.onAdClosed(adSrcConfig.adConfig,campaignInfo)
        }

        override fun onRewardedVideoAvailabilityChanged(available: Boolean) {
            // A change to available reports the load; a change to unavailable reports it failed, so
            // the waterfall moves on.
            if (available) {
                // Every change to available repeats this report with the same holder and
                // campaignInfo, so one load can report success more than once.
                AdLogger.logInfo("Ad_Sdk", "[adKey:${adKey}] -- ISRewardLoader.onRewardedVideoAvailabilityChanged")
                campaignInfo.title = adId
                callbackHolder.value = adId
                listener.onReport(callbackHolder, adSrcConfig.adConfig, campaignInfo)
            } else {
                // The SDK supplies no IronSourceError in this callback, so a fixed code of -1 and
                // a fixed message are sent instead.
                listener.onEventReport(campaignInfo.id, -1, "rewarded video unavailable", adSrcConfig.adConfig, campaignInfo.extras)
            }
        }

        /**
         * Left empty, so playback start is not forwarded; completion is reported from
         * onRewardedVideoAdEnded.
         */
        override fun onRewardedVideoAdStarted() {
        }

        override fun onRewardedVideoAdEnded() {
            AdLogger.logInfo("Ad_Sdk", "[adKey:${adKey}] -- ISRewardLoader.onRewardedVideoAdEnded")
            callbackHolder.listener?.onVideoFinished(adSrcConfig.adConfig,campaignInfo)

        }
    }

}
