/*
 * Sends debug, error and info logcat output only while one shared flag is on, off by default.
 */
package ad.load

import android.util.Log

object AdLogger {
    /**
     * Exposed to Java callers as a static field.
     */
    @JvmField
    var debugEnabled = false

    fun setDebugEnabled(enabled: Boolean) {
        this.debugEnabled = enabled
    }

    fun logDebug(tag: String, content: String) {
        if (debugEnabled) android.util.Log.d(tag, content)
    }

    fun logError(tag: String, content: String) {
        if (debugEnabled) Log.e(tag, content)
    }

    fun logInfo(tag: String, content: String) {
        if (debugEnabled) Log.i(tag, content)
    }

}
