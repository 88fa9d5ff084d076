/*
 * Keeps sign-in state in two values, loaded lazily from UserPrefs on first use and always saved
 * together: cycleStart, the start-of-day millis of day 0, and record, one bit per cycle day.
 * refresh restarts the cycle when it is missing, in the future, or seven or more days old, then
 * publishes today's state. markSignedInToday refreshes before setting today's bit, and every
 * change reaches observers through the LiveData.
 */
package app.signin

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.calendar.DateUtils
import userdata.UserPrefs

/**
 * Daily sign-in state: a 7-day cycle that starts on the first day seen and starts again once
 * seven days have passed. Each day of the cycle is signed or not; today's position in the cycle
 * is [getSignedDays].
 */
object SignInManager {

    private const val DAYS = 7
    /**
     * This is 86,400,000 ms, the divisor in dayIndex.
     */
    private const val DAY_MILLIS = 24 * 60 * 60 * 1000L
    private const val KEY_CYCLE_START = "key_sign_in_cycle_start"
    private const val KEY_RECORD = "key_sign_in_record"
    private const val KEY_TOAST_SHOWN = "key_sign_in_toast_shown"

    /** The 7-day record: which days of the current cycle are signed. */
    class SignRecord(private val days: BooleanArray) {
        val isDay0Signed get() = days[0]
        val isDay1Signed get() = days[1]
        val isDay2Signed get() = days[2]
        val isDay3Signed get() = days[3]
        val isDay4Signed get() = days[4]
        val isDay5Signed get() = days[5]
        val isDay6Signed get() = days[6]

        override fun toString() = days.joinToString(",", "[", "]")
    }

    private val signInStateLiveData = MutableLiveData<Boolean>()
    private var cycleStart = -1L
    /**
     * Bit i is day i of the cycle; 0b101 means days 0 and 2 are signed.
     */
    private var record = 0
    private var loaded = false

    val signRecord: SignRecord
        get() {
            ensureLoaded()
            // A record of 5 gives true, false, true, and then false for days 3 to 6.
            return SignRecord(BooleanArray(DAYS) { record and (1 shl it) != 0 })
        }

    val isToastShown: Boolean
        get() = UserPrefs.store.get(KEY_TOAST_SHOWN, false)

    fun markToastShown() {
        UserPrefs.store.put(KEY_TOAST_SHOWN, true).applyChanges()
    }

    fun getSignInStateLiveData(): LiveData<Boolean> {
        ensureLoaded()
        return signInStateLiveData
    }

    /** Reads the stored cycle, then starts a new one if seven days have passed. */
    fun load() {
        // A value of -1 means there is no cycle yet, and refresh replaces it with today.
        cycleStart = UserPrefs.store.get(KEY_CYCLE_START, -1L)
        record = UserPrefs.store.get(KEY_RECORD, 0)
        // This is set before refresh, because refresh calls load again while loaded is false.
        loaded = true
        refresh()
    }

    /** Re-evaluates the cycle for the current day (a new day, a new cycle) and today's state. */
    fun refresh() {
        if (!loaded) {
            load()
            return
        }
        val today = today()
        // For example, with a cycle begun on a Monday, the next Monday gives index 7 and starts a
        // new cycle with nothing signed. A clock set back before the start does the same.
        if (cycleStart < 0 || today < cycleStart || dayIndex(today) >= DAYS) {
            cycleStart = today
            record = 0
            save()
        }
        publish(isSignedInToday())
    }

    fun isSignedInToday(): Boolean {
        ensureLoaded()
        val index = dayIndex(today())
        // An index outside 0..6, which is possible when no refresh ran since the cycle ended,
        // counts as not signed.
        return index in 0 until DAYS && record and (1 shl index) != 0
    }

    /** Today's position in the 7-day cycle, 0..6. */
    fun getSignedDays(): Int {
        ensureLoaded()
        return dayIndex(today())
    }

    fun markSignedInToday() {
        // Refreshing first restarts an expired cycle, so the shift below stays within the seven
        // bits; on day 3 the record gains 8.
        refresh()
        record = record or (1 shl dayIndex(today()))
        save()
        publish(true)
    }

    private fun ensureLoaded() {
        if (!loaded) load()
    }

    private fun today() = DateUtils.dateHelper.startOfDay(DateUtils.dateHelper.getCurrentTimeMillis())

    // Rounded so a day of 23 or 25 hours (a clock change) still counts as one day.
    private fun dayIndex(day: Long) = Math.round((day - cycleStart).toDouble() / DAY_MILLIS).toInt()

    private fun save() {
        UserPrefs.store.put(KEY_CYCLE_START, cycleStart).put(KEY_RECORD, record).applyChanges()
    }

    private fun publish(signed: Boolean) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread observers get the value at once; from other threads it is posted.
            signInStateLiveData.value = signed
        } else {
            signInStateLiveData.postValue(signed)
        }
    }
}
