/*
 * Every report method returns at once unless isReady holds, that is, unless the client's config
 * version is above zero. Otherwise it fills an EventBuilder with an operation code, uses the ad
 * key as both tab id and position, and takes the entrance and related-object slots from typeCode
 * and sourceCode, then calls send. send joins ten fields in a fixed order with "||" and passes the
 * string to StatisticsSender. Any field a report leaves unset is sent as an empty slot.
 */
package ad.report

import ad.load.AdSdk
import ad.model.AdSource
import ad.model.AdType
import statistics.StatisticsSender

/**
 * 统一上报广告事件
 */
object AdReporter {

    /* ═══ 上报事件 ═══ */

    fun reportAdShow(adKey: String, statisticObj: String, type: AdType, adSource: AdSource) {
        // send reads the config version again for the first payload slot, so this check keeps a
        // version of zero or below out of every payload.
        if (!isReady) return
        EventBuilder()
            .setOperationCode("a000")
            .setStatisticsObject(statisticObj)
            .setTabId(adKey)
            .setPosition(adKey)
            .setEntrance(typeCode(type))
            .setRelatedObject(sourceCode(adSource))
            .send()
    }

    /**
     * The request event sets no statistics object, so that slot stays empty.
     */
    fun reportAdRequest(adKey: String, type: AdType, adSource: AdSource) {
        if (!isReady) return
        EventBuilder()
            .setOperationCode("ad_requst")
            .setTabId(adKey)
            .setPosition(adKey)
            .setEntrance(typeCode(type))
            .setRelatedObject(sourceCode(adSource))
            .send()
    }

    /**
     * Same fields as reportAdRequest plus adId, which fills the ninth payload slot.
     */
    fun reportAdRequestRetry(adKey: String, type: AdType, adSource: AdSource, adId: String) {
        if (!isReady) return
        EventBuilder()
            .setOperationCode("ad_requst_re")
            .setAdId(adId)
            .setTabId(adKey)
            .setPosition(adKey)
            .setEntrance(typeCode(type))
            .setRelatedObject(sourceCode(adSource))
            .send()
    }
    

    /**
     * Unlike the other reports, entrance is passed through as given instead of coming from
     * typeCode, tab id stays empty, and the eCPM string lands in remark, the last slot.
     */
    fun reportAdRevenue(adKey: String, statisticObj: String, ecpm: String, adSource: AdSource, entrance: String) {
        if (!isReady) return
        EventBuilder()
            .setOperationCode("adv_revenue")
            .setStatisticsObject(statisticObj)
            .setRelatedObject(sourceCode(adSource))
            .setPosition(adKey)
            .setEntrance(entrance)
            .setRemark(ecpm)
            .send()
    }

    /**
     * Carries the same fields as reportAdShow and differs only in the operation code.
     */
    fun reportAdFill(adKey: String, statisticObj: String, type: AdType, adSource: AdSource) {
        if (!isReady) return
        EventBuilder()
            .setOperationCode("f000")
            .setStatisticsObject(statisticObj)
            .setTabId(adKey)
            .setPosition(adKey)
            .setEntrance(typeCode(type))
            .setRelatedObject(sourceCode(adSource))
            .send()
    }

    /* ═══ 辅助映射 ═══ */

    fun typeCode(type: AdType): String = when (type) {
        // For example, BANNER puts "1" in the entrance slot.
        AdType.BANNER -> "1"
        AdType.INTERSTITIAL -> "2"
        AdType.REWARD -> "4"
        AdType.NATIVE_MANUAL -> "3"
        // Both native variants share "3", so the payload cannot tell them apart.
        AdType.NATIVE_TEMPLATE -> "3"
        // Any AdType not listed above falls to "0".
        AdType.SPLASH -> "8"
        else -> "0"
    }

    fun sourceCode(adSource: AdSource): String = when (adSource) {
        // A source not listed here yields an empty string, which leaves the related-object slot
        // empty.
        AdSource.ADMOB -> "512"
        AdSource.FACEBOOK -> "511"
        AdSource.APPLOVIN -> "50"
        AdSource.IRON_SOURCE -> "37"
        AdSource.MINTEGRAL -> "518"
        else -> ""
    }

    /**
     * Until the client reports a version above zero, every report method drops its event without
     * queuing it.
     */
    val isReady: Boolean
        get() = AdSdk.clientCallback.getConfigVersion() > 0

    /* ═══ 链式构建器 ═══ */


    class EventBuilder {
        /**
         * Fields default to empty strings, so an unset field becomes an empty slot between
         * separators, never "null".
         */
        @JvmField var operationCode = ""
        @JvmField var statisticsObject = ""
        @JvmField var tabId = ""
        @JvmField var relatedObject = ""
        @JvmField var position = ""
        @JvmField var entrance = ""
        @JvmField var adId = ""
        @JvmField var remark = ""

        /**
         * Each setter returns the same builder through apply so calls chain. Setting a field twice
         * keeps the last value.
         */
        fun setOperationCode(v: String) = apply { operationCode = v }
        fun setStatisticsObject(v: String) = apply { statisticsObject = v }
        fun setTabId(v: String) = apply { tabId = v }
        fun setRelatedObject(v: String) = apply { relatedObject = v }
        fun setPosition(v: String) = apply { position = v }
        fun setEntrance(v: String) = apply { entrance = v }
        fun setAdId(v: String) = apply { adId = v }
        fun setRemark(v: String) = apply { remark = v }

        fun send() {
            val uid = AdSdk.clientCallback.getConfigVersion()
            // Slot order is: version, statistics object, operation code, constant "1", entrance,
            // tab id, position, related object, ad id, remark. For example, reportAdRequest with
            // key "k", BANNER, ADMOB and version 3 gives "3||||ad_requst||1||1||k||k||512||||".
            val payload = StringBuffer()
                .append(uid).append("||")
                .append(statisticsObject).append("||")
                .append(operationCode).append("||")
                .append("1").append("||")
                .append(entrance).append("||")
                .append(tabId).append("||")
                .append(position).append("||")
                .append(relatedObject).append("||")
                .append(adId).append("||")
                .append(remark)
            // The version goes both into the first payload slot and as its own argument.
            StatisticsSender.getInstance(AdSdk.context).report(105, uid, payload.toString())
        }
    }
}
