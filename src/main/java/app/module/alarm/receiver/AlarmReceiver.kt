/*
 * Handles the midnight broadcast without reading the intent, calling ensureTodayRecord before
 * updateStepDataWhenZero.
 */
package app.module.alarm.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.module.steps.data.sensor.counter.StepCounter

/**
 * Fired by StepCounter's alarm at the next midnight: moves the step count to the new day's record
 * and sets the alarm for the following midnight.
 */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        StepCounter.ensureTodayRecord()
        StepCounter.updateStepDataWhenZero()
    }
}
