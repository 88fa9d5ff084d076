/*
 * Process-wide switch that records whether the network SDKs were started. init() resets it,
 * initWith stores the Application, and init(context) starts the SDKs in order and only then sets
 * the flag, so isInitialized turns true only after all four calls return.
 */
package network

import android.app.Application
import android.content.Context
import app.config2.RemoteConfigManager
import app.core.main.ui.vm.AdSdkManager
import thinking.tracking.ThinkingTracker
import tracking.SourceTracker

/**
 * Starts the SDKs that talk to the network, in the order their callers need, and tells whether
 * that has happened (the splash skips hot-boot ads until it has).
 */
object NetworkInitializer {

    /**
     * Volatile, so a read on any thread sees the latest write without locking.
     */
    @Volatile
    private var initialized = false

    private var app: Application? = null

    /** Every process starts with nothing set up. */
    fun init() {
        initialized = false
    }

    fun initWith(app: Application) {
        this.app = app
    }

    /**
     * Main process only (StepApplication.initSdks), after AdvertisingIdProvider.init:
     * ThinkingData first (it reads the device id and drains the statistics queue), then the
     * install-source SDK (it reads ThinkingData's distinct id), then the ad SDKs, and last the
     * remote config, which fetches once the install source is known.
     */
    fun init(context: Context) {
        ThinkingTracker.init(context)
        SourceTracker.initSdk(context)
        AdSdkManager.init(context)
        RemoteConfigManager.getInstance().initConfig()
        initialized = true
    }

    fun isInitialized(): Boolean = initialized
}
