/*
 * Drives the slot machine page from the shared home. A free round spends one stored round and pays
 * the prize of the symbol all three reels stop on, or nothing when all three differ. Once the free
 * rounds are gone, a video grants one extra round from the stored reward count, after which a tap
 * only shows a toast. Two more tests cover the reel widget dropping its views when a cyclic
 * adapter runs empty, and the lottery button blinking when started before it is attached.
 */
package app.game.slot

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.home.SharedHome
import app.report.BlinkTextView
import app.widget.adapter.WheelViewAdapter
import app.widget.wheel.ListHostView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import step.counter.smart.walk.android.R
import userdata.UserPrefs

@RunWith(RobolectricTestRunner::class)
class SlotMachineFragmentTest {

    /**
     * -1 is the default for a missing key, so an unset count is not mistaken for zero.
     */
    private fun rounds() = UserPrefs.store.get("key_slot_machine_lottery_count", -1)

    @Test
    fun aFreeRoundStopsTheReelsOnThePrizeItPays() {
        // A refresh time of 0 lies on an earlier day, and opening the page is then expected to
        // grant the day's free rounds, as the next assertion checks.
        UserPrefs.store.put("key_slot_machine_lottery_refresh_time", 0L).applyChanges()
        val app = SharedHome()
        val page = app.open(R.id.iv_slot) as SlotMachineFragment
        val free = rounds()
        assertTrue(free > 0)
        val before = app.coins
        page.requireView().findViewById<TextView>(R.id.tv_lottery).performClick()
        // 6000 ms of looper time lets the reels spin out and the result dialog appear.
        SharedHome.idle(6000)
        assertEquals(free - 1, rounds())

        // reel symbols 0..4 are the prizes 10000, 8888, 5000, 1000, 500; three different ones pay nothing
        val reels = listOf(R.id.wheelView1, R.id.wheelView2, R.id.wheelView3)
            .map { page.requireView().findViewById<ListHostView>(it).currentItem }
        val won = (app.coins - before).toLong()
        // Only two outcomes pass: three matching symbols, or three different ones, since two alike
        // fail the else branch. For example, all reels on symbol 2 must pay 5000.
        if (reels.toSet().size == 1) {
            assertEquals(listOf(10000L, 8888L, 5000L, 1000L, 500L)[reels[0]], won)
            assertNotNull(app.top(R.id.tv_gain_more_coins))
        } else {
            assertEquals(3, reels.toSet().size)
            assertEquals(0L, won)
            assertNotNull(app.top(R.id.tv_retry))
        }
    }

    @Test
    fun theExtraRoundComesAfterTheVideoAndThenNoneIsLeft() {
        // No rounds left, one video reward left, and a refresh time of now, so opening the page
        // does not start a new day.
        UserPrefs.store.put("key_slot_machine_lottery_count", 0)
            .put("key_slot_machine_lottery_reward_count", 1)
            .put("key_slot_machine_lottery_refresh_time", System.currentTimeMillis())
            .applyChanges()
        val app = SharedHome()
        val page = app.open(R.id.iv_slot) as SlotMachineFragment
        val button = page.requireView().findViewById<TextView>(R.id.tv_lottery)
        // With no rounds left, the button offers more chances instead of a spin.
        assertEquals(page.getString(R.string.turntable_more_chances), button.text.toString())
        button.performClick()
        SharedHome.idle(500)
        checkNotNull(app.top(R.id.btn_video)).performClick()
        SharedHome.idle(3000)
        // The video added one round and used up the reward count.
        assertEquals(1, rounds())
        assertEquals(0, UserPrefs.store.get<Int>("key_slot_machine_lottery_reward_count", -1))

        button.performClick()
        SharedHome.idle(6000)
        assertEquals(0, rounds())
        // Clears earlier toasts so the assertion sees only the one from this third tap.
        ShadowToast.reset()
        button.performClick()
        SharedHome.idle(500)
        assertNotNull(ShadowToast.getLatestToast())
    }

    @Test
    fun aCyclicReelWhoseItemsRunOutLetsGoOfItsViews() {
        var items = 2
        val reel = ListHostView(RuntimeEnvironment.getApplication())
        reel.cyclic = true
        reel.setViewAdapter(object : WheelViewAdapter() {
            override fun getItemView(i: Int, convertView: View?, parent: ViewGroup) = convertView ?: View(parent.context)
            override fun getItemCount() = items
        })
        // With cyclic on and two items, the reel holds a single child view at this point.
        assertEquals(1, reel.childCount)
        items = 0
        // Changing visibleItems rebuilds the layout, and with zero items every view must be
        // released.
        reel.visibleItems = 3
        assertEquals(0, reel.childCount)
    }

    @Test
    fun theLotteryButtonStartedBeforeItShowsBlinksOncePerBeat() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val button = BlinkTextView(activity, Robolectric.buildAttributeSet().build())
        // Blinking starts before the view is in a window, the case under test.
        button.startBlinking()
        activity.setContentView(button)
        SharedHome.idle(10)
        // Two samples of paddingBottom taken 300 ms apart must differ, so the blink changes the
        // button's look between beats.
        val looks = (1..2).map { SharedHome.idle(300); button.paddingBottom }
        assertNotEquals(looks[0], looks[1])
    }
}
