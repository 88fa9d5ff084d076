/*
 * Builds broadcast PendingIntents with the caller's own flags, adding FLAG_IMMUTABLE where the
 * platform has it.
 */
package app.util

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

/**
 * Broadcast PendingIntents that add FLAG_IMMUTABLE on API 23 and above (required from API 31).
 */
object PendingIntents {

    @JvmStatic
    fun getBroadcast(context: Context, requestCode: Int, intent: Intent, flags: Int): PendingIntent {
        // On API 23 and up, FLAG_UPDATE_CURRENT becomes FLAG_UPDATE_CURRENT or FLAG_IMMUTABLE;
        // below that, the flags pass through unchanged.
        val f = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags or PendingIntent.FLAG_IMMUTABLE else flags
        return PendingIntent.getBroadcast(context, requestCode, intent, f)
    }
}
