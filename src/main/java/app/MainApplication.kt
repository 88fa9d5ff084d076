/*
 * Application entry point that, in attachBaseContext, picks an AppDelegate for the current process
 * name and then forwards base-context attachment, configuration changes and creation to it.
 * onCreate runs the shared initializers first, in a fixed order, and calls the delegate last.
 */
package app

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import app.context.AppContextHolder
import config.FeatureFlags
import cutout.CutoutHelper
import database.DatabaseInitializer
import delegate.AppDelegate
import network.NetworkInitializer
import thinking.tracking.AppDelegateFactory
import tracking.SourceTracker
import util.ProcessNameUtils

class MainApplication : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        val processName = ProcessNameUtils.getCurProcessName(this)
        appImpl = AppDelegateFactory.createAppDelegate(this, processName)
        appImpl.attachBaseContext(base)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        appImpl.onConfigurationChanged(newConfig)
    }

    override fun onCreate() {
        super.onCreate()
        AppContextHolder.init(this)
        NetworkInitializer.init()
        DatabaseInitializer.init(this)
        CutoutHelper.setup(this)
        FeatureFlags.setup()
        NetworkInitializer.initWith(this)
        SourceTracker.preInit(this)
        appImpl.onCreate()
    }

    /**
     * Assigned in attachBaseContext, which the platform calls before onCreate and
     * onConfigurationChanged, so those reads find it already set.
     */
    lateinit var appImpl: AppDelegate
}
