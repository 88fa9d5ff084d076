/*
 * Keeps one config parser per numeric type, feeds the parsers of types 0 to 3 from each Firebase
 * Remote Config update, and then tells registered listeners that config is ready. It registers
 * itself with the remote config center when the object is first used. Each update runs
 * applyRemoteConfig, sets configLoaded and calls every listener. A listener added after the first
 * update is called at once instead of waiting for the next one.
 */
package app.startup

import app.config2.RemoteConfigManager as RemoteConfigCenter
import app.context.AppContextHolder
import app.remoteconfig2.ConfigParser
import app.remoteconfig2.ConfigParserFactory
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.json.JSONObject
import step.counter.smart.walk.android.R
import thinking.tracking.ThinkingTracker

/**
 * RemoteConfig 管理器。
 *
 * 负责监听 RemoteConfig 更新事件，解析配置并通知已注册的监听器。
 */
object RemoteConfigManager : RemoteConfigCenter.ConfigListener {


    fun interface OnConfigRetrievedListener {
        fun onConfigRetrieved()
    }

    // ----------------------------------------------------------------
    // 内部状态
    // ----------------------------------------------------------------

    /** 解析结果缓存。 */
    private val cache = HashMap<Int, ConfigParser>()

    /** 是否已成功加载过远程配置。 */
    private var configLoaded = false

    /** 已注册的监听器。 */
    private val listeners = ArrayList<OnConfigRetrievedListener>()

    /** 根据类型获取解析器实例（带缓存）。 */
    @JvmStatic
    fun getOrCreateConfig(type: Int): ConfigParser {
        val config = cache[type]
        if (config != null) return config

        // The factory's result is asserted non-null, so a type it cannot build throws here instead
        // of being cached.
        return ConfigParserFactory.instance.createParser(type)!!.also {
            cache[type] = it
        }
    }

    /**
     * 添加配置监听器。
     *
     * 如果配置已加载完成，会立即回调通知。
     */
    @JvmStatic
    fun addListener(listener: OnConfigRetrievedListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
        // 如果配置已加载，立即通知
        if (configLoaded) {
            listener.onConfigRetrieved()
        }
    }

    @JvmStatic
    fun removeListener(listener: OnConfigRetrievedListener) {
        listeners.remove(listener)
    }

    // ----------------------------------------------------------------
    // 配置加载与分发
    // ----------------------------------------------------------------

    /**
     * 解析并分发所有远程配置。
     *
     * @param config Firebase RemoteConfig
     */
    fun applyRemoteConfig(config: FirebaseRemoteConfig) {
        getOrCreateConfig(0).load(config)
        getOrCreateConfig(1).load(config)
        getOrCreateConfig(2).load(config)
        getOrCreateConfig(3).load(config)

        val openAd = config.getString(
            AppContextHolder.appContext.getString(R.string.ad_buyvolume_start_open)
        )
        // An empty or "{}" value skips the parse. Otherwise the ab_test field is set as a user
        // property, or an empty string when that field is absent.
        if (openAd.isNotEmpty() && openAd != "{}") {
            val jsonObj = JSONObject(openAd)
            ThinkingTracker.userSet(JSONObject().apply {
                put("open_ad_config_identifier", jsonObj.optString("ab_test"))
            })
        }
    }

    /**
     * 响应远程配置更新事件。
     */
    override fun onConfigInfo(remoteConfig: FirebaseRemoteConfig) {
        applyRemoteConfig(remoteConfig)

        configLoaded = true

        // 通知所有监听器配置已更新
        listeners.forEach { it.onConfigRetrieved() }
    }

    /**
     * A failed fetch leaves configLoaded and the cached parsers as they were, and no listener is
     * called.
     */
    override fun onConfigFetchFailed() {}

    init {
        // 注册到远程配置中心以接收配置更新
        RemoteConfigCenter.getInstance().addListener(this)
    }

}
