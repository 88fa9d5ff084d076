/*
 * Test helpers built on Robolectric's paused main looper. start builds MainActivity and runs 100
 * ms of queued work, idleUntil polls a condition while both the looper and real threads progress,
 * and startToTabs combines these with agree to reach the main tabs. navController and current both
 * read the nav host, which they take to be the activity's first fragment.
 */
package app.home

import android.os.Looper
import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.cyc.walker.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Drives the app as a user does: MainActivity from the launcher intent (MainApplication first),
 * consent on the splash when it shows, until the main tabs are the nav destination.
 */
object MainScreen {

    fun start(): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return controller
    }

    fun idle() {
        // Advances the main looper's clock by 100 ms and runs everything due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /** Runs the main looper (and lets background threads work) until [done] or 20 s real time. */
    fun idleUntil(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            idle()
            if (done()) return true
            // The real sleep lets background threads run between looper steps.
            Thread.sleep(10)
        }
        // One last check after the deadline, so a condition met in the final step still counts.
        return done()
    }

    /**
     * Takes the first fragment to be the NavHostFragment, and the cast throws if it is not.
     */
    fun navController(activity: MainActivity): NavController =
        (activity.supportFragmentManager.fragments.first() as NavHostFragment).navController

    fun current(activity: MainActivity): Fragment? =
        (activity.supportFragmentManager.fragments.first() as NavHostFragment)
            .childFragmentManager.fragments.firstOrNull()

    /** Agrees on the consent layer if it shows. */
    fun agree(activity: MainActivity) {
        val confirm = activity.findViewById<View>(R.id.tv_btn_confirm)
        // The lookup returns null when the consent layout is absent, so calling agree without a
        // consent does nothing.
        if (confirm != null && confirm.isShown) {
            activity.findViewById<AppCompatCheckBox>(R.id.check_btn).isChecked = true
            confirm.performClick()
        }
    }

    fun startToTabs(): ActivityController<MainActivity> {
        val controller = start()
        val activity = controller.get()
        val reached = idleUntil {
            // agree runs on every poll, because the consent may appear only after some idling.
            agree(activity)
            navController(activity).currentDestination?.id ==
                step.counter.smart.walk.android.R.id.mainTabFragment
        }
        // Fails with a message if the tabs did not appear within the 20 s limit.
        check(reached) { "main tabs never shown" }
        idle()
        return controller
    }
}
