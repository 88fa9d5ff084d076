package app.ads.entry

import android.app.Activity
import ads.AdLoader2
import app.context.AppContextHolder

/**
 * Every request pairs the application context from AppContextHolder with the caller's activity.
 */
open class ActivityAdRequest(
    activity: Activity,
    adKey: String,
) : AdLoader2(
    AppContextHolder.app,
    activity,
    adKey
)
