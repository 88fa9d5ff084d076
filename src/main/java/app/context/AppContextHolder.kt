/*
 * Holds the process-wide Application and a weak reference to the current Activity for code that
 * has no context of its own; init must run before app or appContext is read, or the lateinit
 * access throws.
 */
package app.context

import android.app.Activity
import android.app.Application
import android.content.Context
import java.lang.ref.WeakReference

object AppContextHolder {

    @JvmStatic
    lateinit var app: Application

    @JvmField
    var activityRef: WeakReference<Activity>? = null

    @JvmStatic
    val activity: Activity?
        get() = activityRef?.get()

    @JvmStatic
    val appContext: Context get() = app.applicationContext

    fun init(app: Application) {
        this.app = app
    }

    fun attachActivity(activity: Activity) {
        activityRef = WeakReference(activity)
    }
}
