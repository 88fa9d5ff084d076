/*
 * Pays out a watch-video reward after the ad: it fetches the reward amount, credits it, and shows
 * a coin reward dialog whose "go on" button dismisses it. Unlike the bubble callback, it takes a
 * fresh amount from obtainVideoRewardCoins with its default argument and touches no bubble state.
 */
package app.home

import app.ad.key.AdSplashType
import app.ad.scene.BoostType
import reward.coin.gain.popup.result.view.CoinRewardDialog
import step.counter.smart.walk.android.R

class WatchVideoRewardAction(private val homeFragment: HomeFragment): () -> Unit {
    override fun invoke() {
        //触发全屏广告后，给予金币
        val coins = this.homeFragment.userViewModel.obtainVideoRewardCoins()
        this.homeFragment.userViewModel.addVideoRewardCoins(coins)
        //显示获取金币弹窗
        val rewardDialog = CoinRewardDialog(
            this.homeFragment,
            homeFragment.fragmentTag,
            coins,
            AdSplashType.OTHER_NATIVE,
            BoostType.WATCH_VIDEO
        )
        // Only the "go on" button is paired with an action, DismissDialogAction for this dialog.
        rewardDialog.setGainMoreBtn(
            R.string.dialog_get_more_rewards
        ).setOtherBtn(
            R.string.go_on,
            DismissDialogAction(rewardDialog)
        )
        rewardDialog.show()
    }
}
