/*
 * Reaches the main tabs with the step counter shadow in place and feeds a step into StepCounter,
 * which must show in today's count on the organic home. It then moves the clock past midnight and
 * fires the scheduled AlarmReceiver alarm, which must reset the shown count to 0. The clock is set
 * before the app starts, so today's row and the midnight alarm are built from that time.
 */
package app.home.organic

import android.app.AlarmManager
import android.content.Context
import android.os.SystemClock
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.calendar.DateUtils
import app.home.MainScreen
import app.home.StepCounterSensorManager
import app.module.alarm.receiver.AlarmReceiver
import app.module.steps.data.sensor.counter.StepCounter
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import step.counter.smart.walk.android.R

/** The day math runs on Robolectric's clock (instrumented packages), so the test can pass midnight. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StepCounterSensorManager::class], instrumentedPackages = ["app.calendar", "app.module.steps"])
class HomeFragmentTest {

    @Test
    fun organicHomeShowsTodaysStepsAndTheNewDayAfterMidnight() {
        SystemClock.setCurrentTimeMillis(1_780_308_000_000L) // 2026-06-01 10:00 UTC
        val activity = MainScreen.startToTabs().get()
        val pager = activity.findViewById<ViewPager>(R.id.vp_fragment)
        // getItem(0) of the pager adapter gives the home page.
        val home = (pager.adapter as androidx.fragment.app.FragmentStatePagerAdapter).getItem(0)
        assertTrue(home is HomeFragment)

        // Steps from the sensor pipeline reach today's row and then the organic home.
        assertTrue(MainScreen.idleUntil { StepCounter.todayRecord.value != null })
        val before = StepCounter.todayRecord.value!!.stepCount
        StepCounter.onNewStep(40)
        val steps = activity.findViewById<TextView>(R.id.tv_today_steps)
        // For example, 120 stored steps plus the 40 new ones must show as "160".
        assertTrue(MainScreen.idleUntil { steps.text.toString() == "${before + 40}" })

        // The midnight alarm starts the new day's row, and the home shows it without a new step.
        val alarmManager = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Picks the first scheduled alarm whose PendingIntent targets AlarmReceiver.
        val alarm = shadowOf(alarmManager).scheduledAlarms.first {
            it.operation != null &&
                shadowOf(it.operation).savedIntent.component?.className == AlarmReceiver::class.java.name
        }
        val today = DateUtils.dateHelper.startOfDay(DateUtils.dateHelper.getCurrentTimeMillis())
        // Moves the clock one second past the next day's start, so the alarm finds a new day.
        SystemClock.setCurrentTimeMillis(DateUtils.dateHelper.nextDayStart(today) + 1_000L)
        shadowOf(alarmManager).fireAlarm(alarm)
        // The text must reach 0 without any new step being reported.
        assertTrue(MainScreen.idleUntil { steps.text.toString() == "0" })
    }
}
