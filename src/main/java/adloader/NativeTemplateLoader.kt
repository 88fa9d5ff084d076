/*
 * Loads an AppLovin MAX native ad without supplying a view, so the view reported comes from the
 * SDK callback, and relays the outcome to the ad framework. load builds a MaxNativeAdLoader per
 * call, attaches a NativeTemplateListener and a revenue callback, then calls loadAd with no
 * arguments. The AdReportListener given to load receives load success or failure, while click and
 * revenue events go to adEventListener inside AdResult. Both callbacks write into one shared
 * CampaignInfo, and the companion adCache, shared across all instances, keeps only the newest
 * MaxAd per ad unit id.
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
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView

class NativeTemplateLoader : AdLoader {

    class NativeTemplateListener(
        private val adKey: String,
        private val adId: String,
        private val campaignInfo: CampaignInfo,
        private val listener: AdReportListener,
        private val adResult: AdResult,
        private val adSrcCfg: AdSourceConfig,
        private val loader: MaxNativeAdLoader,
    ) : MaxNativeAdListener() {
        override fun onNativeAdClicked(ad: MaxAd) {
            AdLogger.logInfo(
                "Ad_Sdk",
                "[adKey:${adKey}] -- AppLovinNativeTemplateLoader.onNativeAdClicked"
            )
            adResult.adEventListener?.onAdClicked(adSrcCfg.adConfig, campaignInfo)

        }

        /**
         * Unlike the manual loader, both parameters are nullable here, so a missing error falls
         * back to code -10000 and a fixed message.
         */
        override fun onNativeAdLoadFailed(adUnitId: String?, error: MaxError?) {
            AdLogger.logInfo(
                "Ad_Sdk",
                "[adKey:${adKey}] -- AppLovinNativeTemplateLoader.onNativeAdLoadFailed"
            )
            listener.onEventReport(
                campaignInfo.id,
                error?.code ?: -10000,
                error?.message ?: "unknown error.",
                adSrcCfg.adConfig,
                campaignInfo.extras
            )
        }

        override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {
            AdLogger.logInfo(
                "Ad_Sdk",
                "[adKey:${adKey}] -- AppLovinNativeTemplateLoader.onNativeAdLoaded"
            )
            // Only one loaded ad is kept per ad unit; the previous one is destroyed.
            adCache[adId]?.let {
                loader.destroy(it)
            }
            // Stored in the companion map, so it is visible to, and may later be destroyed by, any
            // NativeTemplateLoader request for the same adId.
            adCache[adId] = ad
            // title and adResult are set before onReport. value may be null because
            // nativeAdView is nullable.
            campaignInfo.title = ad.networkPlacement
            adResult.run {
                value = nativeAdView
                maxAd = ad
            }
            listener.onReport(adResult, adSrcCfg.adConfig, campaignInfo)
        }
    }

    companion object {
        private val adCache = hashMapOf<String, MaxAd>()

        private fun onRevenuePaid(
            adKey: String,
            adReturnInfo: CampaignInfo,
            loader: NativeTemplateLoader,
            adResult: AdResult,
            adSrcCfg: AdSourceConfig,
            ad: MaxAd,
        ) {
            AdLogger.logInfo(
                "Ad_Sdk",
                "[adKey:${adKey}] -- AppLovinNativeTemplateLoader.onAdRevenuePaid, adPlacement: ${ad.placement}, " +
                        "revenue: ${ad.revenue}, revenuePrecision: ${ad.revenuePrecision}"
            )
            // Called on every revenue callback before adReturnInfo is updated.
            ad.logAdImpression()
            // price and description are set before onRevenuePaid reads adReturnInfo.
            adReturnInfo.price = ad.revenue
            adReturnInfo.description = loader.resolvePlacement(ad)
            adResult.adEventListener?.onRevenuePaid(adSrcCfg.adConfig, adReturnInfo)
        }

    }

    override fun load(adSrcCfg: AdSourceConfig, listener: AdReportListener) {
        checkAdSourceConfig(adSrcCfg)
        // Throws NullPointerException via !! when the activity reference is absent or already
        // cleared; no nativeBinder is required on this path.
        val activity = adSrcCfg.requestParam.activityRef!!.get()!!

        val adId = adSrcCfg.adConfig!!.adId!!
        val adKey = adSrcCfg.requestParam.adKey
        val adResult = AdResult().apply { adEventListener = adSrcCfg.requestParam.listener }
        val campaignInfo = CampaignInfo().apply {
            id = adSrcCfg.requestParam.reportTag
            extras = adSrcCfg.requestParam.extras
        }
        // A new loader is made per load call; the listener keeps it so a later successful load can
        // destroy the previous cached ad.
        val loader = MaxNativeAdLoader(adId, activity)
        loader.setNativeAdListener(
            NativeTemplateListener(
                adKey, adId, campaignInfo, listener, adResult,
                adSrcCfg, loader
            )
        )
        loader.setRevenueListener { ad ->
            onRevenuePaid(
                adKey, campaignInfo, this@NativeTemplateLoader, adResult, adSrcCfg, ad
            )
        }
        // No MaxNativeAdView is passed, unlike the manual loader, so the view delivered to
        // onNativeAdLoaded is whatever the SDK supplies, possibly null.
        loader.loadAd()
    }
}
