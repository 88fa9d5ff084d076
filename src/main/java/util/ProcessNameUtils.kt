/*
 * Static queries on ActivityManager and PackageManager; each call asks the system again and caches
 * nothing. Missing answers and handled failures come back as false or an empty string instead of
 * exceptions.
 */
package util

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process

/**
 * Process and package facts: the current process name (as the system reports it for this pid),
 * foreground state, versions and the install channel.
 */
object ProcessNameUtils {

    /**
     * The name of this process, looked up by pid; "" when the system reports none.
     */
    fun getCurProcessName(context: Context): String {
        val pid = Process.myPid()
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // The first running process whose pid matches returns its name at once.
        am?.runningAppProcesses?.firstOrNull { it.pid == pid }?.let { return it.processName }
        // Otherwise, from API 28 Application.getProcessName answers; older releases give an empty
        // string.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Application.getProcessName() ?: "" else ""
    }

    /**
     * An unresolved name, the empty string, never equals the package name, so it counts as not
     * main.
     */
    fun isMainProcess(context: Context): Boolean = getCurProcessName(context) == context.packageName

    /**
     * True when a process of the package runs with foreground importance.
     */
    fun isAppForeground(context: Context, packageName: String): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        // Only a process named exactly like the package counts, not one of its ':' sub-processes;
        // a null process list gives false.
        return am.runningAppProcesses?.any {
            it.processName == packageName &&
                it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        } == true
    }

    fun getVersionName(context: Context, packageName: String): String {
        return try {
            // Empty when the package is not installed or has no versionName.
            context.packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    /**
     * The install channel: the package that installed the app, or "" when unknown (side-loaded).
     */
    fun getChannel(context: Context): String {
        return try {
            @Suppress("DEPRECATION")
            context.packageManager.getInstallerPackageName(context.packageName) ?: ""
        } catch (e: IllegalArgumentException) {
            ""
        }
    }
}
