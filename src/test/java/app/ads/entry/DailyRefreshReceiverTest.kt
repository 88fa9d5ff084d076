/*
 * A midnight daily-refresh alarm is checked against Robolectric's clock. MainActivity is started
 * at a fixed time, one watched video is loaded and flushed through TaskManager, and the scheduled
 * alarm is found by its intent action. The clock is then moved just past the next day start and
 * the alarm fired: Home must receive exactly one DailyRefreshEvent and the watched-video count
 * must drop to zero. Broadcasting the same intent again on that day must not post a second event.
 */
package app.ads.entry

import android.app.AlarmManager
import android.app.Application
import android.content.Context
import android.os.Looper
import android.os.SystemClock
import org.robolectric.RuntimeEnvironment
import app.ad.DailyRefreshEvent
import app.calendar.DateUtils
import app.home.MainActivity
import app.task.TaskManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The midnight alarm refreshes the day's data and posts DailyRefreshEvent. DateUtils and the
 * receiver run on Robolectric's clock (the config), so the test can move to the next day.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["app.calendar", "app.ads.entry"])
class DailyRefreshReceiverTest {

    /**
     * EventBus subscriber that counts DailyRefreshEvents; it is registered only after the start so
     * startup does not count.
     */
    class Home {
        var refreshes = 0

        @Subscribe
        fun onDailyRefreshEvent(event: DailyRefreshEvent) {
            refreshes++
        }
    }

    /**
     * Up to 300 rounds of idling the main looper plus a 10 ms real sleep, so work on other threads
     * can finish; about three seconds of real time before it throws with what was awaited.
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
    fun midnightAlarmRefreshesTheDayOnceAndPostsTheEvent() {
        val app = RuntimeEnvironment.getApplication()
        SystemClock.setCurrentTimeMillis(1_780_308_000_000L) // 2026-06-01 10:00 UTC
        Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val home = Home()
        EventBus.getDefault().register(home)

        // One video watched today.
        TaskManager.load()
        // Flushing writes the loaded task data so the watched-video count becomes observable
        // before the day changes.
        TaskManager.flush()
        idleUntil("the watched video") { TaskManager.watchAdLiveData().value?.current() == 1 }

        val alarmManager = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Only alarms with a PendingIntent are inspected, and the one whose saved intent carries
        // the daily refresh action is taken; null fails the next assertion.
        val alarm = shadowOf(alarmManager).scheduledAlarms.firstOrNull {
            it.operation != null &&
                shadowOf(it.operation).savedIntent.action == "step.counter.smart.walk.android.ACTION_DAILY_REFRESH"
        }
        assertNotNull("daily refresh alarm", alarm)

        // nextDayStart gives the start of the following day; one second past it puts the clock
        // clearly into the new day.
        val tomorrow = DateUtils.dateHelper.nextDayStart(DateUtils.dateHelper.getCurrentTimeMillis())
        SystemClock.setCurrentTimeMillis(tomorrow + 1_000L)
        shadowOf(alarmManager).fireAlarm(alarm)
        idleUntil("the refresh event") { home.refreshes == 1 }
        idleUntil("the new day's tasks") { TaskManager.watchAdLiveData().value?.current() == 0 }

        // A second broadcast on the same day refreshes nothing.
        app.sendBroadcast(shadowOf(alarm!!.operation).savedIntent)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, home.refreshes)
        EventBus.getDefault().unregister(home)
    }
}
