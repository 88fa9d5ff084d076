/*
 * Loads an IronSource banner for one ad request and relays its callbacks. load pulls the activity,
 * placement id and report fields out of the AdSourceConfig, creates a banner layout, attaches a
 * BannerListenerAdapter bound to that layout, then starts the load. The load outcome goes to the
 * AdReportListener passed to load. Click, presentation and dismissal go to the request's own
 * listener kept in the CallbackHolder, and are dropped when that listener is null.
 */
package adapter.ironsource

import ad.listener.AdLoader
import ad.listener.AdReportListener
import ad.listener.AdSourceConfig
import ad.load.AdLogger
import ad.model.CampaignInfo
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.BannerListener
import model.CallbackHolder

class BannerLoader : AdLoader{
    override fun load(adSrcCfg: AdSourceConfig, listener: AdReportListener) {
        checkAdSourceConfig(adSrcCfg)
        // Each !! throws NullPointerException when the activity reference, the activity it points
        // to, the adConfig or its adId is null, so load stops before any SDK call.
        val activity = adSrcCfg.requestParam.activityRef!!.get()!!
        val adId = adSrcCfg.adConfig!!.adId!!
        val adKey = adSrcCfg.requestParam.adKey
        val callbackHolder = CallbackHolder()
        callbackHolder.listener = adSrcCfg.requestParam.listener
        val campaignInfo = CampaignInfo()
        campaignInfo.id = adSrcCfg.requestParam.reportTag
        campaignInfo.extras = adSrcCfg.requestParam.extras
        // Null when the request has no adSize or no bannerSize, and createBanner then gets a null
        // ISBannerSize instead of a custom width and height.
        val size = adSrcCfg.requestParam.adSize?.bannerSize

        val banner = IronSource.createBanner(activity, size?.let { ISBannerSize(it.width, it.height) })
        // The adapter is attached before loadBanner so callbacks from this load reach it, and it
        // keeps the layout to hand back on success.
        banner.setBannerListener(BannerListenerAdapter(adKey, campaignInfo, adId, listener, callbackHolder, adSrcCfg, banner))
        IronSource.loadBanner(banner,adId)
    }

    class BannerListenerAdapter(
        private val adKey: String,
        private val campaignInfo: CampaignInfo,
        private val adId: String,
        private val listener: AdReportListener,
        private val callbackHolder: CallbackHolder,
        private val adSrcConfig: AdSourceConfig,
        private val banner: IronSourceBannerLayout
    ) : BannerListener {

        override fun onBannerAdClicked() {
            AdLogger.logInfo("Ad_Sdk", "[adKey:${adKey}] -- ISBannerLoader.onBannerAdClicked")
            callbackHolder.listener?.onAdClicked(adSrcConfig.adConfig, campaignInfo)
        }

        override fun onBannerAdLeftApplication() {
        }

        /**
         * Failure is reported with the request's reportTag, the SDK error code and message, and
         * the request extras.
         */
        override fun onBannerAdLoadFailed(error: IronSourceError) {
            listener.onEventReport(campaignInfo.id,error.errorCode,error.errorMessage,adSrcConfig.adConfig,campaignInfo.extras)
        }

        override fun onBannerAdLoaded() {
            AdLogger.logInfo("Ad_Sdk", "[adKey:${adKey}] -- ISBannerLoader.onBannerAdLoaded")
            campaignInfo.title = adId
            // The banner layout itself becomes the loaded result carried to the reporter.
            callbackHolder.value = banner
            listener.onReport(callbackHolder,adSrcConfig.adConfig,campaignInfo)
        }

        override fun onBannerAdScreenDismissed() {
            AdLogger.logInfo("Ad_Sdk", "[adKey:${adKey}] -- ISBannerLoader.onBannerAdScreenDismissed")
            callbackHolder.listener?.onAdClosed(adSrcConfig.adConfig, campaignInfo)
        }

        override fun onBannerAdScreenPresented() {
            AdLogger.logInfo("Ad_Sdk", "[adKey:${adKey}] -- ISBannerLoader.onBannerAdScreenPresented")
            callbackHolder.listener?.onAdShown(adSrcConfig.adConfig, campaignInfo)
        }
    }
}
