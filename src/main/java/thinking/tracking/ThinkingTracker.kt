/*
 * Wraps ThinkingAnalyticsSDK behind one gate. init proceeds only when hasValidConfig is true, and
 * that method caches the first result of isInitEnabled, so a stored flag changed later in the
 * process is not seen. init builds the shared instance, turns on auto-tracking, and on the first
 * run identifies the device and sends a first-install event. It then marks itself initialized and
 * calls StatisticsReporter.fire. Every tracking helper goes through sdkInstance with a safe call,
 * so events sent before init are dropped silently.
 */
package thinking.tracking

import ad.model.AdSource
import ad.model.AdType
import android.content.Context
import android.os.Build
import app.ads.unity2.AdHolder as AppAd
import app.analytics.StatisticsReporter
import app.base.AdvertisingIdProvider
import cn.thinkingdata.android.TDConfig
import cn.thinkingdata.android.TDFirstEvent
import cn.thinkingdata.android.ThinkingAnalyticsSDK
import logging.Logger
import util.ProcessNameUtils
import userdata.UserPrefs
import org.json.JSONObject
import step.counter.smart.walk.android.R
import java.util.Locale

/**
 * ThinkingData 数据追踪工具类
 */
object ThinkingTracker {

    /**
     * Stays null until init gets past the config check, and every tracking helper skips its call
     * while it is null.
     */
    @JvmField
    var sdkInstance: ThinkingAnalyticsSDK? = null
    /**
     * Set to true only at the end of init, after the first-run block has finished.
     */
    @JvmField
    var initialized = false
    /**
     * Null means the config has not been checked yet. After that, the first answer from
     * hasValidConfig stays for the life of the object.
     */
    @JvmField
    var cachedConfigValid: Boolean? = null

    /**
     * 检查是否启用数数 SDK
     */
    fun isInitEnabled(context: Context): Boolean {
        // When the key is absent this defaults to false, so the SDK stays off unless true has been
        // stored.
        val needInit = UserPrefs.store.get("key_need_init_ta_sdk", false)
        if (!needInit) return false

        val appId = context.resources.getString(R.string.ta_app_id)
        val serverUrl = context.resources.getString(R.string.ta_url)
        // Both the app id and the server URL resources must be non-empty.
        return appId.isNotEmpty() && serverUrl.isNotEmpty()
    }

    /**
     * 获取数数 distinct ID
     */
    fun getDistinctId(): String? = sdkInstance?.distinctId

    /**
     * 初始化 ThinkingData SDK
     */
    fun init(context: Context) {
        // This uses the cached answer, so a config that was invalid the first time keeps init a
        // no-op on later calls too.
        if (!hasValidConfig(context)) {
            Logger.log("QSoBA", "appId或serverUrl为空，不初始化数数SDK")
            return
        }

        Logger.log("QSoBA", "初始化数数SDK")

        val appId = context.resources.getString(R.string.ta_app_id)
        val serverUrl = context.resources.getString(R.string.ta_url)
        val taConfig = TDConfig.getInstance(context, appId, serverUrl)
        taConfig.setMode(TDConfig.ModeEnum.NORMAL)
        ThinkingAnalyticsSDK.enableTrackLog(true)

        sdkInstance = ThinkingAnalyticsSDK.sharedInstance(taConfig)
        val autoTrackEvents = arrayListOf(
            ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL,
            ThinkingAnalyticsSDK.AutoTrackEventType.APP_START,
            ThinkingAnalyticsSDK.AutoTrackEventType.APP_END
        )
        // Auto-tracking covers install, start and end events only.
        sdkInstance!!.enableAutoTrack(autoTrackEvents)

        // 首次安装上报
        val isFirstEvent = UserPrefs.store.get("key_is_first_track_event", true)
        // The flag defaults to true, so the first init on fresh storage takes this branch.
        if (isFirstEvent) {
            // The flag is cleared before the events are sent, so the branch does not run again
            // even if a later step in it fails.
            UserPrefs.store.put("key_is_first_track_event", false).applyChanges()

            // The device id becomes the distinct id before the first event, so new_device and the
            // channel property attach to it.
            sdkInstance!!.identify(AdvertisingIdProvider.getDeviceId(context))
            val deviceProps = JSONObject()
            deviceProps.put("device_id", AdvertisingIdProvider.getDeviceId(context))
            val phoneBrand = Build.MANUFACTURER.lowercase(Locale.getDefault())
            deviceProps.put("phone_brand", phoneBrand)
            val newDeviceEvent = TDFirstEvent("new_device", deviceProps)
            sdkInstance!!.track(newDeviceEvent)

            // Through user_setOnce, the channel is written only if the user does not already have
            // one.
            sdkInstance!!.user_setOnce(JSONObject().apply {
                put("channel", ProcessNameUtils.getChannel(context))
            })
        }

        initialized = true

        // fire runs only after initialized is true, so anything it checks through isInitialized
        // sees the SDK as ready.
        StatisticsReporter.fire()
    }

    /**
     * 检查 SDK 是否已初始化
     */
    val isInitialized: Boolean get() = initialized

    /**
     * 检查是否有有效配置
     */
    fun hasValidConfig(context: Context): Boolean {
        if (cachedConfigValid == null) {
            cachedConfigValid = isInitEnabled(context)
        }
        return cachedConfigValid!!
    }

    /**
     * 创建事件构建器
     */
    fun createEvent(event: String): PropertyEvent = PropertyEvent(event)

    /**
     * 事件属性构建器
     */
    class PropertyEvent(val eventName: String) {
        // Stays null until the first addProperty, so an event with no properties is tracked with
        // null.
        var properties: JSONObject? = null

        fun addProperty(key: String, value: Any): PropertyEvent {
            if (properties == null) properties = JSONObject()
            // JSONObject.put replaces any earlier value under the same key.
            properties!!.put(key, value)
            return this
        }

        fun track() {
            trackEvent(eventName, properties)
        }
    }

    /**
     * 上报事件
     */
    fun trackEvent(event: String, properties: JSONObject?) {
        sdkInstance?.track(event, properties)
    }

    /**
     * 设置用户属性
     */
    fun userSet(obj: JSONObject) {
        sdkInstance?.user_set(obj)
    }

    /**
     * Unlike userSet, this leaves properties that are already set unchanged.
     */
    fun userSetOnce(obj: JSONObject) {
        sdkInstance?.user_setOnce(obj)
    }

    /**
     * 获取广告来源名称
     */
    fun getAdSourceName(adData: AppAd): String {
        // Only ADMOB and APPLOVIN have names, and every other source gives an empty string.
        return when (adData.adCtrlInfo.adSource) {
            AdSource.ADMOB -> "admob"
            AdSource.APPLOVIN -> "applovin"
            else -> ""
        }
    }

    /**
     * 获取广告类型名称
     */
    fun getAdTypeName(adData: AppAd): String {
        return when (adData.adCtrlInfo.adType) {
            // BANNER and any other unlisted type give an empty string.
            AdType.REWARD -> "激励视频"
            AdType.INTERSTITIAL -> "插屏"
            AdType.NATIVE_MANUAL -> "信息流"
            AdType.NATIVE_TEMPLATE -> "模板信息流"
            AdType.SPLASH -> "开屏"
            else -> ""
        }
    }
}
