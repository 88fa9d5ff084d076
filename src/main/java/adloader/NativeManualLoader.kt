/*
 * Loads one AppLovin MAX native ad into a view built from the request's nativeBinder and reports
 * its lifecycle back to the ad framework. load validates the request, builds a MaxNativeAdLoader
 * with a NativeManualListener and a revenue callback, then starts the load. Load success and
 * failure go to the AdReportListener passed to load, while click and revenue events go to the
 * adEventListener held in AdResult. One CampaignInfo instance is shared by both callbacks, so the
 * title set on load and the price set on revenue land in the same object. The companion adCache is
 * shared by every NativeManualLoader and keeps the latest MaxAd per ad unit.
 */
package adloader

import ad.error.AdException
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

class NativeManualLoader : AdLoader {

    /**
     * Holds the per-request state captured in load and turns MaxNativeAdLoader callbacks into
     * framework reports; loader is kept so an older cached ad can be destroyed.
     */
    class NativeManualListener(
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
                "[adKey:${adKey}] -- AppLovinNativeManualLoader.onNativeAdClicked"
            )
            adResult.adEventListener?.onAdClicked(adSrcCfg.adConfig, campaignInfo)

        }

        override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
            AdLogger.logInfo(
                "Ad_Sdk",
                "[adKey:${adKey}] -- AppLovinNativeManualLoader.onNativeAdLoadFailed"
            )
            // Load failures go to the AdReportListener, not adEventListener; a null error message
            // is replaced with fixed text.
            listener.onEventReport(
                campaignInfo.id,
                error.code,
                error.message ?: "unknown error.",
                adSrcCfg.adConfig,
                campaignInfo.extras
            )

        }

        override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {
            AdLogger.logInfo(
                "Ad_Sdk",
                "[adKey:${adKey}] -- AppLovinNativeManualLoader.onNativeAdLoaded"
            )
            // Only one loaded ad is kept per ad unit; the previous one is destroyed.
            adCache[adId]?.let {
                loader.destroy(it)
            }
            // adCache lives in the companion object, so this replaces the entry seen by every
            // loader instance using the same adId.
            adCache[adId] = ad
            campaignInfo.title = ad.networkPlacement
            adResult.run {
                // value is nullable here because nativeAdView is; both fields are filled before
                // onReport reads adResult.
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
            loader: NativeManualLoader,
            adResult: AdResult,
            adSrcCfg: AdSourceConfig,
            ad: MaxAd,
        ) {
            AdLogger.logInfo(
                "Ad_Sdk",
                "[adKey:${adKey}] -- AppLovinNativeManualLoader.onAdRevenuePaid, adPlacement: ${ad.placement}, " +
                        "revenue: ${ad.revenue}, revenuePrecision: ${ad.revenuePrecision}"
            )
            // Runs on every revenue callback, before adReturnInfo is changed.
            ad.logAdImpression()
            adReturnInfo.price = ad.revenue
            // price and description are set before onRevenuePaid, so the listener reads this ad's
            // revenue.
            adReturnInfo.description = loader.resolvePlacement(ad)
            adResult.adEventListener?.onRevenuePaid(adSrcCfg.adConfig, adReturnInfo)
        }
    }

    override fun load(adSrcCfg: AdSourceConfig, listener: AdReportListener) {
        checkAdSourceConfig(adSrcCfg)
        // A missing nativeBinder ends the request at once with AdException code -10003, before any
        // loader is created.
        val nativeBinder = adSrcCfg.requestParam.nativeAdOptions?.nativeBinder ?: run {
            throw AdException(
                -10003,
                "[adKey:${adSrcCfg.adConfig!!.adKey}] -- 传入的nativeBinder为空",
                adSrcCfg.adConfig
            )
        }
        // The !! asserts throw NullPointerException if the request has no activity reference or
        // the activity is already gone.
        val activity = adSrcCfg.requestParam.activityRef!!.get()!!

        val adId = adSrcCfg.adConfig!!.adId!!
        val adKey = adSrcCfg.requestParam.adKey
        val adResult = AdResult().apply { adEventListener = adSrcCfg.requestParam.listener }
        val campaignInfo = CampaignInfo().apply {
            id = adSrcCfg.requestParam.reportTag
            extras = adSrcCfg.requestParam.extras
        }
        val loader = MaxNativeAdLoader(adId, activity)
        loader.setNativeAdListener(
            NativeManualListener(
                adKey, adId, campaignInfo, listener, adResult,
                adSrcCfg, loader
            )
        )
        loader.setRevenueListener { ad ->
            onRevenuePaid(
                adKey, campaignInfo, this@NativeManualLoader, adResult, adSrcCfg, ad
            )
        }
        loader.loadAd(MaxNativeAdView(nativeBinder, activity))
    }
}
