/*
 * Implements every ActivityLifecycleCallbacks method with an empty body, so a subclass overrides
 * only the lifecycle events it cares about and inherits no-ops for the rest. The class is open for
 * this reason.
 */
package app.ad.key

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * 带默认实现的activity callbacks,使用的时候关注需要的方法就好了。
 **/
open class ActivityCallbacks: Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
