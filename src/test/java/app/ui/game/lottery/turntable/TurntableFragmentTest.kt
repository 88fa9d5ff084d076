/*
 * Tests the turntable lottery page opened from the home screen through SharedHome. The page uses
 * three UserPrefs keys: free rounds left, extra rounds a video can unlock, and when the rounds
 * were last refreshed. A refresh time of now leaves the stored counts alone. A time of zero or two
 * days back makes opening the page refill them from TimingConfig. The last test draws
 * TurntableView into a bitmap to check where it rotates when padded.
 */
package app.ui.game.lottery.turntable

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View.MeasureSpec
import android.widget.TextView
import app.config.TimingConfig
import app.home.SharedHome
import app.signin.ui.TurntableView
import app.startup.RemoteConfigManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import step.counter.smart.walk.android.R
import userdata.UserPrefs

@RunWith(RobolectricTestRunner::class)
class TurntableFragmentTest {

    /**
     * A default of -1 tells a missing key apart from zero rounds.
     */
    private fun rounds() = UserPrefs.store.get("key_turntable_lottery_count", -1)
    private fun extraRounds() = UserPrefs.store.get("key_turntable_lottery_reward_count", -1)

    @Test
    fun aFreeRoundSpinsPaysThePrizeAndCountsDown() {
        // A refresh time of 0 makes opening the page refill the free rounds, which is why free is
        // above 0.
        UserPrefs.store.put("key_turntable_lottery_refresh_time", 0L).applyChanges()
        val app = SharedHome()
        val page = app.open(R.id.iv_turntable) as TurntableFragment
        val free = rounds()
        assertTrue(free > 0)
        val before = app.coins
        page.requireView().findViewById<TextView>(R.id.tv_lottery).performClick()
        // Six seconds lets the spin and its result dialog settle before the counts and coins are
        // read.
        SharedHome.idle(6000)
        assertEquals(free - 1, rounds())
        val won = (app.coins - before).toLong()
        // No coins means a losing slot, shown with tv_retry; any win must be one of the listed
        // prize sizes, shown with tv_gain_more_coins.
        if (won == 0L) {
            assertNotNull(app.top(R.id.tv_retry))
        } else {
            assertTrue(won in setOf(10000L, 5000L, 1000L, 800L, 100L))
            assertNotNull(app.top(R.id.tv_gain_more_coins))
        }
    }

    @Test
    fun spentRoundsGiveOneExtraRoundAfterTheVideoAndThenNone() {
        // No free rounds, one extra and a refresh time of now, so the page keeps these counts and
        // the button offers more chances.
        UserPrefs.store.put("key_turntable_lottery_count", 0)
            .put("key_turntable_lottery_reward_count", 1)
            .put("key_turntable_lottery_refresh_time", System.currentTimeMillis())
            .applyChanges()
        val app = SharedHome()
        val page = app.open(R.id.iv_turntable) as TurntableFragment
        val button = page.requireView().findViewById<TextView>(R.id.tv_lottery)
        assertEquals(page.getString(R.string.turntable_more_chances), button.text.toString())

        button.performClick()
        SharedHome.idle(500)
        // Watching the video turns the extra round into a free one: rounds 1, extras 0, and the
        // button reads start.
        checkNotNull(app.top(R.id.btn_video)).performClick()
        SharedHome.idle(3000)
        assertEquals(1, rounds())
        assertEquals(0, extraRounds())
        assertEquals(page.getString(R.string.start), button.text.toString())

        button.performClick()
        SharedHome.idle(6000)
        assertEquals(0, rounds())
        assertEquals(page.getString(R.string.turntable_no_chances), button.text.toString())
        // Cleared so the toast checked next can only come from the third click.
        ShadowToast.reset()
        button.performClick()
        SharedHome.idle(500)
        // With no rounds of either kind, the click shows a toast and spends nothing.
        assertNotNull(ShadowToast.getLatestToast())
        assertEquals(0, rounds())
    }

    @Test
    fun aNewDayRestoresTheDailyRounds() {
        UserPrefs.store.put("key_turntable_lottery_count", 0)
            .put("key_turntable_lottery_reward_count", 0)
            .put("key_turntable_lottery_refresh_time", System.currentTimeMillis() - 2 * 24 * 3600_000L)
            .applyChanges()
        val app = SharedHome()
        app.open(R.id.iv_turntable) as TurntableFragment
        val config = RemoteConfigManager.getOrCreateConfig(1) as TimingConfig
        // The refill sets rounds to gameRoundNumber, and extra rounds to 1 only when
        // secondRoundChance is on.
        assertEquals(config.gameRoundNumber.toInt(), rounds())
        assertEquals(if (config.secondRoundChance) 1 else 0, extraRounds())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPaddedWheelTurnsAboutItsOwnCentre() {
        val wheel = TurntableView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build())
        // With 40 px of left padding in a 200 px view, the content spans x 40 to 200 and is
        // centred at (120, 100).
        wheel.setPadding(40, 0, 0, 0)
        val size = MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY)
        wheel.measure(size, size)
        wheel.layout(0, 0, 200, 200)
        wheel.setIndex(4)
        val picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
        wheel.draw(Canvas(picture))
        // half a turn leaves the wheel where it was: its left edge at mid-height is still drawn
        assertEquals(255, Color.alpha(picture.getPixel(45, 100)))
    }
}
