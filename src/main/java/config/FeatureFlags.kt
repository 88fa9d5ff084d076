package config

import userdata.UserPrefs

/**
 * Whether this run is the first launch after install. Decided once per process in setup() (from a
 * pref that the first launch clears); every getter answers from that decision.
 */
object FeatureFlags {

    private const val KEY_FIRST_LAUNCH = "key_is_first_launch"

    private var firstLaunch = false

    fun setup() {
        firstLaunch = UserPrefs.store.get(KEY_FIRST_LAUNCH, true)
        if (firstLaunch) {
            UserPrefs.store.put(KEY_FIRST_LAUNCH, false).applyChanges()
        }
    }

    /** Install referrer tracking and the first-launch start reports. */
    fun isEnabled(): Boolean = firstLaunch

    /** The first cold boot's splash. */
    fun isColdBoostEnabled(): Boolean = firstLaunch

    /** Home's first-enter scroll. */
    fun isScrollFixEnabled(): Boolean = firstLaunch
}
