/*
 * Caches attribution details: sender and user type strings are kept in the preferences returned by
 * ServiceLocator. The has* checks inspect the current source record to tell which kind of source
 * is stored. Each check fetches the record anew and treats a missing record as false.
 */
package app.tracking

import android.content.Context
import android.telephony.TelephonyManager
import core.ServiceLocator
import logging.Logger
import source.SourceRecord as Source
import source.SourceType
import java.util.Locale

/**
 * 缓存助手类 获取事件的跟踪记录等信息
 */
object SourceCacheHelper {
    /**
     * 获取sim卡状态
     */
    @JvmStatic
    fun getSimStatus(context: Context): String {
        // Returns "0" when the telephony lookup completes without throwing and "-1" otherwise; the
        // country code itself is not returned.
        return try {
            val telephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            telephonyManager.simCountryIso.uppercase(Locale.getDefault())
            "0"
        } catch (e: Throwable) {
            "-1" //unknown: read fail
        }
    }

    @JvmStatic
    fun getCachedSender(context: Context?): String? {
        // Null when no sender has been saved yet.
        return ServiceLocator.get().prefs().getString("sender", null)
    }

    @JvmStatic
    fun getCachedUserType(context: Context?): String? {
        return ServiceLocator.get().prefs().getString("userType", null)
    }

    @JvmStatic
    fun setCachedSender(context: Context?, pushValue: String?) {
        // Stores under the same "sender" key that getCachedSender reads; the result of commit is
        // ignored.
        ServiceLocator.get().prefs().edit().putString("sender", pushValue).commit()
    }

    @JvmStatic
    fun setCachedUserType(context: Context?, pushValue: String?) {
        ServiceLocator.get().prefs().edit().putString("userType", pushValue).commit()
    }

    fun hasCachedSource(): Boolean {
        // True only when a source exists and reports itself active; a null source gives false.
        return ServiceLocator.get().source()?.isActive() == true
    }

    /**
     * 是否有apk包的缓存
     */
    fun hasCachedApkBuy(): Boolean {
        val trackingSource: Source? = ServiceLocator.get().source()
        // Compares the stored type string with the enum's string form; a null source never
        // matches.
        if (trackingSource?.sourceType() == SourceType.APK_BUY.toString()) {
            Logger.log("source_track", "缓存中，已经保存了apk买量:$trackingSource")
            return true
        }
        return false
    }

    fun isSourceCacheEmpty(): Boolean {
        return ServiceLocator.get().source() == null
    }

    fun hasCachedFbSource(): Boolean {
        val trackingSource: Source = ServiceLocator.get().source() ?: return false
        // Channels 2, 3, 4 and 6 each count as a cached match and are logged; any other channel
        // returns false.
        if (trackingSource.channel() == 2) {
            Logger.log("source_track", "缓存中，已经保存了fb自投:$trackingSource")
            return true
        } else if (trackingSource.channel() == 3) {
            Logger.log("source_track", "缓存中，已经保存了fb非自投:$trackingSource")
            return true
        } else if (trackingSource.channel() == 4) {
            Logger.log("source_track", "缓存中，已经保存了adwords自投:$trackingSource")
            return true
        } else if (trackingSource.channel() == 6) {
            Logger.log("source_track", "缓存中，已经保存了adwords非自投:$trackingSource")
            return true
        }
        return false
    }

    fun hasCachedOrganic(): Boolean {
        val trackingSource: Source? = ServiceLocator.get().source()
        // Same string comparison as hasCachedApkBuy, against the organic type.
        if (trackingSource?.sourceType() == SourceType.ORGANIC.toString()) {
            Logger.log("source_track", "缓存中，已经保存了自然:$trackingSource")
            return true
        }
        return false
    }

    fun hasCachedWithCount(): Boolean {
        val trackingSource: Source? = ServiceLocator.get().source()
        // Same string comparison, against the WITH_COUNT type.
        if (trackingSource?.sourceType() == SourceType.WITH_COUNT.toString()) {
            Logger.log("source_track", "缓存中，已经保存了带量:$trackingSource")
            return true
        }
        return false
    }
}
