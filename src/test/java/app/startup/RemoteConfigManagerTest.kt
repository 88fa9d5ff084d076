/*
 * Follows config values from Firebase Remote Config into the app. The first test sets Firebase
 * defaults and starts MainActivity so the app fetches. It waits until app.config2's manager
 * reports the fetch, then reads the parsed values through app.startup.RemoteConfigManager and the
 * coin conversion helpers. The second test builds AdConfig and LtvConfig parsers from
 * ConfigParserFactory and loads them directly from the same Firebase instance. That shows how JSON
 * values are read and what an empty string does to each.
 */
package app.startup

import android.os.Looper
import app.ad.key.RemoteRewardConfig
import app.config.AdConfig
import app.home.MainActivity
import app.remoteconfig2.ConfigParserFactory
import app.remoteconfig2.LtvConfig
import app.ui.coinsToDollars
import app.ui.coinsToPoints
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import app.config2.RemoteConfigManager as RemoteConfigCenter

/**
 * The config is fetched through the Firebase stand-in, parsed, and read by the coin economy.
 * Its own sandbox (the config below): it changes the stand-in's defaults.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["app.remoteconfig2"])
class RemoteConfigManagerTest {

    /**
     * The default Firebase instance, so defaults set here are the ones the app and the parsers
     * read.
     */
    private val firebase = FirebaseRemoteConfig.getInstance()

    /**
     * Same polling as in the step tests, but only 300 rounds of 10 ms, about 3 s.
     */
    private fun idleUntil(what: String, condition: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    @Test
    fun appStartFetchesTheConfigAndTheCoinEconomyReadsIt() {
        firebase.setDefaultsAsync(mapOf(
            "coin1_exchange_steps" to 7L,
            "dollar1_exchange_coins" to 20000L,
            "day_steps_exchange_coins_limits" to 1234L,
            "okspin_config" to "{\"okspin_plan\":2,\"ab_test\":\"b\"}"
        ))
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The alias is app.config2's manager, used only for its fetched flag; values are read
        // through app.startup's manager of the same name.
        idleUntil("the fetch") { RemoteConfigCenter.getInstance().isFetched() }
        // One more idle runs anything posted to the main looper after the fetched flag was set.
        shadowOf(Looper.getMainLooper()).idle()

        val reward = RemoteConfigManager.getOrCreateConfig(2) as RemoteRewardConfig
        assertEquals(7L, reward.coin1ExchangeSteps)
        assertEquals(1234L, reward.dayStepsExchangeCoinsLimit)
        // The plan comes from the JSON string in okspin_config, parsed into AdConfig at index 0.
        assertEquals(2, (RemoteConfigManager.getOrCreateConfig(0) as AdConfig).okspinPlan)
        // 40000 coins at 20000 coins a dollar gives 2.0.
        assertEquals(2.0f, coinsToDollars(40000L), 0.0001f)
        // With 7 steps a coin, 70 becomes 70 / 7 = 10.
        assertEquals(10.0f, coinsToPoints(70L), 0.0001f)
    }

    @Test
    fun parsersReadSwitchesJsonAndKeepOrResetOnEmptyValues() {
        // Indices 0 and 3 give the parser types named in the casts.
        val ad = ConfigParserFactory.instance.createParser(0) as AdConfig
        val ltv = ConfigParserFactory.instance.createParser(3) as LtvConfig
        firebase.setDefaultsAsync(mapOf(
            "ad_hotstart_open" to false,
            "okspin_config" to "{\"okspin_plan\":1}",
            "taichi_event" to "{\"top10_ltv_daily\":0.9,\"top20_ltv_daily\":0.7,\"top30_ltv_daily\":0.5," +
                "\"top40_ltv_daily\":0.3,\"top50_ltv_daily\":0.1}"
        ))
        ad.load(firebase)
        ltv.load(firebase)
        assertFalse(ad.isHotstartOpen())
        // No value was set for the first-start switch, so it reads true.
        assertTrue(ad.isFirstStartOpen())
        assertEquals(1, ad.okspinPlan)
        // The JSON has no ab_test field, so abTest is left as an empty string.
        assertEquals("", ad.abTest)
        assertEquals(0.9, ltv.top10LtvDaily, 1e-9)
        assertEquals(0.1, ltv.top50LtvDaily, 1e-9)

        // An empty okspin config keeps the plan; an empty LTV config clears the thresholds.
        firebase.setDefaultsAsync(mapOf("okspin_config" to "", "taichi_event" to ""))
        ad.load(firebase)
        ltv.load(firebase)
        // An empty okspin_config leaves the plan of 1 from the last load, while an empty
        // taichi_event sets the thresholds back to 0.0.
        assertEquals(1, ad.okspinPlan)
        assertEquals(0.0, ltv.top10LtvDaily, 1e-9)
    }
}
