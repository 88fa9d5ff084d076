/*
 * StatisticsReporter's named arguments are checked against the protocol fields of the events
 * ThinkingTracker's SDK instance records: entrance, tab, related object, amount, statistics object
 * and remark. The tracker's static state is reset before and after the test so no instance or
 * cached config carries over between tests.
 */
package app.analytics

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import thinking.tracking.ThinkingTracker
import userdata.UserPrefs

/** The named forms the screens report with reach ThinkingData in their protocol fields. */
@RunWith(RobolectricTestRunner::class)
class StatisticsReporterTest {

    /**
     * The tracker keeps its instance and flags in static fields, so resetting them on both sides
     * keeps other tests from seeing this SDK instance.
     */
    @Before
    @After
    fun forgetTracker() {
        ThinkingTracker.sdkInstance = null
        ThinkingTracker.initialized = false
        ThinkingTracker.cachedConfigValid = null
    }

    @Test
    fun namedArgumentsFillTheirProtocolFields() {
        // The flag is set before init so that init creates the SDK instance read with !! below.
        UserPrefs.store.put("key_need_init_ta_sdk", true).applyChanges()
        ThinkingTracker.init(RuntimeEnvironment.getApplication())
        val sdk = ThinkingTracker.sdkInstance!!

        // page names the event only when no event name is given; otherwise it is the entrance.
        StatisticsReporter.report(page = "signin_popup_close", from = "home")
        StatisticsReporter.report(type = "1", eventName = "withdraw_popup_withdraw", page = "2", param = "3", amount = 120f)
        StatisticsReporter.report("2", "buyuser_judge_request", err = "timeout")

        // single() fails if the event was recorded zero or more than one time.
        val close = sdk.eventsNamed("signin_popup_close").single().properties
        assertEquals("home", close.getString("ent_id"))
        val withdraw = sdk.eventsNamed("withdraw_popup_withdraw").single().properties
        assertEquals("1", withdraw.getString("tab_id"))
        assertEquals("2", withdraw.getString("ent_id"))
        assertEquals("3", withdraw.getString("rel_obj"))
        // The float amount 120f arrives in adv_id as the string "120.0".
        assertEquals("120.0", withdraw.getString("adv_id"))
        val judge = sdk.eventsNamed("buyuser_judge_request").single().properties
        assertEquals("2", judge.getString("statistics_obj"))
        assertEquals("timeout", judge.getString("remark"))
        // No call may record an event with an empty name.
        assertFalse(sdk.eventsNamed("").isNotEmpty())
    }
}
