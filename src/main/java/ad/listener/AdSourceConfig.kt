package ad.listener

import ad.load.AdSession
import ad.model.AdConfig

/**
 * 广告源配置实体类。
 * 用于封装加载指定广告平台（如 AppLovin、AdMob 等）所需的所有参数，
 * 包括单次广告请求的参数（RequestParam）和广告位配置（AdConfig）。
 *
 * @param requestParam 本次广告请求参数，包含 Activity 引用
 * @param adConfig 广告位配置，包含广告位 key 与广告 ID
 */
class AdSourceConfig(
    val requestParam: AdSession,
    val adConfig: AdConfig
)
