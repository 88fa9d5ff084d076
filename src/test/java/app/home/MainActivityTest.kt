/*
 * Runs MainActivity from launch through the splash consent. Back is swallowed while the splash
 * shows, confirming without the check box changes nothing, agreeing reaches the three-page tab
 * pager with home selected, and back then finishes the activity. The second test opens the privacy
 * policy link in the consent text and checks that the web activity loads it and closes from its
 * back button. Before each test, the splash's first-entry flag and the stored agreement are reset,
 * so the consent shows again.
 */
package app.home

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.walk.ui.module.launch.splash.page.SplashFragment
import app.web.browser.WebActivity
import core.ui.screen.home.tab.mine.fragment.SplashView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import userdata.UserPrefs
import step.counter.smart.walk.android.R as AppR
import com.cyc.walker.R

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun firstEntry() {
        // The splash shows only on the first entry of the process; each test is a fresh start.
        SplashFragment::class.java.getDeclaredField("sIsFirstEnter").apply {
            isAccessible = true
            setBoolean(null, true)
        }
        // With no agreement stored, the splash shows the consent layer.
        UserPrefs.store.put("key_user_agreed", false).applyChanges()
    }

    @Test
    fun splashAsksConsentThenShowsTabs() {
        val activity = MainScreen.start().get()
        // idleUntil gives the real threads up to 20 s to bring the splash up.
        assertTrue(MainScreen.idleUntil { SplashView.isSplashVisible() })
        assertEquals(AppR.id.splashFragment, MainScreen.navController(activity).currentDestination?.id)
        val confirm = activity.findViewById<View>(R.id.tv_btn_confirm)
        assertTrue(confirm.isShown)

        // Back is swallowed while the splash covers the screen.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)

        // Confirming without the check box keeps the consent up.
        confirm.performClick()
        MainScreen.idle()
        assertTrue(confirm.isShown)
        assertEquals(AppR.id.splashFragment, MainScreen.navController(activity).currentDestination?.id)

        // agree ticks the check box before confirming, which the earlier tap lacked.
        MainScreen.agree(activity)
        assertTrue(MainScreen.idleUntil {
            MainScreen.navController(activity).currentDestination?.id == AppR.id.mainTabFragment
        })
        MainScreen.idle()
        assertFalse(SplashView.isSplashVisible())
        val pager = activity.findViewById<ViewPager>(AppR.id.vp_fragment)
        assertEquals(3, pager.adapter!!.count)
        assertEquals(0, pager.currentItem)
        assertTrue(activity.findViewById<View>(AppR.id.tab_item_home).isSelected)

        // On the tabs, back leaves the app.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun consentLinkOpensWebActivity() {
        val activity = MainScreen.start().get()
        assertTrue(MainScreen.idleUntil { activity.findViewById<View>(R.id.tv_privacy_content)?.isShown == true })
        val text = activity.findViewById<TextView>(R.id.tv_privacy_content).text as Spanned
        // The consent text must hold exactly two clickable spans, and the second is the one that
        // opens the privacy policy.
        val links = text.getSpans(0, text.length, ClickableSpan::class.java)
        assertEquals(2, links.size)
        links[1].onClick(activity.findViewById(R.id.tv_privacy_content))

        // nextStartedActivity returns the intent the span started without launching it.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, started.component!!.className)
        val url = activity.getString(AppR.string.privacy_policy_url)
        assertEquals(url, started.getStringExtra("key_url"))

        // The web activity is built from a copy of that intent, so it receives the same key_url
        // extra.
        val web = Robolectric.buildActivity(WebActivity::class.java, Intent(started)).setup().get()
        assertEquals(url, shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        web.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(web.isFinishing)
    }
}
