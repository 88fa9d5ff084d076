/*
 * Holds the coin and reward numbers used by the app. They start from built-in defaults and are
 * replaced by Firebase Remote Config values when load is called. Each field is a plain mutable
 * property, so readers see the defaults until load has run and the remote values after it.
 */
package app.ad.key

import app.context.AppContextHolder
import app.remoteconfig2.ConfigParser
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import step.counter.smart.walk.android.R

/**
 * 奖励配置
 **/
class RemoteRewardConfig : ConfigParser {

    /**步数和金币兑换比例*/
    var coin1ExchangeSteps = 5L

    /** 金币和美元兑换比例*/
    var dollar1ExchangeCoins = 60000L
    /** 兑换 amazon35 所需金币*/
    var amazon35ExchangeCoins = 2000000L
    /** 兑换 amazon50 所需金币*/
    var amazon50ExchangeCoins = 3000000L
    /** 兑换 amazon85 所需金币*/
    var amazon85ExchangeCoins = 5000000L
    /** 兑换 amazon135 所需金币*/
    var amazon135ExchangeCoins = 8000000L
    /** 每天可以兑换金币的限制*/
    var dayStepsExchangeCoinsLimit = 200000L
    /**新人体验金币*/
    var newUserCoinReward = 60000L
    /** 签到送金币*/
    var signInCoinReward = 5000L
    /** 看广告送金币*/
    var watchAdCoinReward = 100L
    /**第一天金币奖励总额*/
    var firstDayCoinRewardTotal = 450000L
    /**后期额度伸缩比例*/
    var laterDateCoinRewardScale = 0.8
    /** 喝水奖励金币*/
    var drinkWaterCoinReward = 3000L
    /** 分享奖励金币*/
    var shareCoinReward = 3000L

    override fun load(remoteConfig: FirebaseRemoteConfig) {
        // Parameter keys are read from string resources, so AppContextHolder.appContext must
        // already be set before load runs.
        val context = AppContextHolder.appContext
        // Every field is overwritten unconditionally. A key with no remote value and no in-app
        // default makes getLong return 0, and that 0 replaces the built-in default.
        coin1ExchangeSteps = remoteConfig.getLong(context.getString(R.string.coin1_exchange_steps))
        dollar1ExchangeCoins = remoteConfig.getLong(context.getString(R.string.dollar1_exchange_coins))

        amazon35ExchangeCoins = remoteConfig.getLong(context.getString(R.string.amazon35_exchange_coins))
        amazon50ExchangeCoins = remoteConfig.getLong(context.getString(R.string.amazon50_exchange_coins))
        amazon85ExchangeCoins = remoteConfig.getLong(context.getString(R.string.amazon85_exchange_coins))
        amazon135ExchangeCoins = remoteConfig.getLong(context.getString(R.string.amazon135_exchange_coins))

        dayStepsExchangeCoinsLimit =
            remoteConfig.getLong(context.getString(R.string.day_steps_exchange_coins_limits))
        newUserCoinReward = remoteConfig.getLong(context.getString(R.string.newuser_coinreward_number))
        signInCoinReward = remoteConfig.getLong(context.getString(R.string.signin_coinreward_number))
        watchAdCoinReward = remoteConfig.getLong(context.getString(R.string.watchad_coinreward_number))

        firstDayCoinRewardTotal =
            remoteConfig.getLong(context.getString(R.string.firstday_coinreward_total))
        // This is the only fractional setting, so it is read with getDouble rather than getLong.
        laterDateCoinRewardScale =
            remoteConfig.getDouble(context.getString(R.string.laterdate_coinreward_total_scale))
        drinkWaterCoinReward = remoteConfig.getLong(context.getString(R.string.drinkwater_coinreward_number))
        shareCoinReward = remoteConfig.getLong(context.getString(R.string.share_coinreward_number))

    }

}
