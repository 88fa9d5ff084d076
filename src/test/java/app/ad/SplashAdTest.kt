/*
 * A cold start is checked twice through the MainScreen helpers and the report log of
 * StatisticsSender. On a first start, after consent, a show report for the organic splash key must
 * appear, and a native ad for the envelope key must then add a child to a fresh container. On a
 * later start with splash ads turned off by remote config, a splash ad cached beforehand by
 * another activity must not add a show report.
 */
package app.ad

import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import app.ad.key.AdSplashType
import app.ad.scene.BoostType
import app.ads.entry.ActivityAdRequest
import app.home.MainScreen
import app.startup.RemoteConfigManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.poc.ad.sdk.extend.AdController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import statistics.StatisticsSender
import userdata.UserPrefs

/**
 * With the app started from its manifest, the splash ad shows on the first cold start (after
 * consent, through the config-driven waterfall), and a native ad then fills a container.
 */
@RunWith(RobolectricTestRunner::class)
class SplashAdTest {

    @Test
    fun splashAdShowsOnColdStartAndNativeAdFillsContainer() {
        val controller = MainScreen.start()
        val activity = controller.get()
        val reports = StatisticsSender.getInstance(activity).reports
        val splashKey = AdLauncher.getStartAdKey(AdSplashType.ORGANIC_SPLASH)
        // agree is called inside the condition, so it is retried on every check until the consent
        // screen is there; the boolean returned is false if the condition never held.
        val shown = MainScreen.idleUntil {
            MainScreen.agree(activity)
            // The key is matched with its "||" delimiters on both sides so it cannot match inside
            // a longer key.
            reports.any { it.payload.contains("||f000||") && it.payload.contains("||$splashKey||") }
        }
        assertTrue(reports.map { it.payload }.toString(), shown)

        // The container is made the content view so the native ad is added to an attached view.
        val container = FrameLayout(activity)
        activity.setContentView(container)
        AdLauncher.showContainerAd(
            activity, activity, AdLauncher.getNativeAdKey(AdSplashType.ENVELOPE_RECEIVED_NATIVE),
            container, location = BoostType.PRE_LOAD
        )
        assertTrue(MainScreen.idleUntil { container.childCount > 0 })
    }

    @Test
    fun withSplashAdsOffACachedSplashAdIsNotShown() {
        // a later cold start, for which remote config turns splash ads off
        UserPrefs.store.put("key_user_agreed", true).applyChanges()
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("ad_nofirststart_open" to false))
        // The defaults are applied at once, so the off switch holds before the splash ad is cached
        // and before the start.
        RemoteConfigManager.applyRemoteConfig(FirebaseRemoteConfig.getInstance())
        val splashKey = AdLauncher.getStartAdKey(AdSplashType.ORGANIC_SPLASH)
        val other = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var cached = false
        // A separate activity fills the splash key's cache through the lifecycle loader; the
        // callback's flag turns true once the request succeeds.
        AdController.getInstance().createLifecycleLoader(other).requestAd(ActivityAdRequest(other, splashKey)) { _, ok -> cached = ok }
        assertTrue(MainScreen.idleUntil { cached })
        val reports = StatisticsSender.getInstance(other).reports
        // Counts show reports for the splash key, compared before and after the start.
        fun shown() = reports.count { it.payload.contains("||f000||") && it.payload.contains("||$splashKey||") }
        val before = shown()

        MainScreen.startToTabs()
        assertEquals(before, shown())
    }
}
