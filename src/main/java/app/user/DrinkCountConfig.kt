/*
 * A ThrottleCounter over the coin window; its threshold is watchAdCoinReward from the remote
 * reward config, read again on every threshold() call and converted with toInt().
 */
package app.user

import app.ad.key.RemoteRewardConfig
import app.startup.RemoteConfigManager
import app.throttle.ThrottleCounter
import app.settings.ThrottleSettings

class DrinkCountConfig : ThrottleCounter(ThrottleSettings.coinWindow) {
    override fun threshold(): Int {
        return (RemoteConfigManager.getOrCreateConfig(2) as RemoteRewardConfig).watchAdCoinReward.toInt()
    }
}
