/*
 * Base activity that removes the title bar and lets content draw under a transparent status bar.
 * On API 28 and above, a screen with a display cutout also gets its window extended into the
 * cutout, and the status bar height is recorded through CutoutHelper. The cutout check runs in
 * onAttachedToWindow because rootWindowInsets is null until the view is attached.
 */
package base.screen.window.immersive.status.bar.activity

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.DisplayCutout
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import cutout.CutoutHelper

open class BaseActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    private fun getStatusBarHeight(): Int {
        val context: Context = applicationContext
        // Stays -1 when the system dimension cannot be found, and in that case -1 is what gets
        // saved as the cutout height.
        var result = -1
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = context.resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (Build.VERSION.SDK_INT >= 28) {
            // Any exception while reading the insets is logged and treated as no cutout.
            val cutout: DisplayCutout? = try {
                window.decorView.rootWindowInsets?.displayCutout
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            val hasCutout = cutout != null
            if (hasCutout) {
                // 刘海屏：内容延伸到刘海区域
                val lp = window.attributes
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                window.attributes = lp
                // The status bar height, not a measured cutout size, is what gets stored as the
                // cutout height.
                CutoutHelper.saveCutoutHeight(getStatusBarHeight())
            }
        }
        transparentStatusBar(this)
    }

    fun transparentStatusBar(activity: Activity) {
        val window = activity.window
        window.statusBarColor = Color.TRANSPARENT
        val decorView = window.decorView
        var option = 0
        // Both branches keep the layout behind the status bar. From API 23 the light-status-bar
        // flag is added, which gives dark status bar icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            option =
                option or (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        } else {
            option = option or (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        }
        // Assigns the whole flag set at once, so any visibility flags set earlier on this window
        // are cleared.
        decorView.systemUiVisibility = option

    }
}
