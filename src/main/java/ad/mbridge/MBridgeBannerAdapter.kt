/*
 * Loads an MBridge SDK banner through the AdLoader contract. load reads the activity, ids and
 * banner size from the AdSourceConfig, builds an MBBannerView and starts loading. The banner
 * listener reports asynchronously: success hands the view and ids to AdReportListener.onReport,
 * and failure sends an error event. Later impression, click and close callbacks go to the
 * request's own listener stored on AdLoadedData. All of these callbacks share one CampaignInfo.
 */
package ad.mbridge

import ad.listener.AdLoader
import ad.listener.AdReportListener
import ad.listener.AdSourceConfig
import ad.load.AdLogger
import ad.mintegral.AdLoadedData
import ad.model.CampaignInfo
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds

class MBridgeBannerAdapter : AdLoader {

    override fun load(adSrcCfg: AdSourceConfig, listener: AdReportListener) {
        checkAdSourceConfig(adSrcCfg)

        // Each !! throws NullPointerException if the activity reference is unset or already
        // cleared, or if the config, ad id or unit id is null.
        val activity = adSrcCfg.requestParam.activityRef!!.get()!!
        val config = adSrcCfg.adConfig!!
        val adId = config.adId!!
        val adUnitId = config.unitId!!
        val adKey = adSrcCfg.requestParam.adKey

        // These objects are created once per load and captured by the listener, so every callback
        // fills and reports the same instances.
        val adLoadedData = AdLoadedData()
        adLoadedData.listener = adSrcCfg.requestParam.listener
        val info = CampaignInfo()
        info.id = adSrcCfg.requestParam.reportTag
        info.extras = adSrcCfg.requestParam.extras

        val bannerView = MBBannerView(activity)
        val adSize = adSrcCfg.requestParam.adSize
        // If adSize or its bannerSize is missing, the load ends with event -10004 before init or
        // load is reached.
        val size = adSize?.bannerSize ?: run {
            listener.onEventReport(info.id, -10004, "必须设置bannerSize", adSrcCfg.adConfig, info.extras)
            return
        }
        bannerView.init(size, adId, adUnitId)
        bannerView.setAllowShowCloseBtn(adSize.allowShowCloseBtn)
        // A refresh time of zero or below leaves the SDK's own refresh behaviour unchanged.
        if (adSize.refreshTime > 0) {
            bannerView.setRefreshTime(adSize.refreshTime)
        }
        bannerView.setBannerAdListener(object : BannerAdListener {
            override fun onLoadSuccessed(ids: MBridgeIds) {
                //广告加载成功
                AdLogger.logInfo("Ad_Sdk", "[adKey:" + adKey + "] -- MBBannerLoader" + ".onLoadSuccessed")
                info.title = ids.placementId
                adLoadedData.value = bannerView
                adLoadedData.ids = ids
                listener.onReport(adLoadedData, config, info)
            }

            override fun onLoadFailed(ids: MBridgeIds, errorMsg: String) {
                AdLogger.logInfo("Ad_Sdk", "[adKey:" + adKey + "] -- MBBannerLoader" + ".onLoadFailed")
                // A load failure reports the same -10004 code as a missing size, but carries the
                // SDK's own message.
                listener.onEventReport(info.id, -10004, errorMsg, adSrcCfg.adConfig, info.extras)
                bannerView?.release()
            }

            override fun onLogImpression(ids: MBridgeIds) {
                //广告展示中
                AdLogger.logInfo("Ad_Sdk", "[adKey:" + adKey + "] -- MBBannerLoader" + ".onLogImpression")
                // Shown, clicked and closed events go to the request listener rather than
                // AdReportListener; the safe call does nothing when no listener was supplied.
                adLoadedData.listener?.onAdShown(config, info)
            }

            override fun onClick(ids: MBridgeIds) {
                //广告被点击
                AdLogger.logInfo("Ad_Sdk", "[adKey:" + adKey + "] -- MBBannerLoader" + ".onClick")
                adLoadedData.listener?.onAdClicked(config, info)
            }

            override fun onLeaveApp(ids: MBridgeIds) {
                //离开应用
            }

            override fun showFullScreen(ids: MBridgeIds) {
                //显示全屏广告
            }

            override fun closeFullScreen(ids: MBridgeIds) {
                //关闭全屏广告
            }

            override fun onCloseBanner(ids: MBridgeIds) {
                //广告被关闭
                AdLogger.logInfo("Ad_Sdk", "[adKey:" + adKey + "] -- MBBannerLoader" + ".onCloseBanner")
                adLoadedData.listener?.onAdClosed(config, info)
            }
        })
        // load is called last, so the listener is already registered before any callback can fire.
        bannerView.load()
    }
}
