/*
 * One entry point for one-shot alarms. It picks the strongest call that the API level and the
 * permission allow, and ignores a null PendingIntent.
 */
package app.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.os.Build

/**
 * Sets a one-shot alarm that also fires in idle mode where the platform allows it.
 */
object AlarmScheduler {

    @JvmStatic
    fun setAlarm(alarmManager: AlarmManager, type: Int, triggerAtMillis: Long, operation: PendingIntent?) {
        if (operation == null) return
        when {
            // On API 31+ without exact-alarm permission, it falls back to an inexact while-idle
            // alarm rather than calling the exact API.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms() ->
                alarmManager.setAndAllowWhileIdle(type, triggerAtMillis, operation)
            // Below API 23 there is no while-idle variant, so the plain exact alarm in the else
            // branch is used.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ->
                alarmManager.setExactAndAllowWhileIdle(type, triggerAtMillis, operation)
            else -> alarmManager.setExact(type, triggerAtMillis, operation)
        }
    }
}
