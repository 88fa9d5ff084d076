package app.ads2

import android.os.Looper
import app.ad.AdLauncher
import app.home.MainActivity
import com.spin.ok.gp.OkSpin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import step.counter.smart.walk.android.R

/**
 * J18: with the app started from its manifest, OkSpin is initialised and the coin, task and home
 * entries open the placements the okspin plan picks.
 */
@RunWith(RobolectricTestRunner::class)
class OkSpinManagerTest {

    @Test
    fun entriesOpenTheirPlacements() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("OkSpin is initialised by the start chain", OkSpinManager.initialized)

        val interactive = activity.getString(R.string.ok_spin_interactive_id)
        val gSpace = activity.getString(R.string.ok_spin_gspace_id)
        OkSpin.openedPlacements.clear()
        OkSpinManager.onCoinClick()
        OkSpinManager.onTaskClick()
        OkSpinManager.onHomeClick()
        shadowOf(Looper.getMainLooper()).idle()

        // coin: always interactive; task: plan 0 interactive, 1 and 2 GSpace; home: plan 1 GSpace,
        // 0 and 2 interactive.
        val expected = when (AdLauncher.getConfig().okspinPlan) {
            0 -> listOf(interactive, interactive, interactive)
            1 -> listOf(interactive, gSpace, gSpace)
            2 -> listOf(interactive, gSpace, interactive)
            else -> listOf(interactive)
        }
        assertEquals(expected, OkSpin.openedPlacements)
    }
}
