package app.game.slot

import android.widget.TextView
import app.home.SharedHome
import app.widget.wheel.ListHostView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import step.counter.smart.walk.android.R
import userdata.UserPrefs

@RunWith(RobolectricTestRunner::class)
class SlotMachineFragmentTest {

    private fun rounds() = UserPrefs.store.get("key_slot_machine_lottery_count", -1)

    @Test
    fun aFreeRoundStopsTheReelsOnThePrizeItPays() {
        UserPrefs.store.put("key_slot_machine_lottery_refresh_time", 0L).applyChanges()
        val app = SharedHome()
        val page = app.open(R.id.iv_slot) as SlotMachineFragment
        val free = rounds()
        assertTrue(free > 0)
        val before = app.coins
        page.requireView().findViewById<TextView>(R.id.tv_lottery).performClick()
        SharedHome.idle(6000)
        assertEquals(free - 1, rounds())

        // reel symbols 0..4 are the prizes 10000, 8888, 5000, 1000, 500; three different ones pay nothing
        val reels = listOf(R.id.wheelView1, R.id.wheelView2, R.id.wheelView3)
            .map { page.requireView().findViewById<ListHostView>(it).currentItem }
        val won = (app.coins - before).toLong()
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
        UserPrefs.store.put("key_slot_machine_lottery_count", 0)
            .put("key_slot_machine_lottery_reward_count", 1)
            .put("key_slot_machine_lottery_refresh_time", System.currentTimeMillis())
            .applyChanges()
        val app = SharedHome()
        val page = app.open(R.id.iv_slot) as SlotMachineFragment
        val button = page.requireView().findViewById<TextView>(R.id.tv_lottery)
        assertEquals(page.getString(R.string.turntable_more_chances), button.text.toString())
        button.performClick()
        SharedHome.idle(500)
        checkNotNull(app.top(R.id.btn_video)).performClick()
        SharedHome.idle(3000)
        assertEquals(1, rounds())
        assertEquals(0, UserPrefs.store.get<Int>("key_slot_machine_lottery_reward_count", -1))

        button.performClick()
        SharedHome.idle(6000)
        assertEquals(0, rounds())
        ShadowToast.reset()
        button.performClick()
        SharedHome.idle(500)
        assertNotNull(ShadowToast.getLatestToast())
    }
}
