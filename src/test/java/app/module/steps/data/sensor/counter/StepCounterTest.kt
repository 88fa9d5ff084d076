/*
 * Drives step counting end to end. MainActivity is started with a step-counter sensor registered,
 * and readings are pushed through Robolectric's SensorManager shadow. The test then waits for the
 * count to reach StepCounter.todayRecord, the Room row for the day and StepRecordViewModel. Next
 * it finds the alarm aimed at AlarmReceiver, moves the clock past midnight and fires it. Finally
 * it checks that the new day counts from the last device total, that the old row keeps its count
 * and that an alarm is set for the following midnight.
 */
package app.module.steps.data.sensor.counter

import android.app.AlarmManager
import android.app.Application
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.os.SystemClock
import org.robolectric.RuntimeEnvironment
import app.calendar.DateUtils
import app.home.MainActivity
import app.module.alarm.receiver.AlarmReceiver
import app.viewmodel.AppViewModelProvider
import ko.ijxz.steps.StepRecordViewModel
import msd.hplh.ab.rgj.hwp.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import step.data.StepData
import java.util.concurrent.Executors

/**
 * Step counting with the app started from its manifest. The day math reads the clock through DateUtils and
 * StepCounter; instrumenting those packages puts them on Robolectric's clock, so the test can move
 * to the next day (and the class gets its own sandbox, free of other tests' singletons).
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["app.calendar", "app.module.steps"])
class StepCounterTest {

    private val app = RuntimeEnvironment.getApplication()
    private val sensorManager = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val stepSensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER)

    /**
     * Each round drains the main looper and then sleeps 10 ms so database threads can post back;
     * after 1000 rounds, about 10 s, it fails with an AssertionError naming what it waited for.
     */
    private fun idleUntil(what: String, condition: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * The value sent is the device's running total, not a step delta; the looper is then idled so
     * listeners posted to the main thread run.
     */
    private fun walkTo(total: Float) {
        shadowOf(sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(stepSensor).setValues(floatArrayOf(total)).build()
        )
        shadowOf(Looper.getMainLooper()).idle()
    }

    // Room refuses the main thread.
    private fun row(dayStart: Long) =
        Executors.newSingleThreadExecutor().submit<StepData?> {
            // Each call blocks on a fresh single-thread executor; findRecord giving null for a
            // missing day just makes idleUntil keep waiting.
            AppDatabase.getInstance().stepDataDao().findRecord(dayStart)
        }.get()

    @Test
    fun sensorStepsReachTodaysRowTheViewModelAndTheNextDay() {
        // 2026-06-01 10:00 UTC (Robolectric's clock only moves forward)
        SystemClock.setCurrentTimeMillis(1_780_308_000_000L)
        // Start of the local day on the clock just set; the preferences and the row lookups are
        // keyed on it.
        val today = DateUtils.dateHelper.startOfDay(DateUtils.dateHelper.getCurrentTimeMillis())
        shadowOf(sensorManager).addSensor(stepSensor)
        // The previous run last saw a device total of 900, earlier today.
        app.getSharedPreferences("app_pref", Context.MODE_PRIVATE).edit()
            .putLong("key_lsat_step_count_on_stop", 900L)
            .putLong("key_lsat_record_time", today + 60_000L)
            .commit()

        // setup takes the activity through create, start and resume, which starts the counting.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idleUntil("today's record") { StepCounter.todayRecord.value?.dayStart == today }

        // First reading: the 100 steps walked while the app was away are credited; the live
        // counter only takes it as its baseline.
        walkTo(1000f)
        // 1000 minus the stored 900 gives 100 steps credited for the time away.
        idleUntil("background steps") { StepCounter.todayRecord.value?.stepCount == 100L }
        walkTo(1030f)
        walkTo(1042f)
        // The first reading of 1000 is the live baseline, so 1042 - 1000 = 42, plus the 100
        // credited, gives 142.
        idleUntil("live steps") { StepCounter.todayRecord.value?.stepCount == 142L }
        idleUntil("today's row") { row(today)?.stepCount == 142L }

        val viewModel = AppViewModelProvider.getInstance().get(StepRecordViewModel::class.java)
        idleUntil("view model") { viewModel.todayRecord.value?.stepCount == 142L }

        // The midnight alarm is set for the device's own midnight and rolls the count over.
        val tomorrow = DateUtils.dateHelper.nextDayStart(today)
        val alarmManager = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Alarms without a PendingIntent operation are skipped; the first one whose intent targets
        // AlarmReceiver is taken as the midnight alarm.
        val alarm = shadowOf(alarmManager).scheduledAlarms.firstOrNull {
            it.operation != null &&
                shadowOf(it.operation).savedIntent.component?.className == AlarmReceiver::class.java.name
        }
        assertNotNull("midnight alarm", alarm)
        assertEquals(tomorrow, alarm!!.triggerAtMs)

        // The clock moves to 1 s past midnight before the alarm fires, so the day worked out
        // during the rollover is tomorrow.
        SystemClock.setCurrentTimeMillis(tomorrow + 1_000L)
        shadowOf(alarmManager).fireAlarm(alarm)
        idleUntil("the new day's record") { StepCounter.todayRecord.value?.dayStart == tomorrow }
        // let the database thread's follow-up work (posted after the record) finish before walking on
        repeat(20) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        walkTo(1050f)
        // The new day counts from the previous total of 1042: 1050 - 1042 = 8.
        idleUntil("steps on the new day") { StepCounter.todayRecord.value?.stepCount == 8L }
        idleUntil("the new day's row") { row(tomorrow)?.stepCount == 8L }
        // Yesterday's row still holds 142, so the rollover starts a new row instead of clearing
        // the old one.
        assertEquals(142L, row(today)!!.stepCount)
        assertTrue("re-armed for the next midnight",
            shadowOf(alarmManager).scheduledAlarms.any { it.triggerAtMs == DateUtils.dateHelper.nextDayStart(tomorrow) })
    }
}
