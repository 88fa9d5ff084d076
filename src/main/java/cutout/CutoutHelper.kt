/*
 * Holds the Application passed to setup and reads display facts through it. setup must run before
 * saveCutoutHeight or getScreenWidth, because the lateinit field otherwise throws
 * UninitializedPropertyAccessException.
 */
package cutout

import android.app.Application
import android.content.Context

/**
 * Screen facts for layouts: the display width, the status-bar height, and the display-cutout
 * height that BaseActivity saves on notched screens (kept in prefs across starts).
 */
object CutoutHelper {

    private const val PREFS_NAME = "cutout_pref"
    private const val KEY_CUTOUT_HEIGHT = "key_cutout_height"

    private lateinit var app: Application

    fun setup(app: Application) {
        this.app = app
    }

    fun saveCutoutHeight(height: Int) {
        app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_CUTOUT_HEIGHT, height).apply()
    }

    fun getScreenWidth(): Int = app.resources.displayMetrics.widthPixels

    /**
     * Reads the platform's status_bar_height dimension through the given context, and returns 0
     * when that resource id is not found.
     */
    fun getStatusBarHeight(context: Context): Int {
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
    }
}
