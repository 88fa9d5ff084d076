/*
 * Starts the application's implementation by hand with the tracking switch and first-launch flag
 * set in UserPrefs. It then checks that ThinkingTracker was set up, gave user_source_tag the value
 * 0 and recorded exactly one app_start event. FeatureFlags.setup runs before onCreate, after the
 * preferences are written.
 */
package app.startup

import android.os.Looper
import app.MainApplication
import config.FeatureFlags
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import thinking.tracking.ThinkingTracker
import userdata.UserPrefs

/**
 * App start with statistics switched on: StepApplication's start initialises the tracker inside initSdks,
 * so the install-referrer answer (no store here: SERVICE_UNAVAILABLE) and app_start reach it.
 */
@RunWith(RobolectricTestRunner::class)
class StepApplicationTest {

    /**
     * Runs both before and after each test, so every test starts and ends with the tracker's
     * static fields cleared whatever ran earlier.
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

    @Test
    fun firstStartTagsTheUserAsNotSharedAndReportsAppStart() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        UserPrefs.store.put("key_need_init_ta_sdk", true).put("key_is_first_launch", true).applyChanges()
        FeatureFlags.setup()

        app.appImpl.onCreate()
        // Idling runs the work start posted to the main looper, such as the referrer answer,
        // before the tracker is inspected.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(ThinkingTracker.isInitialized)
        val sdk = ThinkingTracker.sdkInstance!!
        assertEquals(0, sdk.userProperties.getInt("user_source_tag"))
        // Exactly one event, so the start reports app_start once.
        assertEquals(1, sdk.eventsNamed("app_start").size)
    }
}
