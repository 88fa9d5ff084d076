/*
 * Feeds one step-counter reading of 1000 to a new StepListener. Before that it stores a last total
 * of 900 with a time an hour before today's start. Because that time is on an earlier day, the
 * 100-step difference is not stored as pending steps. The reading still becomes the listener's
 * total.
 */
package app.step

import android.content.Context
import android.hardware.Sensor
import app.calendar.DateUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

/**
 * Steps walked while the app was away count only when the last total was seen today. Its own
 * sandbox (the config): the listener's first reading is once per process.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["app.step"])
class StepListenerTest {

    @Test
    fun stepsSinceATotalSeenOnAnEarlierDayAreNotCredited() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("app_pref", Context.MODE_PRIVATE)
        // An hour before today's start always falls on the previous day, whatever the time now.
        val yesterday = DateUtils.dateHelper.startOfDay(DateUtils.dateHelper.getCurrentTimeMillis()) - 3_600_000L
        prefs.edit().putLong("key_lsat_step_count_on_stop", 900L).putLong("key_lsat_record_time", yesterday).commit()

        // This is the listener's first reading in this sandbox, the one that compares against the
        // stored total.
        StepListener().onSensorChanged(
            SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER))
                .setValues(floatArrayOf(1000f))
                .build()
        )

        // Nothing stored counts as 0, so no steps are credited. The next check asks a fresh
        // StepListener, so the 1000 is kept outside the instance that got the event.
        assertEquals(0, prefs.getInt("key_step_increase_count", 0))
        // The new total is the next baseline, kept when the main screen stops.
        assertEquals(1000L, StepListener().getStepCount())
    }
}
