package ad.listener

import ad.model.AdConfig
import ad.model.CampaignInfo

interface AdReportListener {
    // 加载广告上报
    fun onReport(result: Any, adConfig: AdConfig, campaignInfo: CampaignInfo)

    /**
     * 事件上报
     *
     * @param reportAction 广告事件名
     * @param code 广告事件code: 事件结果
     * @param message 错误信息
     * @param adConfig 广告配置
     * @param data 具体数据
     */
    fun onEventReport(reportAction: String?, code: Int, message: String?, adConfig: AdConfig, data: HashMap<String, String>?)

    /**
     * 自定义事件上报
     *
     * @param reportAction 广告事件名
     * @param adConfig 广告配置
     * @param extras 具体数据
     */
    fun onCustomEvent(reportAction: String?, adConfig: AdConfig, extras: HashMap<String, String>?)
}
