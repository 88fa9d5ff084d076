/*
 * Singleton that maps a numeric type to a new parser: 0 gives AdConfig, 1 TimingConfig, 2
 * RemoteRewardConfig and 3 LtvConfig. Any other type returns null. The private constructor keeps
 * instance the only factory.
 */
package app.remoteconfig2

import app.ad.key.RemoteRewardConfig
import app.config.AdConfig
import app.config.TimingConfig

class ConfigParserFactory {
    companion object {
        @JvmField
        val instance = ConfigParserFactory()
    }

    fun createParser(type: Int): ConfigParser? {
        return when (type) {
            0 -> AdConfig()
            1 -> TimingConfig()
            2 -> RemoteRewardConfig()
            3 -> LtvConfig()
            else -> null
        }
    }

    private constructor()
}
