/*
 * Chooses the AppDelegate for a process by its name, passing that name and the Application to the
 * chosen delegate.
 */
package thinking.tracking

import android.app.Application
import app.ad.listener.ProcessApplication
import app.startup.StepApplication
import delegate.AppDelegate

/**
 * 按进程创建应用代理
 *
 */
object AppDelegateFactory {

    fun createAppDelegate(app: Application, processName: String): AppDelegate {
        // Only the process named exactly after the package counts as the main process; every other
        // process gets ProcessApplication.
        val isMainProcess = processName == app.packageName
        return if (isMainProcess) {
            // 主进程
            StepApplication(processName, app)
        } else {
            // 其他进程
            ProcessApplication(processName, app)
        }
    }
}
