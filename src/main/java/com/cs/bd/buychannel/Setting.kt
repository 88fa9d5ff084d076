/*
 * Decides whether a newly reported install source may replace the cached one; when it may, it
 * saves the source through the session and sends a buy-tracking upload. setBuyChannel branches on
 * the incoming SourceType and checks SourceCacheHelper for the cached source. USER_BUY yields to a
 * cached APK buy or Facebook source. WITH_COUNT replaces only an organic or empty cache, ORGANIC
 * replaces only an empty one, and APK_BUY always replaces it. Each path either hands the callback
 * to saveSource or calls onComplete directly. upload45 reads the fun_id pref and
 * SourceTrack.get.context, so SourceTrack.preInit and init are expected to have run first.
 */
package com.cs.bd.buychannel

import app.tracking.SourceCacheHelper
import core.InitCallback
import core.ServiceLocator
import source.SourceCategory
import source.SourceType
import upload.BuyTracker
import util.Logger

class Setting {

    companion object {
        /**
         * The instance is created on first access; SYNCHRONIZED makes concurrent first callers
         * share one object.
         */
        val get: Setting by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { Setting() }
    }

    /**
     * Passed straight through to saveSource; setBuyChannel never branches on it.
     */
    enum class ChannelSource {
        FROM_GA, FROM_APPSFLYER, UNKNOWN
    }

    fun setBuyChannel(buyChannel: String?,
                      channel: ChannelSource,
                      userType: SourceType?,
                      category: SourceCategory?,
                      campaignName: String?,
                      adsetName: String?,
                      adId: String?,
                      keyWord: String?,
                      isNew: Boolean,
                      param45: BuyParams,
                      callback: InitCallback?) {

        // A missing type or category is treated like an undefined channel: nothing is saved or
        // uploaded, and only the callback completes.
        if (userType == null || category == null) { //完全与未定义的渠道一样
            callback?.onComplete()
            return
        }
        when (userType) {
            SourceType.USER_BUY -> { // 正常买量
                // A cached APK buy or Facebook source wins over any later USER_BUY, so the cache
                // is kept whatever the new category is.
                if (SourceCacheHelper.hasCachedApkBuy() || SourceCacheHelper.hasCachedFbSource()) {//已缓存APK买量或者是facebook广告买量，则不覆盖
                    callback?.onComplete()
                    return
                } else if (isFbAdTw(category) || SourceCacheHelper.hasCachedWithCount() || SourceCacheHelper.hasCachedOrganic() || SourceCacheHelper.isSourceCacheEmpty()) {//是fb或者adwords类型，或者原来源为组合量、自然量或为空
                    //更新缓存
                    ServiceLocator.holder.session().saveSource(buyChannel, channel, userType, category, keyWord, campaignName, adsetName, adId, isNew, callback)
                    //上传数据
                    upload45(param45)
                    // Reached for a Facebook or AdWords category, or when the cache is WITH_COUNT,
                    // organic or empty; for example, USER_BUY with ADWORDS_AUTO over a cached
                    // organic source is saved and uploaded. Here the callback goes to saveSource
                    // and is not completed directly.
                    Logger.info("source_track", "[BuyChannelSetting::setBuyChannel] setBuyChannel　success,userType:$userType")
                    return
                } else {//不是fb或者adwords类型，且原来的来源不为组合量或者投放类和为空，则不覆盖
                    //不更新缓存
                    callback?.onComplete()
                    return
                }
            }
            SourceType.WITH_COUNT -> {
                /**
                 * 组合量
                 */
                //原渠道为投放类且非空，忽略
                if (SourceCacheHelper.hasCachedOrganic() || SourceCacheHelper.isSourceCacheEmpty()) {
                    //更新缓存
                    ServiceLocator.holder.session().saveSource(buyChannel, channel, userType, category, keyWord, campaignName, adsetName, adId, isNew, callback)
                    //上传数据
                    upload45(param45)
                    // The names are written as extra prefs only for the not-organic category, and
                    // only when both are non-null.
                    if (category == SourceCategory.WITH_COUNT_NOT_ORGANIC && campaignName != null && adsetName != null) {
                        checkOrganic(campaignName, adsetName)
                    }
                } else {
                    //不更新缓存
                    callback?.onComplete()
                }
            }
            SourceType.ORGANIC -> {
                //原来为空才设置
                if (SourceCacheHelper.isSourceCacheEmpty()) {
                    //更新缓存
                    ServiceLocator.holder.session().saveSource(buyChannel, channel, userType, category, keyWord, campaignName, adsetName, adId, isNew, callback)
                    //上传数据
                    upload45(param45)
                    // Unlike WITH_COUNT, organic stores the names for any category, still
                    // requiring both to be non-null.
                    if (campaignName != null && adsetName != null) {
                        checkOrganic(campaignName, adsetName)
                    }
                    Logger.info("source_track", "[BuyChannelSetting::setBuyChannel] setBuyChannel　success,userType:$userType")
                } else {
                    //不更新缓存
                    callback?.onComplete()
                }
            }
            SourceType.APK_BUY -> {
                // Saves with no SourceCacheHelper check, so an APK buy replaces any earlier
                // source; the upload below is skipped when campaignName is null or empty.
                ServiceLocator.holder.session().saveSource(buyChannel, channel, userType, category, keyWord, campaignName, adsetName, adId, isNew, callback)
                //上传数据
                if (param45.campaignName?.isNotEmpty() == true) {
                    upload45(param45)
                }
                Logger.info("source_track", "[Setting::setBuyChannel] setBuyChannel　success,userType:$userType")
            }
        }
    }

    /**
     * Writes its first argument under the prefs key "campaign" and its second under "campaignId",
     * each in its own apply; both callers pass the campaign name first and the adset name second.
     */
    private fun checkOrganic(adSetName: String, adId: String) {
        ServiceLocator.holder.session().prefs().edit().putString("campaign", adSetName).apply()
        ServiceLocator.holder.session().prefs().edit().putString("campaignId", adId).apply()
    }

    //45号广告点上传协议
    private fun upload45(params: BuyParams) {
        // fun_id is written by SourceTrack.init, and 0 is sent if init has not run.
        // SourceTrack.get.context is lateinit, so it throws UninitializedPropertyAccessException
        // if preInit has not set it.
        val funID = ServiceLocator.holder.session().prefs().getInt("fun_id", 0)
        BuyTracker.trackBuy(SourceTrack.get.context, funID, params.campaignName, params.adSetName, params.adName, params.keyword, params.sourceType, params.referrerChannel)
    }

    /**
     * 是否是facebook或者Adwords类型
     */
    private fun isFbAdTw(cat: SourceCategory): Boolean {
        // A cached Facebook source makes this false for every category; on the USER_BUY path that
        // case has already returned, so only the category test matters there.
        if (SourceCacheHelper.hasCachedFbSource())
            return false
        if (cat == SourceCategory.FB_AUTO || cat == SourceCategory.FB_NOT_AUTO || cat == SourceCategory.ADWORDS_AUTO || cat == SourceCategory.ADWORDS_NOT_AUTO) {
            return true
        }
        return false
    }

    /**
     * Holds the values that upload45 forwards to BuyTracker.trackBuy; the mutable fields start as
     * null.
     */
    class BuyParams {
        var campaignName: String? = null
        var adSetName: String? = null
        var adName: String? = null
        var keyword: String? = null
        var referrerChannel: String? = null
        /**
         * Fixed at "-1" and read-only, so every upload sends that source type.
         */
        val sourceType: String? = "-1"
    }
}
