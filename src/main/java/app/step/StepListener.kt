/*
 * Each reading updates the process-wide stepTotal, and only the first reading of the process is
 * compared with the stored total. The state sits in the companion, so all StepListener instances
 * share one first-reading check and one latest total.
 */
package app.step

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.os.Handler
import android.os.Looper
import app.calendar.DateUtils
import app.module.steps.data.sensor.counter.StepCounter
import userdata.UserPrefs

/**
 * Follows the device's step total (TYPE_STEP_COUNTER) to find the steps taken while the app was not
 * counting. MainActivity keeps the last total seen when it stops (`key_lsat_step_count_on_stop`, with
 * its time in `key_lsat_record_time`). The first reading of a process, compared with that total,
 * gives the steps walked in between; when that total was kept today they are stored as
 * `key_step_increase_count`, which [StepCounter.checkIncreaseCount] adds to today's record.
 */
class StepListener : SensorEventListener {

    override fun onSensorChanged(event: SensorEvent) {
        // For TYPE_STEP_COUNTER, values[0] is the float count of steps since the device last
        // booted.
        val total = event.values[0].toLong()
        val store = UserPrefs.store
        if (!firstReadingSeen) {
            firstReadingSeen = true
            // This is -1 when no total was stored, which fails the range check below.
            val lastTotal = store.get(KEY_LAST_TOTAL, -1L)
            val lastTime = store.get(KEY_LAST_TIME, 0L)
            val now = DateUtils.dateHelper.getCurrentTimeMillis()
            // A lower total means the device restarted: its counter began again at 0.
            if (lastTotal in 0 until total && DateUtils.dateHelper.isSameDay(now, lastTime)) {
                store.put(KEY_STEP_INCREASE_COUNT, (total - lastTotal).toInt()).applyChanges()
                // Posted so that StepCounter.checkIncreaseCount runs on the main thread.
                mainHandler.post {
                    // Credited now if today's record is loaded, else once StepCounter has loaded it.
                    StepCounter.checkIncreaseCount()
                }
            }
        }
        // Updated on every reading, including the first.
        stepTotal = total
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    /** The last device step total seen in this process, or -1 before the first reading. */
    fun getStepCount(): Long = stepTotal

    companion object {
        private const val KEY_LAST_TOTAL = "key_lsat_step_count_on_stop"
        private const val KEY_LAST_TIME = "key_lsat_record_time"
        private const val KEY_STEP_INCREASE_COUNT = "key_step_increase_count"

        private val mainHandler = Handler(Looper.getMainLooper())

        @Volatile
        private var stepTotal = -1L

        @Volatile
        private var firstReadingSeen = false
    }
}
