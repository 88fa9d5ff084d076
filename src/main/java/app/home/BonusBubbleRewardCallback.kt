/*
 * Pays out a bonus bubble after its reward ad finishes. It credits the coin amount the tapped
 * bubble was showing and shows a coin reward dialog whose "go on" button dismisses it. If more
 * rewards can be earned, it starts that bubble's cool-down and sets all four bubbles to one new
 * amount. Otherwise it hides all four bubbles. It reads the tapped bubble through its bubbleBean
 * live data and finds the other bubbles by id in the fragment's view.
 */
package app.home

import android.view.View
import app.ad.key.AdSplashType
import app.ad.scene.BoostType
import reward.coin.gain.popup.result.view.CoinRewardDialog
import app.ui.setGone
import app.ui.main.home.bonus.bubble.widget.BonusBubbleView
import com.cyc.walker.R.id
import step.counter.smart.walk.android.R

class BonusBubbleRewardCallback(
    private val bubble: BonusBubbleView,
    private val homeFragment: HomeFragment
): () -> Unit {
    override fun invoke() {
        //触发全屏广告后，给予金币
        val coins = this.bubble.bubbleBean!!.countLiveData.value!!
        this.homeFragment.userViewModel.addVideoRewardCoins(coins)
        //显示获取金币弹窗
        val rewardDialog = CoinRewardDialog(
            this.homeFragment,
            homeFragment.fragmentTag,
            coins,
            AdSplashType.OTHER_NATIVE,
            BoostType.BONUS_BUBBLE
        )
        // Only the "go on" button gets an action here, and that action dismisses this same dialog.
        rewardDialog.setGainMoreBtn(
            R.string.dialog_get_more_rewards
        ).setOtherBtn(
            R.string.go_on,
            DismissDialogAction(rewardDialog)
        )
        rewardDialog.show()
        // This check runs after the coins are credited, so the payout just made counts toward it.
        if (this.homeFragment.userViewModel.canEarnMoreReward()) {
            //需要等待冷却，每个气泡倒计时
            this.bubble.startCoolDown()
            //所有bubble一起更新下次奖励金币
            val nextRewardCoins = homeFragment.userViewModel.obtainVideoRewardCoins(false)
            // Each view!! throws if the fragment's view is gone by the time the ad callback runs.
            homeFragment.view!!.findViewById<BonusBubbleView>(id.bubble_1)
                .bubbleBean!!.countLiveData.value = nextRewardCoins
            homeFragment.view!!.findViewById<BonusBubbleView>(id.bubble_2)
                .bubbleBean!!.countLiveData.value = nextRewardCoins
            homeFragment.view!!.findViewById<BonusBubbleView>(id.bubble_3)
                .bubbleBean!!.countLiveData.value = nextRewardCoins
            homeFragment.view!!.findViewById<BonusBubbleView>(id.bubble_4)
                .bubbleBean!!.countLiveData.value = nextRewardCoins
        } else {
            //无法获取更多奖励，隐藏所有bubble
            homeFragment.view!!.findViewById<View>(id.bubble_1).setGone(true)
            homeFragment.view!!.findViewById<View>(id.bubble_2).setGone(true)
            homeFragment.view!!.findViewById<View>(id.bubble_3).setGone(true)
            homeFragment.view!!.findViewById<View>(id.bubble_4).setGone(true)
        }
    }
}
