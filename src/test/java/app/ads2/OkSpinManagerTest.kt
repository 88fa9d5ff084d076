/*
 * Started as a shared install through SharedHome, OkSpin must be initialised by the start chain
 * and the task tab visible; the coin, task tab and home entries are then clicked in that order and
 * the placements OkSpin opened are compared with the list the current okspin plan gives.
 */
package app.ads2

import android.view.View
import app.ad.AdLauncher
import app.home.SharedHome
import com.spin.ok.gp.OkSpin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import step.counter.smart.walk.android.R

/**
 * With the app started from its manifest as a shared install, OkSpin is initialised, the task
 * tab shows, and the coin, task and home entries open the placements the okspin plan picks.
 */
@RunWith(RobolectricTestRunner::class)
class OkSpinManagerTest {

    @Test
    fun entriesOpenTheirPlacements() {
        val app = SharedHome()
        val activity = app.controller.get()
        assertTrue("OkSpin is initialised by the start chain", OkSpinManager.initialized)

        val interactive = activity.getString(R.string.ok_spin_interactive_id)
        val gSpace = activity.getString(R.string.ok_spin_gspace_id)
        // Cleared so that only the three clicks below are recorded.
        OkSpin.openedPlacements.clear()
        OkSpinManager.onCoinClick()
        val taskTab = activity.findViewById<View>(R.id.tab_item_okspin)
        assertEquals(View.VISIBLE, taskTab.visibility)
        app.click(taskTab.parent as View, R.id.tab_item_okspin)
        OkSpinManager.onHomeClick()
        // Idling lets the clicks' posted work open their placements before the list is read.
        SharedHome.idle(100)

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
