/*
 * Tests ThinkingTracker against the in-memory ThinkingAnalyticsSDK, whose eventsNamed lets a test
 * read what was tracked. Each test sets the key_need_init_ta_sdk switch, reports a statistic and
 * calls init. waitUntil pumps the main looper until the queued event arrives.
 */
package thinking.tracking

import android.os.Looper
import app.analytics.StatisticsReporter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import userdata.UserPrefs

/** Statistics go through the queue to ThinkingData; the queue holds them until the tracker is ready. */
@RunWith(RobolectricTestRunner::class)
class ThinkingTrackerTest {

    /**
     * This runs both before and after each test, so no test sees an SDK instance, init flag or
     * cached config left by another.
     */
    @Before
    @After
    fun forgetTracker() {
        // UserPrefs' store outlives one test's application: leave the switch off for the next.
        UserPrefs.store.put("key_need_init_ta_sdk", false).applyChanges()
        ThinkingTracker.sdkInstance = null
        ThinkingTracker.initialized = false
        ThinkingTracker.cachedConfigValid = null
    }

    /**
     * Polls for up to 10 seconds of real time, idling the main looper and sleeping 20 ms between
     * checks. It returns false if the condition never holds.
     */
    private fun waitUntil(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(20)
        }
        return false
    }

    @Test
    fun eventReportedBeforeInitIsQueuedAndReachesThinkingDataOnInit() {
        val app = RuntimeEnvironment.getApplication()
        UserPrefs.store.put("key_need_init_ta_sdk", true).applyChanges()

        StatisticsReporter.report("5", "home_show")
        // Nothing can have been sent yet, because no SDK instance exists before init.
        assertNull(ThinkingTracker.sdkInstance)

        ThinkingTracker.init(app)
        val sdk = ThinkingTracker.sdkInstance!!
        assertTrue(waitUntil { sdk.eventsNamed("home_show").isNotEmpty() })
        assertEquals("5", sdk.eventsNamed("home_show")[0].properties.getString("statistics_obj"))
        // init is expected to track new_device exactly once for a fresh tracker.
        assertEquals(1, sdk.eventsNamed("new_device").size)

        // Once ready, a report goes straight out, not through the queue.
        StatisticsReporter.report("6", "home_show")
        // This is checked at once, without waitUntil, so the second event must be tracked
        // synchronously.
        assertEquals(2, sdk.eventsNamed("home_show").size)
    }

    @Test
    fun withoutTheSwitchTheTrackerStaysOffAndNothingIsSent() {
        val app = RuntimeEnvironment.getApplication()
        UserPrefs.store.put("key_need_init_ta_sdk", false).applyChanges()
        StatisticsReporter.report("5", "home_show")
        ThinkingTracker.init(app)
        assertNull(ThinkingTracker.sdkInstance)
        assertFalse(ThinkingTracker.isInitialized)
    }
}
