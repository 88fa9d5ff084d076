package app.ad

import android.widget.FrameLayout
import app.ad.key.AdSplashType
import app.ad.scene.BoostType
import app.home.MainScreen
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import statistics.StatisticsSender

/**
 * J16: with the app started from its manifest, the splash ad shows on the first cold start (after
 * consent, through the config-driven waterfall), and a native ad then fills a container.
 */
@RunWith(RobolectricTestRunner::class)
class SplashAdTest {

    @Test
    fun splashAdShowsOnColdStartAndNativeAdFillsContainer() {
        val controller = MainScreen.start()
        val activity = controller.get()
        val reports = StatisticsSender.getInstance(activity).reports
        val splashKey = AdLauncher.getStartAdText(AdSplashType.ORGANIC_SPLASH)
        val shown = MainScreen.idleUntil {
            MainScreen.agree(activity)
            reports.any { it.payload.contains("||f000||") && it.payload.contains("||$splashKey||") }
        }
        assertTrue(reports.map { it.payload }.toString(), shown)

        val container = FrameLayout(activity)
        activity.setContentView(container)
        AdLauncher.showContainerAd(
            activity, activity, AdLauncher.getNativeAdText(AdSplashType.ENVELOPE_RECEIVED_NATIVE),
            container, location = BoostType.PRE_LOAD
        )
        assertTrue(MainScreen.idleUntil { container.childCount > 0 })
    }
}
