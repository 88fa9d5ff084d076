/*
 * Builds an AdParam from the app-wide Application, the given activity and key.
 */
package app.ads.entry

import android.app.Activity
import ads.AdParam
import app.context.AppContextHolder

open class ActivityAdRequest(
    activity: Activity,
    adKey: String,
) : AdParam(
    AppContextHolder.app,
    activity,
    adKey
)
