/*
 * Exercises the reward home, started as a shared install through SharedHome. It covers the steps
 * and coin total on screen, the expand offer claimed through the rewarded video, the bonus
 * bubble's credit and cooldown, the bonus arrow landing on the picked bar, and the hot-boot splash
 * ad and envelope after three minutes in the background. Each test that starts SharedHome keeps it
 * in started, so tearDown can finish the activity and drop its dialogs from the shared queue.
 * Coins are Float values, so they are compared with a 0.5 tolerance.
 */
package app.home

import android.app.Activity
import android.util.Range
import android.view.View
import android.widget.TextView
import app.ad.AdLauncher
import app.ad.key.AdSplashType
import app.calendar.DateUtils
import app.dialog.manager.DialogManager
import app.report.ArrowSliderLayout
import app.reward.dialog.BonusCoinDialog
import app.ui.main.home.bonus.bubble.widget.BonusBubbleView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import statistics.StatisticsSender
import step.counter.smart.walk.android.R
import userdata.UserPrefs

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {

    /**
     * Stays null when a test never starts the home, and tearDown then does nothing.
     */
    private var started: SharedHome? = null

    @After
    fun tearDown() {
        started?.finish()
    }

    @Test
    fun sharedInstallHomeShowsStepsAndClaimsTheExpandOfferThroughTheRewardedVideo() {
        val app = SharedHome().also { started = it }
        val root = app.home.requireView()
        app.walk(1000)
        assertEquals("1000", root.findViewById<TextView>(R.id.tv_step).text.toString())
        assertEquals(app.coins.toLong().toString(), root.findViewById<TextView>(R.id.tv_total_coin).text.toString())

        // The pending offer is the stored base times the stored multiple, and the defaults 0 and 1
        // give 0 when nothing is stored, which the next assertion rules out.
        val offer = UserPrefs.store.get("key_daily_cur_expand_base_coins", 0L) *
            UserPrefs.store.get("key_daily_cur_expand_multiple", 1)
        assertTrue(offer > 0)
        val before = app.coins
        app.click(root, R.id.btn_video)
        // The last toast goes into the failure message to show why a reward did not arrive.
        assertEquals("toast: ${app.lastToast}", before + offer, app.coins, 0.5f)
        // the offer is used up, and the next dialog (a further expand offer or the coin dialog) shows
        assertEquals(0L, UserPrefs.store.get("key_daily_cur_expand_base_coins", -1L))
        assertTrue(app.top(R.id.tv_receive) != null || app.top(R.id.tv_gain_more_coins) != null)
    }

    @Test
    fun bubbleCreditsTheVideoBudgetAndCoolsDownUntilTheNextTap() {
        val app = SharedHome().also { started = it }
        val bubble = app.home.requireView().findViewById<BonusBubbleView>(R.id.bubble_1)
        val user = app.home.userViewModel.userLiveData.value!!
        val left = user.leftVideoRewardCoin
        val reward = bubble.bubbleBean!!.countLiveData.value!!
        assertTrue(reward > 0)
        val before = app.coins
        app.click(bubble.parent as View, R.id.bubble_1)
        assertEquals("toast: ${app.lastToast}", before + reward, app.coins, 0.5f)
        // The video budget is checked only when the user has one: it drops by the reward and stops
        // at 0, so 300 left and a 500 reward leave 0.
        if (user.totalVideoRewardCoin > 0) assertEquals(maxOf(0L, left - reward), user.leftVideoRewardCoin)
        assertTrue(bubble.isCoolingDown())
        assertNotNull(app.top(R.id.tv_gain_more_coins))

        // a tap while cooling down only tells the time left: no ad, no coins
        val after = app.coins
        app.click(bubble.parent as View, R.id.bubble_1)
        assertEquals(after, app.coins, 0.01f)

        // Three minutes of looper time runs the cooldown out.
        SharedHome.idle(3 * 60 * 1000L)
        assertFalse(bubble.isCoolingDown())
    }

    @Test
    fun aBubbleGivenAnotherBeanKeepsOneCountdown() {
        // Bubble 1 is stored as cooling down for 60 s from now, so a view given bean 1 starts a
        // countdown.
        UserPrefs.store.put("key_bonus_bubble_cool_down_end_time_1", DateUtils.dateHelper.getCurrentTimeMillis() + 60_000).applyChanges()
        val bubble = BonusBubbleView(RuntimeEnvironment.getApplication())
        // Assigning the bean twice must not leave two countdowns running.
        repeat(2) { bubble.bubbleBean = BonusBubbleView.BubbleBean().apply { bubbleId = 1 } }
        // After cancelCoolDown the value must stay frozen, and a second timer left behind by the
        // first bean would still change it during the 3 s idle.
        bubble.cancelCoolDown()
        val left = bubble.bubbleBean!!.coolDownLiveData.value
        SharedHome.idle(3000)
        assertEquals(left, bubble.bubbleBean!!.coolDownLiveData.value)
    }

    @Test
    fun theBonusArrowStopsOnTheBarPickedBehindIt() {
        // only the centre bar (x100) can be picked
        val multiples = BonusCoinDialog.getMultiples()
        val saved = ArrayList(multiples)
        // Entries 0..2 are set to 0..0 and entry 3 to 1..100, the setup under which the selection
        // must report 100.
        for (i in 0..3) multiples[i] = Pair(multiples[i].first, if (i == 3) Range(1, 100) else Range(0, 0))
        // animation frames follow the clock, one for each step of it
        ShadowChoreographer.setPaused(true)
        try {
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            activity.setContentView(R.layout.return_bonus_dialog)
            val slider = activity.findViewById<ArrowSliderLayout>(com.cyc.walker.R.id.bonus_bar)
            var selected = 0
            slider.listener = object : ArrowSliderLayout.OnSlideListener {
                override fun onTargetChanged(value: Int) {}
                override fun onTargetSelected(value: Int) { selected = value }
            }
            SharedHome.idle(100)
            slider.startSlideAnimation()
            // past the centre on the way right: the stop waits for the turn at the right end
            repeat(7) { SharedHome.idle(100) }
            // The pick is made mid-sweep, and the listener must report the chosen bar only once
            // the arrow has stopped on it.
            slider.randomSelectMultiple()
            repeat(30) { SharedHome.idle(100) }
            assertEquals(100, selected)
        } finally {
            ShadowChoreographer.setPaused(false)
            // Restores the original multiples even when an assertion failed.
            multiples.clear()
            multiples.addAll(saved)
        }
    }

    /** The splash layer runs on Robolectric's clock (instrumented), so the background time can pass. */
    @Test
    @Config(instrumentedPackages = ["core.ui.screen.home.tab.mine.fragment"])
    fun backAfterThreeMinutesShowsTheHotBootSplashAdThenTheEnvelope() {
        // agreed in an earlier session: hot-boot ads are on in this one
        UserPrefs.store.put("key_user_agreed", true).applyChanges()
        val app = SharedHome().also { started = it }
        // The statistics reports are read so that splash ad impressions can be counted.
        val reports = StatisticsSender.getInstance(app.controller.get()).reports
        val splashKey = AdLauncher.getStartAdKey(AdSplashType.BUY_SPLASH)
        // Counts the reports whose payload carries both the fixed marker and this splash ad key.
        fun splashAdsShown() = reports.count { it.payload.contains("||f000||") && it.payload.contains("||$splashKey||") }
        // Baseline taken before the app goes to the background.
        val shown = splashAdsShown()

        // Pausing and stopping send the app to the background, and three minutes then pass on the
        // looper clock before it returns.
        app.controller.pause().stop()
        SharedHome.idle(3 * 60 * 1000L)
        app.controller.restart().resume()
        app.settle()
        // A rise in splash reports shows the ad was shown on return, and the envelope dialog must
        // then be the current dialog.
        assertTrue(splashAdsShown() > shown)
        assertTrue("${DialogManager.currentDialog}", DialogManager.currentDialog is BonusCoinDialog)
    }
}
