/*
 * Handles a tap on a bonus bubble. A bubble that is cooling down only reports the tap and shows a
 * toast with the remaining time. Otherwise the tap is reported, and a reward ad is loaded with
 * BonusBubbleRewardCallback to pay out, but only if the user can still earn rewards. Both branches
 * report to the same page, with "to" set to "1" when cooling down and "2" otherwise.
 */
package app.home

import android.view.View
import app.ad.scene.BoostType
import app.analytics.StatisticsReporter
import app.ui.showToastText
import app.ui.showToastRes
import app.ui.main.home.bonus.bubble.widget.BonusBubbleView
import step.counter.smart.walk.android.R

class BubbleClickAction(
    private val view: View,
    private val homeFragment: HomeFragment
): () -> Unit {
    override fun invoke() {
        // The cast throws if this action is attached to anything but a BonusBubbleView.
        val bubble = this.view as BonusBubbleView
        if (bubble.isCoolingDown()) {
            StatisticsReporter.report(
                page = "home_get_coin",
                from = "4",
                to = "1",
            )
            //需要等待冷却，每个气泡倒计时
            val tickCount = bubble.bubbleBean!!.coolDownLiveData.value!!
            // The remaining tick count is split into the two values that fill the tip string's two
            // placeholders.
            val timePair = bubble.obtainCoolDownTimePair(tickCount)
            this.homeFragment.requireContext().showToastText(
                this.homeFragment.requireContext().getString(
                    R.string.home_bonus_bubble_cooling_down_tips,
                    timePair.first,
                    timePair.second
                )
            )
            // Returning here means a cooling bubble never reaches the ad.
            return
        }

        StatisticsReporter.report(
            page = "home_get_coin",
            from = "4",
            to = "2",
        )
        //不需要等待冷却，触发广告
        if (this.homeFragment.userViewModel.canEarnMoreReward()) {
            //可以获取更多奖励
            this.homeFragment.loadAndShowRewardAd(
                BoostType.BONUS_BUBBLE,
                BonusBubbleRewardCallback(bubble, this.homeFragment)
            )
        } else {
            //无法获取更多奖励
            this.homeFragment.requireContext().showToastRes(R.string.not_enough_video_reward_coins)
        }
    }
}
