/*
 * Application lifecycle callbacks forwarded per process; AppDelegateFactory picks the
 * implementation by comparing the process name with the package name.
 */
package delegate

import android.content.Context
import android.content.res.Configuration

/**
 * What MainApplication hands on to the per-process application (StepApplication in the main
 * process, ProcessApplication elsewhere).
 */
interface AppDelegate {
    fun attachBaseContext(base: Context)

    fun onCreate()

    fun onConfigurationChanged(newConfig: Configuration)
}
