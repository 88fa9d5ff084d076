/*
 * Loads the game round count and the second-round flag from Firebase Remote Config using string
 * resource keys; before load runs, they hold 1 and true.
 */
package app.config

import app.context.AppContextHolder
import app.remoteconfig2.ConfigParser
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import step.counter.smart.walk.android.R

class TimingConfig : ConfigParser {

    var gameRoundNumber = 1L
    var secondRoundChance = true

    override fun load(config: FirebaseRemoteConfig) {
        val ctx = AppContextHolder.appContext

        // 冷启动 提现间隔
        config.getLong(ctx.getString(R.string.nofirststart_popup_withdraw_timegap))
        config.getLong(ctx.getString(R.string.hotstart_popup_coinreward_timegap))
        // The remote long is stored as is, with no range check, so zero or negative values reach
        // callers unchanged.
        gameRoundNumber = config.getLong(ctx.getString(R.string.game_round_number))
        secondRoundChance = config.getBoolean(ctx.getString(R.string.game_secondround_chance))
    }

    companion object {
    }

    fun isSecondRoundChance(): Boolean = secondRoundChance
}
