/*
 * Reads the version name of the installed package "com.android.vending" through the PackageManager
 * and checks whether it is at least 6.8.24, comparing the dotted parts as integers from left to
 * right. One shared instance is created lazily under synchronization, and it holds the application
 * context taken from SourceTrack.
 */
package app.storeversion

import android.content.pm.PackageManager
import android.text.TextUtils
import com.cs.bd.buychannel.SourceTrack

class GpVersionChecker {

    private val appContext = SourceTrack.get.context.applicationContext
    private val packageManager = appContext.packageManager

    companion object {

        private val instance: Lazy<GpVersionChecker> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, {
            GpVersionChecker()
        })

        fun getInstance() = instance.value

    }

    fun isSupportedVersion() : Boolean {
        val versionName = getVersionName()
        if (TextUtils.isEmpty(versionName)) return false

        // A name without a dot, such as "7", is rejected here even if it would be numerically
        // newer.
        if (!versionName.contains(".")) return false

        val versionNames = versionName.split(".")

        // Minimum Play Store version: 6.8.24
        val baseVersion = intArrayOf(6, 8, 24)

        return try {
            if (versionNames.isEmpty()) {
                return false
            }
            val major = Integer.parseInt(versionNames[0])
            if (major > baseVersion[0]) {
                return true
            } else if (major < baseVersion[0]) {
                return false
            } else {
                // A name like "6." splits into ["6", ""], so parseInt of the empty part throws and
                // the catch below returns false.
                if (versionNames.size < 2) return false
                val minor = Integer.parseInt(versionNames[1])
                if (minor > baseVersion[1]) {
                    return true
                } else if (minor < baseVersion[1]) {
                    return false
                } else {
                    if (versionNames.size < 3) return false
                    val patch = Integer.parseInt(versionNames[2])
                    return patch >= baseVersion[2]
                }
            }

        } catch (e: java.lang.Exception) {
            // Non-numeric parts such as "24-beta" make parseInt throw, so they count as
            // unsupported.
            e.printStackTrace()
            false
        }
    }

    fun getVersionName() : String {
        try {

            synchronized(appContext) {
                // If the package is not found, getPackageInfo throws and execution reaches the
                // empty-string return.
                val packageInfo = packageManager.getPackageInfo("com.android.vending", PackageManager.MATCH_UNINSTALLED_PACKAGES)
                return packageInfo.versionName
            }

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return ""
    }

}
