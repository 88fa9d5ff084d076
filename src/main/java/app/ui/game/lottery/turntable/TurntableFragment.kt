/*
 * Runs a daily-limited spin-the-wheel coin game screen. refreshData loads the daily spin count
 * from remote config and restores today's counters from UserPrefs, or resets them on a new day.
 * Each spin picks a weighted random prize, rotates turntable_view to the matching sector, and in
 * the completion callback decrements, persists and credits the result. When spins run out, a
 * reward video can grant one extra spin. saveRecord persists the counters and then calls
 * refreshUi, so every state change updates the labels.
 */
package app.ui.game.lottery.turntable

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import step.counter.smart.walk.android.R

import app.analytics.StatisticsReporter
import app.ad.key.AdSplashType
import app.ad.scene.BoostType
import app.calendar.DateUtils
import app.config.TimingConfig
import app.dialog.nocoin.NoCoinRewardDialog
import reward.coin.gain.popup.result.view.CoinRewardDialog
import logging.Logger
import userdata.UserPrefs
import app.startup.RemoteConfigManager
import app.user.coins.UserCoinViewModel
import ui.reward.RewardVideoDialog

import kaye.anz.bi.qd.fe.BaseFragment

import app.viewmodel.AppViewModelProvider

import kotlinx.android.synthetic.main.turntable_fragment.*

class TurntableFragment : BaseFragment() {

    val userViewModel: UserCoinViewModel by lazy { AppViewModelProvider.getInstance().get<UserCoinViewModel>(
        UserCoinViewModel::class.java) }

    // Daily base spin count, overwritten from config gameRoundNumber in refreshData; 3 applies
    // only until then.
    private var unitTimes = 3
    // Spins left today; restored from or written to UserPrefs under key_turntable_lottery_count.
    private var lotteryTimes = 3
    // Remaining video-for-extra-spin offers, reset each day to 1 or 0 depending on config
    // secondRoundChance.
    private var rewardTimes = 1

    // These are keys into coinMap, not coin amounts.
    private val COIN_TYPE_10000 = 0
    private val COIN_TYPE_5000 = 1
    private val COIN_TYPE_1000 = 2
    private val COIN_TYPE_800 = 3
    private val COIN_TYPE_100 = 4
    private val COIN_TYPE_0 = 5

    // Holds an entry for every type the draw can return, so the !! lookup of the drawn type finds
    // a value.
    private val coinMap: Map<Int, Long> = mapOf(COIN_TYPE_10000 to 10000L, COIN_TYPE_5000 to 5000L, COIN_TYPE_1000 to 1000L, COIN_TYPE_800 to 800L, COIN_TYPE_100 to 100L, COIN_TYPE_0 to 0L)
    companion object {
        private const val TAG = "VhSiKhFragment"
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.turntable_fragment, container, false)
    }
    override fun onDestroyView() {
        super.onDestroyView()
        turntable_view.stopAnimation()
    }

    override fun onStart() {
        super.onStart()
        // Runs again on each start, so returning to the screen after midnight resets the counters;
        // on first creation it runs after the call in onViewCreated.
        refreshData()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        StatisticsReporter.report(eventName = "game_show", value = "1");
        refreshData()
        initView()
    }
    private fun initView() {
        refreshUi()


        // Shared by both the wheel icon and the button listeners.
        val startTurntable =  {
            if (lotteryTimes > 0) {
                StatisticsReporter.report(eventName = "game_start", value = "1");
                tv_lottery.stopBlinking()
                anim_down_light.setAnimation(R.raw.turntable_game_down_light)
                anim_top_light.setAnimation(R.raw.turntable_game_top_light)

                anim_down_light.playAnimation()
                anim_top_light.playAnimation()
                // Shown for the length of the spin and hidden again in the rotation callback.
                click_view.visibility = View.VISIBLE



                // The 800 branch never assigns this, so that prize uses sector 0.
                var sectorIndex = 0
                // 生成1到100的随机数
                val randomNum = ((Math.random() * 100).toInt() + 1)
                // 根据随机数获取奖励
                val coinType = when (randomNum) {
                    in 1..9 -> {//10000
                        sectorIndex = 1
                        COIN_TYPE_10000
                    }
                    in 10..54 -> {//5000
                        sectorIndex = 5
                        COIN_TYPE_5000
                    }
                    in 55..84 -> {//1000
                        sectorIndex = 6
                        COIN_TYPE_1000
                    }
                    in 85..94 -> {//800
                        COIN_TYPE_800
                    }
                    in 95..99 ->{
                        sectorIndex = 3
                        COIN_TYPE_100
                    }

                    else -> {
                        // Only randomNum 100 reaches this branch.
                        sectorIndex = 2
                        COIN_TYPE_0
                    }
                }

                val coin = coinMap[coinType]!!

                Logger.log(TAG, "随机数（1-100） $randomNum   抽到金币 $coin 规则：（1..9->10000金币,10..54->5000金币,55..84->1000金币,85..94->800金币,95..99->100金币,100->0金币）")

                // 旋转转盘到指定扇区
                turntable_view.rotateToSector(sectorIndex) {
                    click_view.visibility = View.GONE
                    tv_lottery.startBlinking()
                    anim_down_light.setAnimation(R.raw.turntable_down_light)
                    anim_top_light.setAnimation(R.raw.turntable_top_light)
                    anim_down_light.playAnimation()
                    anim_top_light.playAnimation()
                    // The spin is counted only once the rotation completes, not when it starts.
                    lotteryTimes--
                    saveRecord()
                    if (coinType == COIN_TYPE_0) {
                        // A zero-coin result adds no coins and shows a separate dialog.
                        NoCoinRewardDialog(this).show()
                    } else {
                        // Coins are credited before the reward dialog appears, so dismissing it
                        // does not lose them.
                        userViewModel.addCoins(coin)

                        val dialog = CoinRewardDialog(this, fragmentTag, coin, AdSplashType.OTHER_NATIVE, BoostType.TURNTABLE)
                        dialog
                            .setGainMoreBtn(R.string.dialog_get_more_rewards)
                            .setOtherBtn(R.string.go_on) {
                                dialog.dismiss()
                            }
                            .onGainCoinClick {
                                StatisticsReporter.report(eventName = "game_popup_watchad", value = "1");
                            }
                            // 显示回调
                            .onShown {
                                StatisticsReporter.report(eventName = "game_popup_show", value = "1");
                            }
                            .onDismiss { _, _ ->
                                StatisticsReporter.report(eventName = "game_popup_continue", value = "1");
                            }
                            .show()
                    }


                }

            } else {
                // Out of spins: offer the video while offers remain, otherwise show a centered
                // custom toast.
                if (rewardTimes > 0) {
                    showVideoReward()
                    StatisticsReporter.report(eventName = "coin_popup_get", value = "${BoostType.TURNTABLE.code}");
                } else {
                    val toast = Toast(activity)
                    toast.view = LayoutInflater.from(activity).inflate(R.layout.game_no_chance_toast, null)
                    toast.duration = Toast.LENGTH_SHORT
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                }
            }
        };
        iv_luck_draw.setOnClickListener {
            startTurntable()
        }
        tv_lottery.setOnClickListener {
            startTurntable()
        }
        tv_lottery.setBackgrounds(R.drawable.icon_yellow_btn,R.drawable.icon_yellow_btn_down)
        iv_close.setOnClickListener {
            navigateUp()
        }

    }

    private fun refreshData() {
        //加载配置信息
        val timeConfig = RemoteConfigManager.getOrCreateConfig(1) as TimingConfig
        // Any fractional part of the configured round number is dropped by toInt.
        unitTimes = timeConfig.gameRoundNumber.toInt()
        // Converts the config flag into an offer count of 1 or 0.
        val rewardNumber = if (timeConfig.secondRoundChance) {
            1
        } else {
            0
        }
        //加载抽奖次数
        val now = DateUtils.dateHelper.getCurrentTimeMillis()
        val store = UserPrefs.store
        // A missing refresh time reads as 0L before the same-day comparison.
        if (DateUtils.dateHelper.isSameDay(now, store.get("key_turntable_lottery_refresh_time", 0L))) {
            //上次刷新的时间就是今天，加载上次的抽奖次数
            lotteryTimes = store.get("key_turntable_lottery_count", unitTimes)
            rewardTimes = store.get("key_turntable_lottery_reward_count", rewardNumber)
        } else {
            //上次刷新的事件不是今天，置为默认数据
            lotteryTimes = unitTimes
            rewardTimes = rewardNumber
            // Stamps today's time, so later loads the same day read these persisted counters.
            saveRecord()
        }
        refreshUi()

    }

    private fun refreshUi() {
        // The count label is set first, and the button text then shows start, more chances, or no
        // chances.
        tv_lottery_times.text = getString(R.string.turntable_lottery_times, lotteryTimes)
        if (lotteryTimes > 0) {
            tv_lottery.text = getString(R.string.start)
        } else {
            if (rewardTimes > 0) {
                tv_lottery.text = getString(R.string.turntable_more_chances)
            } else {
                //不可抽奖
                tv_lottery.text = getString(R.string.turntable_no_chances)
            }
        }

    }
    private fun saveRecord() {
        UserPrefs.store
            .put("key_turntable_lottery_count", lotteryTimes)
            .put("key_turntable_lottery_reward_count", rewardTimes)
            .put("key_turntable_lottery_refresh_time", DateUtils.dateHelper.getCurrentTimeMillis())
            .applyChanges()
        refreshUi()
    }


    private fun showVideoReward() {
        StatisticsReporter.report(eventName = "game_start_5chances", value = "1");
        // The reward dialog hooks only report analytics, except onRewardReceive.
        RewardVideoDialog(this, BoostType.TURNTABLE)
            // 广告开始播放
            .onRewardClick {
                StatisticsReporter.report(eventName = "game_5chances_watchad", value = "1");
            }
            // 广告获得奖励
            .onRewardReceive {
                // Trades one offer for one spin and persists both; the spin itself waits for the
                // user's next tap.
                lotteryTimes++
                rewardTimes--
                saveRecord()
            }

            // 显示回调
            .onShown {
                StatisticsReporter.report(eventName = "game_5chances_show", value = "1");
            }
            .onDismiss { baseDialog, _ ->
                StatisticsReporter.report(eventName = "game_5chances_close", value = "1");

            }
            .show()
    }



}
