/*
 * Reads ad switches and OkSpin settings from Firebase Remote Config into one object that callers
 * query through the is getters and the public fields. Each load overwrites every switch with its
 * remote value. Every key is looked up as a string resource through AppContextHolder.appContext,
 * so that context must be set before load runs. Until the first load, all eight switches are true
 * and okspinPlan is 3.
 */
package app.config

import app.context.AppContextHolder
import app.remoteconfig2.ConfigParser
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.json.JSONObject
import step.counter.smart.walk.android.R
import thinking.tracking.ThinkingTracker

class AdConfig : ConfigParser {

    companion object {
    }

    private var firstStartOpen = true       // 首次启动开屏
    private var noFirstStartOpen = true     // 无首启后开屏
    private var hotStartOpen = true         // 热启动开屏
    private var hotStartCoinNative = true
    private var coinAcceptNative = true
    private var signinNative = true
    private var mineNative = true
    private var homeNative = true           // 主页原生广告
    var okspinPlan = 3
    var abTest = ""
    val rewardMap = mutableMapOf<String,Int>()

    override fun load(config: FirebaseRemoteConfig) {
        val ctx = AppContextHolder.appContext

        firstStartOpen = config.getBoolean(ctx.getString(R.string.ad_firststart_open))
        noFirstStartOpen = config.getBoolean(ctx.getString(R.string.ad_nofirststart_open))
        hotStartOpen = config.getBoolean(ctx.getString(R.string.ad_hotstart_open))
        hotStartCoinNative = config.getBoolean(ctx.getString(R.string.ad_hotstart_coin_native))
        coinAcceptNative = config.getBoolean(ctx.getString(R.string.ad_coinaccept_native))
        signinNative = config.getBoolean(ctx.getString(R.string.ad_signin_native))
        mineNative = config.getBoolean(ctx.getString(R.string.ad_mine_native))
        homeNative = config.getBoolean(ctx.getString(R.string.ad_home_native))
        rewardMap.clear()
        // An empty OkSpin string leaves okspinPlan and abTest at their previous values. Malformed
        // JSON makes JSONObject throw out of load, and by then the switches above have already
        // been updated.
        val okspinJson = config.getString(ctx.getString(R.string.okspin_config))
        if (okspinJson.isNotEmpty()) {
            val obj = JSONObject(okspinJson)
            okspinPlan = obj.optInt("okspin_plan", 3)
            abTest = obj.optString("ab_test", "")
            // The literal "{}" still resets okspinPlan to 3 and abTest to its default, but it
            // skips the tracker call, so no user property is written for it.
            if (okspinJson != "{}") {
                ThinkingTracker.userSet(JSONObject().apply {
                    put("okspin_config_identifier", abTest)
                })
            }
        }
    }

    fun isFirstStartOpen(): Boolean = firstStartOpen
    fun isNoFirstStartOpen(): Boolean = noFirstStartOpen
    fun isHotstartOpen(): Boolean = hotStartOpen
    fun isHotstartCoinNative(): Boolean = hotStartCoinNative
    fun isCoinAcceptNative(): Boolean = coinAcceptNative
    fun isSigninNative(): Boolean = signinNative
    fun isMineNative(): Boolean = mineNative
    fun isHomeNative(): Boolean = homeNative
}
