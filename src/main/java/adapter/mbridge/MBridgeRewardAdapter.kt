/*
 * Builds an MBRewardVideoHandler, attaches one listener that covers both load and show, and then
 * starts the load. On load success it fills an AdLoadedData with the handler and ids and passes
 * that to onReport; on load failure it reports -10004 through onEventReport. Show-time callbacks
 * go to the request's own AdEventListener held in AdLoadedData, so they carry the same
 * CampaignInfo that the load report used.
 */
package adapter.mbridge

import ad.listener.AdLoader
import ad.listener.AdReportListener
import ad.listener.AdSourceConfig
import ad.load.AdLogger
import ad.mintegral.AdLoadedData
import ad.model.CampaignInfo
import com.mbridge.msdk.out.MBRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener

/**
 * Loads an MBridge rewarded video and reports the handler, which the holder shows, or an error
 * through the AdReportListener.
 */
class MBridgeRewardAdapter : AdLoader {

    override fun load(adSrcCfg: AdSourceConfig, listener: AdReportListener) {
        // Must run first: it rejects a missing activity or adId with AdException before the !!
        // reads below.
        checkAdSourceConfig(adSrcCfg)

        val activity = adSrcCfg.requestParam.activityRef.get()!!
        val config = adSrcCfg.adConfig!!
        val adId = config.adId!!
        // unitId is not covered by the pre-check, so a null unitId throws NullPointerException
        // here.
        val adUnitId = config.unitId!!
        val adKey = adSrcCfg.requestParam.adKey

        val adLoadedData = AdLoadedData()
        adLoadedData.listener = adSrcCfg.requestParam.listener
        val info = CampaignInfo()
        // info.id becomes ad_scene in the reports; when reportTag is null, adKey is used there
        // instead.
        info.id = adSrcCfg.requestParam.reportTag
        info.extras = adSrcCfg.requestParam.extras

        val handler = MBRewardVideoHandler(activity, adId, adUnitId)
        handler.setRewardVideoListener(object : RewardVideoListener {
            override fun onVideoLoadSuccess(ids: MBridgeIds) {
                AdLogger.logInfo("Ad_Sdk", "[adKey:$adKey] -- MBRewardLoader.onVideoLoadSuccess")
                // title is set only on success, so it is in place before onReport and before any
                // show event.
                info.title = ids.placementId
                adLoadedData.value = handler
                adLoadedData.ids = ids
                listener.onReport(adLoadedData, config, info)
            }

            override fun onVideoLoadFail(ids: MBridgeIds, errorMsg: String) {
                AdLogger.logInfo("Ad_Sdk", "[adKey:$adKey] -- MBRewardLoader.onVideoLoadFail")
                // A failure carries the campaign info's id as the scene and its extras, with the
                // SDK's message.
                listener.onEventReport(info.id, -10004, errorMsg, config, info.extras)
            }

            override fun onAdShow(ids: MBridgeIds) {
                adLoadedData.listener?.onAdShown(config, info)
            }

            override fun onShowFail(ids: MBridgeIds, errorMsg: String) {
                adLoadedData.listener?.onAdShowFailed(config)
            }

            override fun onVideoAdClicked(ids: MBridgeIds) {
                adLoadedData.listener?.onAdClicked(config, info)
            }

            override fun onVideoComplete(ids: MBridgeIds) {
                adLoadedData.listener?.onVideoFinished(config, info)
            }

            // The reward, when earned, is reported before the close.
            override fun onAdClose(ids: MBridgeIds, rewardInfo: RewardInfo) {
                if (rewardInfo.isCompleteView) {
                    adLoadedData.listener?.onRewardVerified(true, config)
                }
                adLoadedData.listener?.onAdClosed(config, info)
            }
        })
        handler.load()
    }
}
