/*
 * Groups what showing one ad needs, keeping the activity only through a weak reference.
 */
package ads

import app.ads.unity2.AdHolder
import android.app.Activity
import android.view.ViewGroup
import java.lang.ref.WeakReference

open class AdShowParams(
    activity: Activity,
    val adData: AdHolder,
    val container: ViewGroup? = null,
    var tag: String? = null,
    val extras: HashMap<String, String>? = null
) {
    /**
     * get() returns null once the activity has been garbage collected, so callers must check for
     * it.
     */
    val activityRef = WeakReference(activity)
}
