/*
 * Follows the same pattern as the reward loader, but for MBSplashHandler. One listener handles
 * both load and show; success hands the handler and ids to onReport, and failure reports -10004
 * through onEventReport. The handler is built without an activity, yet checkAdSourceConfig still
 * requires a live one.
 */
package adapter.mbridge

import ad.listener.AdLoader
import ad.listener.AdReportListener
import ad.listener.AdSourceConfig
import ad.load.AdLogger
import ad.mintegral.AdLoadedData
import ad.model.CampaignInfo
import com.mbridge.msdk.out.MBSplashHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.SplashListener

/**
 * Loads an MBridge splash ad and reports the handler, which the holder shows in a container, or an
 * error through the AdReportListener.
 */
class MBridgeSplashAdapter : AdLoader {

    override fun load(adSrcCfg: AdSourceConfig, listener: AdReportListener) {
        checkAdSourceConfig(adSrcCfg)

        val config = adSrcCfg.adConfig!!
        val adId = config.adId!!
        // unitId is read with !! and is not part of the pre-check.
        val adUnitId = config.unitId!!
        val adKey = adSrcCfg.requestParam.adKey

        val adLoadedData = AdLoadedData()
        adLoadedData.listener = adSrcCfg.requestParam.listener
        val info = CampaignInfo()
        info.id = adSrcCfg.requestParam.reportTag
        info.extras = adSrcCfg.requestParam.extras

        // The handler is created before load and is itself the reported value, so the same
        // instance that loaded is the one later shown.
        val handler = MBSplashHandler(adId, adUnitId)
        handler.setSplashListener(object : SplashListener {
            override fun onLoadSuccessed(ids: MBridgeIds) {
                AdLogger.logInfo("Ad_Sdk", "[adKey:$adKey] -- MBSplashLoader.onLoadSuccessed")
                info.title = ids.placementId
                adLoadedData.value = handler
                adLoadedData.ids = ids
                listener.onReport(adLoadedData, config, info)
            }

            override fun onLoadFailed(ids: MBridgeIds, errorMsg: String) {
                AdLogger.logInfo("Ad_Sdk", "[adKey:$adKey] -- MBSplashLoader.onLoadFailed")
                // A failure uses the reportTag scene and the request extras, as the reward loader
                // does.
                listener.onEventReport(info.id, -10004, errorMsg, config, info.extras)
            }

            override fun onShowSuccessed(ids: MBridgeIds) {
                adLoadedData.listener?.onAdShown(config, info)
            }

            override fun onShowFailed(ids: MBridgeIds, errorMsg: String) {
                adLoadedData.listener?.onAdShowFailed(config)
            }

            override fun onAdClicked(ids: MBridgeIds) {
                adLoadedData.listener?.onAdClicked(config, info)
            }

            // Dismiss is the only close signal here: there is no reward or video-finish step,
            // unlike the reward loader's onAdClose.
            override fun onDismiss(ids: MBridgeIds) {
                adLoadedData.listener?.onAdClosed(config, info)
            }
        })
        handler.load()
    }
}
