/*
 * Holds a single shared wrapper around Firebase Remote Config. initConfig sets an eight-hour
 * minimum fetch interval and registers with SourceTracker, so each delivered source record starts
 * a fetch-and-activate. Before each fetch, the user_from analytics property is set. Results are
 * passed to registered ConfigListeners, and a failed fetch is reported and retried after five
 * seconds. Listeners added after a successful fetch receive the config immediately.
 */
package app.config2

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import app.analytics.StatisticsReporter
import core.SourceListener
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import logging.Logger
import source.SourceRecord
import userdata.UserPrefs
import tracking.SourceTracker
import app.ui.runDelayed

class RemoteConfigManager {

    companion object {
        @get:JvmName("sharedInstance")
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            RemoteConfigManager()
        }

        @JvmStatic
        fun getInstance(): RemoteConfigManager = instance
    }

    private val firebaseAnalytics: FirebaseAnalytics = Firebase.analytics
    private val remoteConfig: FirebaseRemoteConfig = Firebase.remoteConfig
    private val listeners = ArrayList<ConfigListener>()
    /**
     * Set to true on the first successful fetch and never reset, even if a later fetch fails.
     */
    private var fetched = false

    fun getRemoteConfig(): FirebaseRemoteConfig {
        return remoteConfig
    }

    fun isFetched(): Boolean {
        return fetched
    }

    fun addListener(listener: ConfigListener) {
        // Duplicate registrations are ignored. A listener added after a fetch is called right
        // away, so it does not miss a result that arrived before it registered.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
            if (fetched) {
                listener.onConfigInfo(remoteConfig)
            }
        }
    }

    fun removeListener(listener: ConfigListener) {
        listeners.remove(listener)
    }

    /**
     * The complete listener also runs when the task fails. A failed fetch therefore reaches this
     * else branch and onFetchFailed, so listeners get onConfigFetchFailed and a retry is also
     * scheduled.
     */
    private fun onFetchComplete(it: Task<*>) {
        if (it.isSuccessful) {
            Logger.log("RemoteConfig", "remoteConfig fetchAndActivate successful")
            fetched = true
            // A success reports "1" under the same event name that onFetchFailed uses with "2".
            StatisticsReporter.report("1", "ab_config_get")
            if (Logger.isDebug()) {
                val keys = remoteConfig.getAll()
                keys.entries.forEach { (key, value) ->
                    Logger.log("RemoteConfig", "key=$key, value=${value.asString()}")
                }
            }

            listeners.forEach { listener ->
                listener.onConfigInfo(remoteConfig)
            }
        } else {
            Logger.log("RemoteConfig", "remoteConfig fetchAndActivate fail")
            for (l in listeners) {
                l.onConfigFetchFailed()
            }
        }
    }

    private fun onFetchFailed(it: Exception) {
        Logger.logw("RemoteConfig", "remoteConfig fetchAndActivate fail")
        it.printStackTrace()
        StatisticsReporter.report("2", "ab_config_get")
        // Retry the fetch after a delay
        runDelayed(5000L) {
            Logger.logw("RemoteConfig", "remoteConfig fetchAndActivate retry")
            fetchData()
        }
    }

    private fun fetchData() {
        Logger.info("RemoteConfig", "start fetchData")
        reportUserFrom()
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener {
                onFetchComplete(it)
            }
            .addOnFailureListener {
                onFetchFailed(it)
            }
    }

    fun initConfig() {
        val builder = FirebaseRemoteConfigSettings.Builder().let {
            // 28800 seconds is eight hours. Within that window Firebase serves cached values
            // instead of contacting the server.
            it.setMinimumFetchIntervalInSeconds(28800L)
            it.build()
        }
        remoteConfig.setConfigSettingsAsync(builder)
        // No fetch starts here. One starts only when SourceTracker delivers a source record. A
        // source error is only reported, and no fetch follows it.
        SourceTracker.registerCallback(object : SourceListener {
            override fun onSourceError(errorMessage: String) {
                StatisticsReporter.report("2", "buyuser_judge_request", err = errorMessage)
            }

            override fun onSourceBean(bean: SourceRecord) {
                fetchData()
            }

        })
    }

    private fun reportUserFrom() {
        // The share flag takes precedence. Otherwise the source code is stored as its string form.
        if (UserPrefs.store.get("key_is_app_from_share", false)) {
            firebaseAnalytics.setUserProperty("user_from", "share")
        } else {
            firebaseAnalytics.setUserProperty("user_from", SourceTracker.getSourceCode().toString())
        }
    }

    interface ConfigListener {

        fun onConfigInfo(config: FirebaseRemoteConfig)

        fun onConfigFetchFailed()

    }

}
