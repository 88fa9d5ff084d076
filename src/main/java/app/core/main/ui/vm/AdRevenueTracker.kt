/*
 * Turns ad SDK callbacks into analytics events for ThinkingTracker, AppsFlyer and Firebase, and
 * only the shown, reward-verified and revenue-paid callbacks do anything. Revenue handling runs in
 * a fixed order. First a per-impression event goes to all three sinks. Then two running totals are
 * updated in UserPrefs: one is reported and cleared each time it reaches 0.01, and the other is
 * compared with remote LTV thresholds that each fire at most once per flag key. Reward
 * verifications keep their own counter in the same store.
 */
package app.core.main.ui.vm

import android.content.Context
import android.os.Bundle
import ad.load.AdStateListener
import ad.model.AdType
import ads.AdBean
import app.remoteconfig2.LtvConfig
import app.startup.RemoteConfigManager
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics
import logging.Logger
import userdata.UserPrefs
import thinking.tracking.ThinkingTracker

class AdRevenueTracker(private val context: Context) : AdStateListener {

    override fun onAdLoaded(adInfo: AdBean) {}

    /**
     * Sends a bare ad_impression, without parameters, to AppsFlyer and Firebase only.
     */
    override fun onAdShown(adInfo: AdBean) {
        AppsFlyerLib.getInstance().logEvent(context, "ad_impression", null)
        FirebaseAnalytics.getInstance(context).logEvent("ad_impression", null)
    }

    override fun onAdShowFailed(adInfo: AdBean) {}

    override fun onVideoFinished(adInfo: AdBean) {}

    override fun onRewardVerified(adInfo: AdBean) {
        adInfo.adData?.let { holder ->
            if (holder.adCtrlInfo.adType == AdType.REWARD) {
                // Only REWARD ads that have adData reach this point; it reads the stored count, 0
                // when absent, and pairs it with that count plus one.
                val pair = UserPrefs.store.get("key_today_reward_video_watch_count", 0).run {
                    Pair(this, this + 1)
                }
                UserPrefs.store
                    .put("key_today_reward_video_watch_count", pair.second)
                    .applyChanges()
                // Matches on the new count: 1 logs rewarded_finished, 5 to 12 log
                // rewarded_finished_N, and 2 to 4 or anything above 12 log nothing. Example: a
                // stored 4 becomes 5 and logs rewarded_finished_5.
                when (pair.second) {
                    1 -> AdSdkManager.logRewardGainEvent(context, "rewarded_finished")

                    5 -> AdSdkManager.logRewardGainEvent(context, "rewarded_finished_5")
                    6 -> AdSdkManager.logRewardGainEvent(context, "rewarded_finished_6")
                    7 -> AdSdkManager.logRewardGainEvent(context, "rewarded_finished_7")
                    8 -> AdSdkManager.logRewardGainEvent(context, "rewarded_finished_8")
                    9 -> AdSdkManager.logRewardGainEvent(context, "rewarded_finished_9")
                    10 -> AdSdkManager.logRewardGainEvent(context, "rewarded_finished_10")
                    11 -> AdSdkManager.logRewardGainEvent(context, "rewarded_finished_11")
                    12 -> AdSdkManager.logRewardGainEvent(context, "rewarded_finished_12")
                }
            }
        }
    }

    override fun onAdClicked(adInfo: AdBean) {}

    override fun onRevenuePaid(adInfo: AdBean) {

        val adHolder = adInfo.adData ?: return

        Logger.log(TAG, "onAdRevenue AdCtrlInfo ${adHolder.adCtrlInfo} codeBitId ${adHolder.adReturnInfo.description}")
        // Prefers the description, then the title, then an empty string; a null description with
        // title "A" gives "A".
        val codeBitId = (adHolder.adReturnInfo.title ?: "")
            .let { adHolder.adReturnInfo.description ?: it }
        // Defaults to 1 when the extras have no location; the cast below requires any stored value
        // to be an Int.
        val location = adInfo.extras["location"] ?: 1
        location as Int
        val adRevenue = adHolder.adReturnInfo.price
        // Revenue per thousand impressions: a price of 0.002 gives 2.0.
        val ecpm = adRevenue * 1000
        val adsenseId = adHolder.adCtrlInfo.adId!!



        // The same seven properties go to ThinkingTracker here, then to AppsFlyer as a map, then
        // to Firebase as a Bundle with location as an Int and revenue and eCPM as doubles.
        ThinkingTracker.createEvent("ad_impression_revenue")
            .addProperty("ad_source", ThinkingTracker.getAdSourceName(adHolder))
            .addProperty("ad_type", ThinkingTracker.getAdTypeName(adHolder))
            .addProperty("adsense_id", adsenseId)
            .addProperty("code_bit_id", codeBitId)
            .addProperty("ad_location", location)
            .addProperty("ad_revenue", adRevenue)
            .addProperty("ecpm", ecpm)
            .track()

        HashMap<String, Any>().apply {
            put("ad_source", ThinkingTracker.getAdSourceName(adHolder))
            put("ad_type", ThinkingTracker.getAdTypeName(adHolder))
            put("adsense_id", adsenseId)
            put("code_bit_id", codeBitId)
            put("ad_location", location)
            put("ad_revenue", adRevenue)
            put("ecpm", ecpm)
        }.run {
            AppsFlyerLib.getInstance().logEvent(context, "ad_impression_revenue", this)
        }

        Bundle().also {
            it.putString("ad_source", ThinkingTracker.getAdSourceName(adHolder))
            it.putString("ad_type", ThinkingTracker.getAdTypeName(adHolder))
            it.putString("adsense_id", adsenseId)
            it.putString("code_bit_id", codeBitId)
            it.putInt("ad_location", location)
            it.putDouble("ad_revenue", adRevenue)
            it.putDouble("ecpm", ecpm)
        }.also {
            FirebaseAnalytics.getInstance(context).logEvent("ad_impression_revenue", it)
        }

        // Negative revenue skips both running totals and every LTV check; zero still passes.
        if (adRevenue >= 0) {
            val config = RemoteConfigManager.getOrCreateConfig(3) as LtvConfig
            Logger.log(TAG, "配置信息 $config")
            val store = UserPrefs.store
            val queueAcCache = store["key_ad_ac3_value_count", 0.0].toDouble()
            val top50Acache = store["key_ad_ac2_value_count", 0.0].toDouble()
            Logger.log(
                TAG,
                "当前广告价值:$adRevenue ac2.5存储价值:$top50Acache ac3存储价格:$queueAcCache"
            )

            // The ac3 sum is reported and reset once it reaches 0.01; the ac2.5 sum keeps growing
            val current35Ac3CacheValue = queueAcCache + adRevenue
            val currentTop50Value = top50Acache + adRevenue
            Logger.log(
                TAG,
                "当前 ac2.5存储价值:$currentTop50Value 当前ac3存储价格:$current35Ac3CacheValue"
            )

            store.put("key_ad_ac2_value_count", currentTop50Value)

            // Example: a stored 0.006 plus 0.005 gives 0.011, which is sent as
            // total_ads_revenue_001 to all three sinks while the store resets to 0.0. A stored
            // 0.006 plus 0.003 gives 0.009, which is only saved.
            if (current35Ac3CacheValue >= 0.01) {
                Logger.log(
                    TAG,
                    "上传事件ac3: total_ads_revenue_001 并清空累积价值"
                )
                store.put("key_ad_ac3_value_count", 0.0)
                ThinkingTracker.createEvent("total_ads_revenue_001")
                    .addProperty("total_ads_revenue_001", current35Ac3CacheValue)
                    .track()

                HashMap<String, Any>().also {
                    it["total_ads_revenue_001"] = current35Ac3CacheValue
                }.also {
                    AppsFlyerLib.getInstance()
                        .logEvent(context, "total_ads_revenue_001", it)
                }

                Bundle().also {
                    it.putDouble("total_ads_revenue_001", current35Ac3CacheValue)
                }.also {
                    FirebaseAnalytics.getInstance(context).logEvent("total_ads_revenue_001", it)
                }

            } else {
                store.put("key_ad_ac3_value_count", current35Ac3CacheValue)
            }

            // Each threshold is checked on its own against the growing total, so a single
            // impression can fire several events.
            reportLtvEvent(context, config.top50LtvDaily, currentTop50Value, "key_ad_event_top_ltv_daily_50", "top50_ltv_daily");
            reportLtvEvent(context, config.top40LtvDaily, currentTop50Value, "key_ad_event_top_ltv_daily_40", "top40_ltv_daily");
            reportLtvEvent(context, config.top30LtvDaily, currentTop50Value, "key_ad_event_top_ltv_daily_30", "top30_ltv_daily");
            reportLtvEvent(context, config.top20LtvDaily, currentTop50Value, "key_ad_event_top_ltv_daily_20", "top20_ltv_daily");
            reportLtvEvent(context, config.top10LtvDaily, currentTop50Value, "key_ad_event_top_ltv_daily_10", "top10_ltv_daily");
            // Commits the puts made through store in this block.
            store.applyChanges()
        }
    }

    /**
     * Fires ltvEvent to all three sinks the first time the total reaches a positive threshold,
     * then sets the boolean under key so later calls skip it; a threshold of 0 or less never
     * fires. Example: threshold 0.05, total 0.06 and an unset flag send the event, and a later
     * total of 0.08 sends nothing. This method does not call applyChanges itself.
     */
    fun reportLtvEvent(
        context: Context,
        ltvValue: Double,
        currentTop50Value: Double,
        key: String,
        ltvEvent: String
    ) {
        Logger.log(
            TAG,
            "ab价值:$ltvValue 事件类型$ltvEvent 是否已经上传${UserPrefs.store.get(key, false)}"
        )
        if (ltvValue > 0 && currentTop50Value >= ltvValue && !UserPrefs.store.get(key, false)) {
            Logger.log(TAG, "上传事件:${ltvEvent}")
            ThinkingTracker.createEvent(ltvEvent).track()
            AppsFlyerLib.getInstance().logEvent(context, ltvEvent, null)
            FirebaseAnalytics.getInstance(context).logEvent(ltvEvent, null)
            UserPrefs.store.put(key, true)
        }
    }

    override fun onAdClosed(adInfo: AdBean) {}

    companion object {
        private const val TAG = "UyvNFU"
    }
}
