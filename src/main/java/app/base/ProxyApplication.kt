/*
 * Application base holding a host Application; attachBaseContext is public so outside code can
 * call it.
 */
package app.base

import android.app.Application
import android.content.Context
import delegate.AppDelegate

abstract class ProxyApplication(
    mProcessName: String,
    val mBaseApp: Application,
) : Application(), AppDelegate {
    public override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()
    }
}
