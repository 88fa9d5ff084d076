/*
 * setup reads the pref, which defaults to true when absent, and writes false at once, so only the
 * first process after install sees true. Before setup runs, isEnabled answers false.
 */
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

    /** Install referrer tracking, the first-launch start reports, the first cold boot's splash and home's first-enter scroll. */
    fun isEnabled(): Boolean = firstLaunch
}
