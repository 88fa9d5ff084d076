/*
 * Base of per-request ad parameters. adKey is fixed at construction, and subclasses or callers
 * fill the mutable fields, which start at 0 or null.
 */
package ads

import android.app.Activity
import android.app.Application
import android.view.ViewGroup
import java.lang.ref.WeakReference

abstract class AdParam(val app: Application, activity: Activity, val adKey: String) {
    /**
     * Only the activity is weak; app is held strongly, so it outlives the activity.
     */
    val activityRef = WeakReference(activity)
    var type: Int = 0
    var label: String? = null
    var extras: HashMap<String, String>? = null
    var index = 0
    var container: ViewGroup? = null
}
