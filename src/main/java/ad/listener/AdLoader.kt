/*
 * Contract for every ad network loader. load starts a request and reports the outcome through the
 * AdReportListener, while the default methods give a shared pre-check and MAX placement mapping.
 * Loaders call checkAdSourceConfig first in load, as the MBridge loaders do, so their later !!
 * reads of the activity and adId have already passed a null check.
 */
package ad.listener

import ad.error.AdException
import com.applovin.mediation.MaxAd

interface AdLoader {
    /**
     * Implementations may throw AdException instead of reporting through the listener, as the
     * -10003 checks below do.
     */
    @Throws(AdException::class)
    fun load(config: AdSourceConfig, listener: AdReportListener)

    fun checkAdSourceConfig(adSrcCfg: AdSourceConfig) {
        // A null adConfig throws NullPointerException here, before the AdException -10003 checks.
        val adConfig = adSrcCfg.adConfig!!
        // A missing reference and a cleared one are rejected the same way.
        if (adSrcCfg.requestParam.activityRef?.get() == null) {
            throw AdException(-10003, "[adKey:${adConfig.adKey}] -- 传入的Activity为空", adConfig)
        }
        if (adConfig.adId == null) {
            throw AdException(-10003, "[adKey:${adConfig.adKey}] -- 传入的广告ID为空", adConfig)
        }
    }

    // The Unity loaders override applyConfig and call it as their pre-check.
    fun applyConfig(adSrcCfg: AdSourceConfig) = checkAdSourceConfig(adSrcCfg)

    // 以 inter_ 开头的 placement 改用广告单元 ID
    fun resolvePlacement(ad: MaxAd): String? {
        if (ad.networkPlacement != null) {
            val networkPlacement: String = ad.networkPlacement
            // Only placements starting with "inter_" are swapped for the ad unit ID. All other
            // placements pass through unchanged.
            if (networkPlacement.startsWith("inter_")) {
                return ad.adUnitId
            }
        }
        return ad.networkPlacement
    }
}
