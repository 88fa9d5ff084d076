/*
 * Stores each list under its first item's adKey, replacing any earlier list; empty lists are
 * ignored.
 */
package store

import ad.model.AdConfig

/**
 * Keeps the last bundled default ad configs per adKey.
 */
object AdConfigStore {
    private val configs = HashMap<String, List<AdConfig>>()

    fun storeConfigs(list: List<AdConfig>) {
        val adKey = list.firstOrNull()?.adKey ?: return
        configs[adKey] = list
    }
}
