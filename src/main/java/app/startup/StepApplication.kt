/*
 * Starts the app's process-level work. On create it initialises shared SDKs, reads the Play
 * install referrer when a feature flag is on, registers activity callbacks for the splash view and
 * reports an app start event. The referrer listener stores whether the referrer contains
 * friendshare. Once the setup answer arrives, it sends that flag as a user property. The same
 * feature flag decides both the referrer read and the start event's from value.
 */
package app.startup

import android.app.Application
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import app.ads.entry.DailyRefreshReceiver
import app.analytics.StatisticsReporter
import app.base.AdvertisingIdProvider
import app.base.ProxyApplication
import config.FeatureFlags
import logging.Logger
import network.NetworkInitializer
import core.ui.screen.home.tab.mine.fragment.SplashView
import userdata.UserPrefs
import app.task.StepTaskReceiver
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse
import com.android.installreferrer.api.InstallReferrerStateListener
import org.json.JSONObject
import thinking.tracking.ThinkingTracker

class StepApplication(processName: String, application: Application) :
    ProxyApplication(processName, application) {

    companion object {
        /**
         * Kept in the companion so this start-up order can be run with any context: ad id, then
         * network, then the first step task, then the daily refresh receiver.
         */
        fun initSdks(context: Context) {
            AdvertisingIdProvider.init(context)

            NetworkInitializer.init(context)

            StepTaskReceiver.obtain().triggerFirstTask()
            DailyRefreshReceiver.init(context)
        }
    }

    private class InstallReferrerListener(
        private val client: InstallReferrerClient
    ) : InstallReferrerStateListener {

        override fun onInstallReferrerSetupFinished(responseCode: Int) {
            when (responseCode) {
                InstallReferrerResponse.OK -> {
                    val response = client.installReferrer
                    val referrer = response.installReferrer
                    // Any referrer containing friendshare stores true, and every other OK answer
                    // stores false, so the stored flag follows the latest successful read.
                    if (referrer.contains("friendshare")) {
                        UserPrefs.store
                            .put("key_is_app_from_share", true)
                            .applyChanges()
                    } else {
                        UserPrefs.store
                            .put("key_is_app_from_share", false)
                            .applyChanges()
                    }
                }
                InstallReferrerResponse.SERVICE_UNAVAILABLE ->
                    Logger.log("SAtAWWUKcznApp", ".InstallReferrerResponse.SERVICE_UNAVAILABLE ")

                InstallReferrerResponse.FEATURE_NOT_SUPPORTED ->
                    Logger.log("SAtAWWUKcznApp", "InstallReferrerResponse.FEATURE_NOT_SUPPORTED")
            }
            // Closed for every response code, once the referrer is read.
            client.endConnection()

            // Read back after the when, so for a non-OK code this is whatever an earlier run
            // stored, or false when nothing was stored.
            val isFromShare =
                UserPrefs.store.get("key_is_app_from_share", false)
            val properties = JSONObject().apply {
                put("user_source_tag", if (isFromShare) 1 else 0)
            }
            ThinkingTracker.userSetOnce(properties)
        }

        override fun onInstallReferrerServiceDisconnected() {
            Logger.log("SAtAWWUKcznApp", "onInstallReferrerServiceDisconnected")
            // Reconnects with the same listener, so the setup callback runs again once the service
            // is back.
            client.startConnection(this)
        }
    }

    private fun trackInstallReferrer() {
        if (FeatureFlags.isEnabled()) {
            val client = InstallReferrerClient.newBuilder(this).build()
            client.startConnection(InstallReferrerListener(client))
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate() {
        super.onCreate()

        initSdks(applicationContext)

        trackInstallReferrer()

        SplashView.registerActivityCallbacks(mBaseApp)

        StatisticsReporter.report(
            eventName = "app_start",
            from = if (FeatureFlags.isEnabled()) "1" else "2"
        )
    }

}
