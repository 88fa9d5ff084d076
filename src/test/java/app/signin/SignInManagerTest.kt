/*
 * Tests SignInManager's seven-day sign-in cycle. It goes through the home screen's sign entry, the
 * reward dialog and the video flow driven by SharedHome, and it also calls the manager directly.
 * Every test sets the cycle by writing a start time and a bitmask of signed days into UserPrefs
 * and then calling SignInManager.load. The assertions read coins, the day flags of signRecord,
 * isSignedInToday and the sign-in live data.
 */
package app.signin

import android.view.View
import app.ad.key.RemoteRewardConfig
import app.calendar.DateUtils
import app.home.SharedHome
import app.startup.RemoteConfigManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.AdStandIn
import step.counter.smart.walk.android.R
import userdata.UserPrefs

@RunWith(RobolectricTestRunner::class)
class SignInManagerTest {

    /**
     * Kept so tearDown can finish the home even when an assertion fails partway.
     */
    private var started: SharedHome? = null

    @After
    fun tearDown() {
        started?.finish()
    }

    /**
     * One day in milliseconds: 86,400,000.
     */
    private val day = 24 * 60 * 60 * 1000L
    private fun today() = DateUtils.dateHelper.startOfDay(DateUtils.dateHelper.getCurrentTimeMillis())

    /** Stores a cycle that began [daysAgo] days ago with the given days signed, then reloads it. */
    private fun cycle(daysAgo: Int, vararg signed: Int) {
        // Bit d marks day d as signed: days 0 and 1 give 0b11 = 3, and days 0 and 2 give 0b101 =
        // 5.
        var record = 0
        for (d in signed) record = record or (1 shl d)
        // The start lies whole days before today's start, so today is day index daysAgo of the
        // cycle: cycle(2, 0, 1) makes today day 2, unsigned.
        UserPrefs.store.put("key_sign_in_cycle_start", today() - daysAgo * day)
            .put("key_sign_in_record", record).applyChanges()
        SignInManager.load()
    }

    @Test
    fun signInFromHomeAddsTheDaysCoinsAndShowsTheSevenDayRecord() {
        val app = SharedHome().also { started = it }
        cycle(2, 0, 1)
        val reward = (RemoteConfigManager.getOrCreateConfig(2) as RemoteRewardConfig).signInCoinReward
        val before = app.coins
        // Tapping iv_sign opens the sign-in dialog, and tv_get_coins in it starts the paid
        // sign-in; settle lets that flow finish before coins are read.
        app.click(app.home.requireView(), R.id.iv_sign)
        val getCoins = checkNotNull(app.top(R.id.tv_get_coins))
        getCoins.performClick()
        app.settle()
        // Coins are floats, so a 0.5 tolerance is used; the message carries the last toast to show
        // why a payout failed.
        assertEquals("toast: ${app.lastToast}", before + reward, app.coins, 0.5f)
        assertTrue(SignInManager.isSignedInToday())
        // Today is day 2 of this cycle, so its flag is the one set.
        assertTrue(SignInManager.signRecord.isDay2Signed)
        assertNotNull(app.top(R.id.tv_coin_num))

        // signed already: the entry now opens the record, and no more coins are paid
        app.closeDialogs()
        val after = app.coins
        app.click(app.home.requireView(), R.id.iv_sign)
        // sign_item6 is the seventh day's item; finding it shows the record dialog opened instead
        // of the reward dialog.
        assertNotNull(app.top(R.id.sign_item6))
        assertEquals(after, app.coins, 0.01f)
    }

    @Test
    fun skippingTheVideoPaysNothingAndLeavesTodayUnsigned() {
        val app = SharedHome().also { started = it }
        cycle(2, 0, 1)
        val before = app.coins
        app.click(app.home.requireView(), R.id.iv_sign)
        // Keeps the video open long enough to find and press Close; the finally block sets it back
        // to 0 for later tests.
        AdStandIn.showMillis = 60_000
        try {
            checkNotNull(app.top(R.id.tv_get_coins)).performClick()
            app.settle()
            val close = ArrayList<View>()
            app.controller.get().window.decorView.findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT)
            // Several views can carry the text; the last visible one is pressed.
            close.last { it.isShown }.performClick()
            app.settle()
        } finally {
            AdStandIn.showMillis = 0
        }
        assertEquals(before, app.coins, 0.01f)
        assertFalse(SignInManager.isSignedInToday())
    }

    @Test
    fun theCycleKeepsSevenDaysThenStartsAgain() {
        cycle(3, 0, 2)
        // Only two bits are set, yet this is 3, matching today's index in the cycle; cycle(6, ...)
        // and cycle(7, ...) below follow the same pattern.
        assertEquals(3, SignInManager.getSignedDays())
        assertFalse(SignInManager.isSignedInToday())
        val record = SignInManager.signRecord
        assertTrue(record.isDay0Signed && !record.isDay1Signed && record.isDay2Signed && !record.isDay3Signed)

        // Sets today's bit (day 3) and posts true to the sign-in live data.
        SignInManager.markSignedInToday()
        assertTrue(SignInManager.isSignedInToday())
        assertEquals(true, SignInManager.getSignInStateLiveData().value)
        assertTrue(SignInManager.signRecord.isDay3Signed)

        cycle(6, 0, 1, 2, 3, 4, 5)
        assertEquals(6, SignInManager.getSignedDays())

        // the eighth day starts a new cycle with nothing signed
        cycle(7, 0, 1, 2, 3, 4, 5, 6)
        // Day index 7 lies past days 0 to 6, so the manager begins a new cycle and drops the old
        // bits.
        assertEquals(0, SignInManager.getSignedDays())
        assertFalse(SignInManager.isSignedInToday())
        assertFalse(SignInManager.signRecord.isDay0Signed)
        assertEquals(false, SignInManager.getSignInStateLiveData().value)
    }
}
