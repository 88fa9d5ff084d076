package app.analytics

import android.os.Looper
import app.home.MainActivity
import msd.hplh.ab.rgj.hwp.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import step.data.StatisticTempData
import thinking.tracking.ThinkingTracker

@RunWith(RobolectricTestRunner::class)
class StatisticsReporterTest {

    /** Room refuses the main thread, so the table is read on a thread of its own. */
    private fun queued(): List<StatisticTempData> {
        var rows: List<StatisticTempData> = emptyList()
        val reader = Thread { rows = AppDatabase.getInstance().statisticTempDataDao().getAll() }
        reader.start()
        reader.join()
        return rows
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun eventsWaitInTheTempTableUntilTheTrackerIsReady() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // Tracking switched on, tracker not yet initialized.
        ThinkingTracker.cachedConfigValid = true

        StatisticsReporter.report(eventName = "signin_click", modeValue = "home", from = "push")
        waitFor { queued().any { it.adUnitId == "signin_click" } }

        val row = queued().single { it.adUnitId == "signin_click" }
        assertEquals(103, row.dataType)
        assertEquals("home", row.placementId)
        assertEquals("push", row.title)
    }

    @Test
    fun theNamedArgumentsFillTheirProtocolFields() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        ThinkingTracker.cachedConfigValid = true

        // page names the event only when no event name is given; otherwise it is the entrance.
        StatisticsReporter.report(page = "signin_popup_close", from = "home")
        StatisticsReporter.report("2", "buyuser_judge_request", err = "timeout")
        waitFor { queued().size >= 2 }

        val close = queued().single { it.adUnitId == "signin_popup_close" }
        assertEquals("home", close.title)
        val judge = queued().single { it.adUnitId == "buyuser_judge_request" }
        assertEquals("2", judge.placementId)
        assertEquals("timeout", judge.actionText)
        assertTrue(queued().all { it.dataType == 103 })
    }
}
