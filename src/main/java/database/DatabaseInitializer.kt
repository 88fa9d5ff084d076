/*
 * Forces creation of AppDatabase's shared instance by calling getInstance once during start-up.
 */
package database

import android.app.Application
import msd.hplh.ab.rgj.hwp.AppDatabase

/**
 * Opens the app's Room database once at start, so later callers reuse the same instance.
 */
object DatabaseInitializer {

    fun init(app: Application) {
        AppDatabase.getInstance()
    }
}
