/*
 * Gives callers a stable device id. getDeviceId tries the advertising id, then ANDROID_ID, then a
 * random UUID stored once in private prefs; init only runs that chain early. Both fields are
 * volatile, so reads from any thread see the latest writes.
 */
package app.base

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import java.util.UUID

/**
 * The advertising id (GAID) and the device id.
 *
 * The advertising id comes from Google Play services, which this build does not include: no id
 * service answers, so the id stays absent (null) and tracking counts as limited.
 */
object AdvertisingIdProvider {

    private const val PREFS_NAME = "ad_id_pref"
    private const val KEY_DEVICE_ID = "key_device_id"

    @Volatile
    private var advertisingId: String? = null

    @Volatile
    private var limitAdTracking = true

    fun init(context: Context) {
        // Nothing to ask without Play services' advertising-id service: the id stays absent, and
        // the device id falls back to ANDROID_ID or a kept random id, made now.
        getDeviceId(context)
    }

    fun getAdvertisingId(): String? = advertisingId

    /**
     * True when ad tracking is limited, or no advertising id is known at all.
     */
    fun isLimited(context: Context): Boolean = advertisingId == null || limitAdTracking

    /**
     * The advertising id when known; otherwise ANDROID_ID; otherwise a random id made once and
     * kept in prefs.
     */
    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context): String {
        advertisingId?.let { return it }
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // An empty ANDROID_ID counts as absent, the same as null.
        if (!androidId.isNullOrEmpty()) return androidId
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The first call with no ANDROID_ID writes a new UUID; later calls read it back, so the id
        // survives restarts until the app data is cleared. apply writes in the background, but the
        // value is returned at once.
        return prefs.getString(KEY_DEVICE_ID, null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString(KEY_DEVICE_ID, it).apply()
        }
    }
}
