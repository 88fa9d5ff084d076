/*
 * Thin static wrappers: log writes at debug level, info at info level and logw at warning level.
 * isDebug tests FLAG_DEBUGGABLE in the ApplicationInfo reached through AppContextHolder.app.
 */
package logging

import android.content.pm.ApplicationInfo
import android.util.Log
import app.context.AppContextHolder

/**
 * The app's one logger over android.util.Log; every tag and message goes through as given.
 */
object Logger {

    @JvmStatic
    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    @JvmStatic
    fun logw(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    /**
     * True when the installed app is a debuggable build.
     */
    @JvmStatic
    fun isDebug(): Boolean =
        (AppContextHolder.app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
}
