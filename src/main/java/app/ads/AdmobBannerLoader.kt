/*
 * Loads a standard-size AdMob banner for one AdLoader request and turns the AdView's callbacks
 * into report events. load reads the activity, ad unit id and report fields from the
 * AdSourceConfig, builds one CampaignInfo used by every callback, and starts the request. Load
 * outcomes go to the AdReportListener passed in. A success hands over an AdMobResultBean holding
 * the view, and a failure sends the SDK error code and message. Later lifecycle and revenue events
 * go to the listener stored on the result bean instead.
 */
package app.ads

import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import ad.listener.AdReportListener
import ad.listener.AdSourceConfig
import ad.listener.AdLoader
import ad.load.AdLogger
import ad.model.CampaignInfo
import ad.admob.AdMobResultBean

class AdmobBannerLoader : AdLoader {

    override fun load(adSrcCfg: AdSourceConfig, listener: AdReportListener) {
        checkAdSourceConfig(adSrcCfg)
        val requestParam = adSrcCfg.requestParam
        // Throws a NullPointerException if the activity reference is unset or its activity has
        // already been collected, so no view is created in that case.
        val activity = requestParam.activityRef!!.get()!!
        val adConfig = adSrcCfg.adConfig!!
        val adId = adConfig.adId!!
        val adKey = requestParam.adKey
        val adSize = AdSize.BANNER
        val adView = AdView(activity)
        adView.adSize = adSize
        adView.adUnitId = adId
        val adRequest = AdRequest.Builder().build()
        // The bean carries the request's listener, so the view-level callbacks below reach whoever
        // asked for the ad, while load outcomes go to the listener parameter.
        val resultBean = AdMobResultBean()
        resultBean.listener = requestParam.listener
        // One CampaignInfo is shared by all callbacks of this view; reportPaidEvent writes its
        // price, so later events carry the last paid value.
        val adReturnInfo = CampaignInfo().apply {
            title = adId
            id = requestParam.reportTag
            extras = requestParam.extras
        }
        // Callbacks go to resultBean.listener, which may still be null. Mapping used: a click
        // is sent as onAdClicked, an impression as onAdShown, a detach as onAdClosed, and a paid
        // event as onRevenuePaid.
        adView.adListener = object : AdListener() {
            override fun onAdClicked() {
                AdLogger.logInfo("Ad_Sdk", "[adKey:$adKey] -- AdmobBannerLoader.onAdClicked")
                resultBean.listener?.onAdClicked(adSrcCfg.adConfig, adReturnInfo)
            }

            override fun onAdClosed() {
                AdLogger.logInfo("Ad_Sdk", "[adKey:$adKey] -- AdmobBannerLoader.onAdClosed")
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                AdLogger.logInfo("Ad_Sdk", "[adKey:$adKey] -- AdmobBannerLoader.onAdFailedToLoad")
                listener.onEventReport(adReturnInfo.id, error.code, error.message, adSrcCfg.adConfig, adReturnInfo.extras)
            }

            override fun onAdImpression() {
                AdLogger.logInfo("Ad_Sdk", "[adKey:$adKey] -- AdmobBannerLoader.onAdImpression")
                resultBean.listener?.onAdShown(adSrcCfg.adConfig, adReturnInfo)
            }

            override fun onAdLoaded() {
                AdLogger.logInfo("Ad_Sdk", "[adKey:$adKey] -- AdmobBannerLoader.onAdLoaded")
                // The view is stored before onReport so the receiver already finds it in the bean.
                resultBean.value = adView
                listener.onReport(resultBean, adSrcCfg.adConfig, adReturnInfo)
            }

            override fun onAdOpened() {
                AdLogger.logInfo("Ad_Sdk", "[adKey:$adKey] -- AdmobBannerLoader.onAdOpened")
            }
        }

        adView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
            }

            // Detaching from the window is reported as onAdClosed.
            override fun onViewDetachedFromWindow(v: View) {
                resultBean.listener?.onAdClosed(adSrcCfg.adConfig, adReturnInfo)
            }
        })
        adView.onPaidEventListener = OnPaidEventListener { adValue: AdValue ->
            reportPaidEvent(adKey, adReturnInfo, resultBean, adSrcCfg, adValue)
        }
        adView.loadAd(adRequest)
    }

    private fun reportPaidEvent(
        adKey: String,
        adReturnInfo: CampaignInfo,
        resultBean: AdMobResultBean,
        adSrcCfg: AdSourceConfig,
        adValue: AdValue
    ) {
        AdLogger.logInfo("Ad_Sdk", "[adKey:$adKey] -- AdmobBannerLoader.onPaidEvent, revenue: ${adValue.valueMicros}, revenuePrecision: ${adValue.precisionType}")
        // AdValue reports micros, so for example 2500 micros becomes 0.0025 currency units; the
        // price is stored on the shared CampaignInfo before the revenue callback.
        adReturnInfo.price = adValue.valueMicros / 1000000.0
        resultBean.listener?.onRevenuePaid(adSrcCfg.adConfig, adReturnInfo)
    }
}
