/*
 * With the app started from its manifest, a RewardVideoDialog hosted by the first resumed
 * BaseFragment is opened after the first-run consent, its video button is clicked, and the test
 * checks that the reward callback ran once, that the dialog closed, and that protocol-105 request
 * and show reports for the rewarded key name AppLovin. The waterfall comes from remote config
 * defaults set before the activity is built. idle() advances looper time by twenty seconds so that
 * loading and showing finish.
 */
package app.ad

import android.os.Looper
import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.ad.scene.BoostType
import app.home.MainActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kaye.anz.bi.qd.fe.BaseFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import statistics.StatisticsSender
import step.counter.smart.walk.android.R
import ui.reward.RewardVideoDialog
import java.time.Duration

/**
 * With the app started from its manifest, a rewarded video asked for by a dialog is loaded
 * through the config-driven waterfall, shown, rewarded and closed, and the dialog's reward runs.
 */
@RunWith(RobolectricTestRunner::class)
class AdLauncherTest {

    /**
     * Ten two-second steps, twenty seconds of looper time in all.
     */
    private fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) }

    /**
     * Returns the first resumed BaseFragment that already has a view, searching child fragment
     * managers depth-first.
     */
    private fun findHostFragment(manager: FragmentManager): BaseFragment? {
        for (fragment: Fragment in manager.fragments) {
            if (fragment is BaseFragment && fragment.view != null && fragment.isResumed) return fragment
            findHostFragment(fragment.childFragmentManager)?.let { return it }
        }
        return null
    }

    @Test
    fun rewardedVideoAskedForByDialogIsLoadedShownRewardedAndClosed() {
        // The waterfall of the rewarded key: AppLovin first, AdMob after it.
        val waterfall = """{"online":1,"ad_configs":[{"online":1,"index":0,"ad_source":2,"ad_type":2,"ad_id":"max_reward_unit"},""" +
            """{"online":1,"index":1,"ad_source":1,"ad_type":2,"ad_id":"admob_reward_unit"}]}"""
        // The defaults go in before MainActivity is built, so the start chain reads this waterfall
        // for the rewarded key.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>(AdLauncher.getWatchRewardKey() to waterfall))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The splash asks for consent on the first run; the main tabs follow it.
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<AppCompatCheckBox>(R.id.check_btn).isChecked = true
        activity.findViewById<View>(R.id.tv_btn_confirm).performClick()
        var waited = 0
        // Up to 60 seconds of looper time in 100 ms steps; assertNotNull below fails if no host
        // fragment appeared.
        while (findHostFragment(activity.supportFragmentManager) == null && waited < 60_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            waited += 100
        }
        val fragment = findHostFragment(activity.supportFragmentManager)
        assertNotNull(fragment)

        val reports = StatisticsSender.getInstance(activity).reports
        // Reports already present are counted so that only those added after this point are
        // checked for the show.
        val before = reports.size
        var rewarded = 0
        // Counts how many times the dialog hands out the reward; exactly one is expected.
        val dialog = RewardVideoDialog(fragment!!, BoostType.SLOT).onRewardReceive { rewarded++ }
        dialog.show()
        idle()
        dialog.contentView.findViewById<View>(R.id.btn_video).performClick()
        idle()

        assertEquals(1, rewarded)
        assertFalse(dialog.isShowing)
        // Protocol-105 reports of this key: requested from AppLovin (50) as a rewarded ad (4), here
        // or by a preload at start, and shown by it now.
        val key = AdLauncher.getWatchRewardKey()
        val all = reports.map { it.payload }
        assertTrue(all.toString(), all.any { it.contains("||ad_requst||1||4||$key||$key||50||") })
        // This slice assumes reports only grow by appending, so index before marks where the
        // reports of this show begin.
        val now = all.subList(before, all.size)
        assertTrue(now.toString(), now.any { it.contains("||f000||1||4||$key||$key||50||") })
    }

    // --- Scenes ---

    @Test
    fun everySceneHasItsOwnCode() {
        // Two scenes sharing a code collapse into one under distinctBy, making the sizes differ.
        assertEquals(BoostType.values().size, BoostType.values().distinctBy { it.code }.size)
    }
}
