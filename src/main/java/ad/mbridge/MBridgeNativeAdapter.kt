/*
 * Loads an MBridge SDK native advanced ad through the AdLoader contract. The requested width,
 * height and optional element style are applied to an MBNativeAdvancedHandler, which is then
 * loaded. The handler's listener sends success, with the handler and ids, to
 * AdReportListener.onReport and sends failure as an error event. Impression, click and close
 * callbacks are forwarded to the request listener kept on AdLoadedData. All of these callbacks
 * share one CampaignInfo carrying the report tag and extras.
 */
package ad.mbridge

import ad.listener.AdLoader
import ad.listener.AdReportListener
import ad.listener.AdSourceConfig
import ad.load.AdLogger
import ad.mintegral.AdLoadedData
import ad.model.CampaignInfo
import com.mbridge.msdk.out.MBNativeAdvancedHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.NativeAdvancedAdListener

class MBridgeNativeAdapter : AdLoader {

    override fun load(adSrcCfg: AdSourceConfig, listener: AdReportListener) {
        checkAdSourceConfig(adSrcCfg)

        // Each !! throws NullPointerException if the activity reference is unset or cleared, or if
        // the config, ad id or unit id is null.
        val activity = adSrcCfg.requestParam.activityRef!!.get()!!
        val config = adSrcCfg.adConfig!!
        val adId = config.adId!!
        val adUnitId = config.unitId!!
        val adKey = adSrcCfg.requestParam.adKey
        // adLoadedData and info are built once and captured by the listener, so every later
        // callback reports these same objects.
        val adLoadedData = AdLoadedData()
        adLoadedData.listener = adSrcCfg.requestParam.listener
        val info = CampaignInfo()
        info.id = adSrcCfg.requestParam.reportTag
        info.extras = adSrcCfg.requestParam.extras

        // A missing size is reported as event -10004 and load returns without creating a handler.
        val adSize = adSrcCfg.requestParam.adSize ?: let {
            listener.onEventReport(info.id, -10004, "必须设置nativeView尺寸", adSrcCfg.adConfig, info.extras)
            return
        }
        // Both dimensions must be positive; a size such as 320 by 0 is rejected with the same
        // -10004 event.
        if (adSize.width <= 0 || adSize.height <= 0) {
            listener.onEventReport(info.id, -10004, "必须设置nativeView尺寸", adSrcCfg.adConfig, info.extras)
            return
        }
        val nativeView = MBNativeAdvancedHandler(activity, adId, adUnitId)
        nativeView.setNativeViewSize(adSize.width, adSize.height)
        // The element style is applied only when one is set; otherwise the handler keeps its
        // defaults.
        adSize.viewElementStyle?.also {
            nativeView.setViewElementStyle(adSize.viewElementStyle)
        }
        nativeView.setAdListener(object : NativeAdvancedAdListener {
            override fun onLoadSuccessed(ids: MBridgeIds) {
                //广告加载成功
                AdLogger.logInfo("Ad_Sdk", "[adKey:" + adKey + "] -- MBNativeAdvancedLoader" + ".onLoadSuccessed")
                info.title = ids.placementId
                adLoadedData.value = nativeView
                adLoadedData.ids = ids
                listener.onReport(adLoadedData, config, info)
            }

            override fun onLoadFailed(ids: MBridgeIds, errorMsg: String) {
                AdLogger.logInfo("Ad_Sdk", "[adKey:" + adKey + "] -- MBNativeAdvancedLoader" + ".onLoadFailed")
                // A failure reports the SDK's message under the same -10004 code used for size
                // errors, then releases the handler.
                listener.onEventReport(info.id, -10004, errorMsg, adSrcCfg.adConfig, info.extras)
                nativeView.release()
            }

            override fun onLogImpression(ids: MBridgeIds) {
                //广告展示中
                AdLogger.logInfo("Ad_Sdk", "[adKey:" + adKey + "] -- MBNativeAdvancedLoader" + ".onLogImpression")
                // These events skip AdReportListener and reach only the request listener, if one
                // was set.
                adLoadedData.listener?.onAdShown(config, info)
            }

            override fun onClick(ids: MBridgeIds) {
                //广告被点击
                AdLogger.logInfo("Ad_Sdk", "[adKey:" + adKey + "] -- MBNativeAdvancedLoader" + ".onClick")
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

            override fun onClose(ids: MBridgeIds) {
                //广告被关闭
                AdLogger.logInfo("Ad_Sdk", "[adKey:" + adKey + "] -- MBNativeAdvancedLoader" + ".onClose")
                adLoadedData.listener?.onAdClosed(config, info)
            }
        })
        nativeView.load()
    }
}
