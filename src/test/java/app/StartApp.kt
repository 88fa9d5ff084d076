/*
 * A runnable start of the app under Robolectric at a 360x640 dp screen with native graphics:
 * MainActivity is built, the main looper advances in 100 ms steps until a resumed MainTabFragment
 * appears or 30 seconds of looper time pass, and on a first run the privacy agreement is ticked
 * and confirmed once. The visible texts are then printed depth-first and the decor view is drawn
 * into a bitmap and saved as a PNG.
 */
package app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import app.dialog.base.MainTabFragment
import app.home.MainActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import step.counter.smart.walk.android.R
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The README's start command (not a test: surefire's default includes leave this name out).
 * Starts the app from its manifest (MainApplication, then MainActivity from the launcher intent), runs the main
 * looper until the main tabs show, prints the visible texts of the screen and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class StartApp {

    @Test
    fun start() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val looper = shadowOf(Looper.getMainLooper())
        var waited = 0L
        var agreed = false
        // Each pass advances looper time by 100 ms, so the loop stops after at most 300 passes.
        while (findTabs(activity.supportFragmentManager) == null && waited < 30_000) {
            looper.idleFor(100, TimeUnit.MILLISECONDS)
            waited += 100
            // First run: a person ticks the privacy agreement and confirms it
            val check = activity.findViewById<CompoundButton>(R.id.check_btn)
            if (!agreed && check != null && check.isShown) {
                println("first run: agreeing to the privacy agreement")
                check.isChecked = true
                activity.findViewById<View>(R.id.tv_btn_confirm).performClick()
                agreed = true
            }
        }
        // One last idle runs whatever the tab screen posted before the texts and the image are
        // read.
        looper.idle()
        println("main tabs shown: ${findTabs(activity.supportFragmentManager) != null} after ${waited} ms")
        val root = activity.window.decorView
        println("visible texts:")
        printTexts(root)
        // createBitmap rejects a zero width or height, so an unlaid-out view still yields a 1x1
        // bitmap.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/screen.png")
        // The path is relative to the working directory, and its target directory is not created
        // here.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen saved to ${out.absolutePath}")
    }

    /**
     * Depth-first through each fragment's child manager, since the tab fragment may be nested
     * inside another fragment.
     */
    private fun findTabs(manager: FragmentManager): Fragment? {
        for (fragment in manager.fragments) {
            if (fragment is MainTabFragment && fragment.isResumed) return fragment
            findTabs(fragment.childFragmentManager)?.let { return it }
        }
        return null
    }

    private fun printTexts(view: View) {
        // isShown is false when the view or any ancestor is hidden, so the whole hidden subtree is
        // skipped.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
