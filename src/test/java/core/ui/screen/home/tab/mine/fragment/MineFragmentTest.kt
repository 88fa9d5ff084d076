/*
 * Two Robolectric tests of the Mine tab in the main activity. One opens the agreement row and then
 * the privacy row, checks that the web page loaded the URL from the matching string resource, and
 * comes back with Back. The other sets today's step record and adds coins on a shared home, then
 * checks the coins card. MainScreen and SharedHome start the activity and idle its looper, and
 * idleUntil reports whether a condition came true.
 */
package core.ui.screen.home.tab.mine.fragment

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.home.MainScreen
import app.home.SharedHome
import app.ui.coinsToPoints
import app.web.WebViewFragment
import com.cyc.walker.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import step.data.StepData
import step.counter.smart.walk.android.R as AppR

@RunWith(RobolectricTestRunner::class)
class MineFragmentTest {

    @Test
    fun mineOpensAgreementAndPrivacyPagesAndComesBack() {
        val activity = MainScreen.startToTabs().get()
        activity.findViewById<View>(AppR.id.tab_item_mine).performClick()
        MainScreen.idle()
        // Index 2 of the tab pager is the Mine page, as the Back check below also expects.
        assertEquals(2, activity.findViewById<ViewPager>(AppR.id.vp_fragment).currentItem)
        assertEquals("1.0.0", activity.findViewById<TextView>(AppR.id.tv_cur_version).text.toString())

        for ((row, url) in listOf(
            AppR.id.tv_user_agree to AppR.string.user_agreement_url,
            AppR.id.tv_privacy_content to AppR.string.privacy_policy_url
        )) {
            activity.findViewById<View>(row).performClick()
            assertTrue(MainScreen.idleUntil { MainScreen.current(activity) is WebViewFragment })
            // This R is com.cyc.walker.R, not AppR: web_view is looked up among that package's
            // ids.
            val web = MainScreen.current(activity)!!.requireView().findViewById<WebView>(R.id.web_view)
            // lastLoadedUrl is Robolectric's record of the last loadUrl call on this WebView.
            assertEquals(activity.getString(url), shadowOf(web).lastLoadedUrl)

            // Back leaves the page and the Mine tab is selected again.
            activity.onBackPressed()
            assertTrue(MainScreen.idleUntil {
                MainScreen.navController(activity).currentDestination?.id == AppR.id.mainTabFragment &&
                    activity.findViewById<ViewPager>(AppR.id.vp_fragment)?.currentItem == 2
            })
            assertTrue(activity.findViewById<View>(AppR.id.tab_item_mine).isSelected)
        }
    }

    @Test
    fun theCoinsCardShowsTodaysCoinsFromTodaysSteps() {
        val app = SharedHome()
        val activity = app.controller.get()
        activity.findViewById<View>(AppR.id.tab_item_mine).performClick()
        app.home.stepViewModel.todayRecord.value = StepData().apply { stepCount = 5000 }
        // The 777 coins must not show on this card: the expected text is built from the 5000 steps
        // alone, through coinsToPoints.
        app.home.userViewModel.addCoins(777L)
        SharedHome.idle(500)
        assertEquals(activity.getString(AppR.string.today_coins, coinsToPoints(5000).toLong()),
            activity.findViewById<TextView>(AppR.id.tv_coins_today_num).text.toString())
        app.finish()
    }
}
