/*
 * Offers extra game rounds in exchange for watching a rewarded video. onCreate shows a scene ad,
 * sets the icon and round count, and wires the buttons. Tapping the video button runs
 * onRewardClick, shows a loader, and requests the reward ad. The dialog calls onRewardReceive and
 * dismisses only when the ad closes after granting its reward. Set both callbacks through the
 * chaining setters before the user taps.
 */
package ui.reward

import ads.AdBean.AdListenerAdapter
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.ad.AdLauncher
import app.ad.listener.AdShowCallback
import app.ad.scene.BoostType
import app.config.TimingConfig
import app.dialog.base.BaseDialog
import app.startup.RemoteConfigManager
import app.ui.loading.LoadingView
import app.ui.showToastRes
import app.user.coins.UserCoinViewModel
import kaye.anz.bi.qd.fe.BaseFragment
import app.viewmodel.AppViewModelProvider
import step.counter.smart.walk.android.R

class RewardVideoDialog(private val fragment: BaseFragment, val scene: BoostType) : BaseDialog<RewardVideoDialog>(fragment.requireActivity(),RewardVideoDialog::class.java.name){

    companion object {
        const val TYPE_TURNTABLE = 0
        const val TYPE_SLOT_MACHINE = 1
    }

    private val userViewModel: UserCoinViewModel = AppViewModelProvider.getInstance().get(UserCoinViewModel::class.java)
    private var onRewardClick: (() -> Unit)? = null
    var onRewardReceive: (() -> Unit)? = null

    /**
     * Returns the dialog so setters can be chained before show.
     */
    fun onRewardClick(onReward: () -> Unit): RewardVideoDialog {
        onRewardClick = onReward
        return  this
    }

    fun onRewardReceive(onReward: () -> Unit): RewardVideoDialog {
        onRewardReceive = onReward
        return  this
    }

    override fun getContentLayout(): Int = R.layout.video_reward_dialog

    override fun onCreate() {
        super.onCreate()
        setBackPressEnable(true)
        // This scene ad is requested as soon as the dialog is created, independent of the video
        // button.
        AdLauncher.showSceneAd(activity, AdLauncher.getWatchRewardKey(), scene)
        // Only TURNTABLE gets the turntable icon; every other scene falls back to the slot machine
        // icon.
        if (scene == BoostType.TURNTABLE){
            contentView.findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.icon_turntable_icon)
        }else{
            contentView.findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.icon_slot_machine_icon)
        }
        // The round count in the tip comes from TimingConfig.gameRoundNumber converted with toInt;
        // the cast throws if this key holds another config type.
        val config = RemoteConfigManager.getOrCreateConfig(1) as TimingConfig
        contentView.findViewById<TextView>(R.id.tv_reward_count).text =
            activity.resources.getString(R.string.turntable_more_chances_tips,config.gameRoundNumber.toInt())
        contentView.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            this@RewardVideoDialog.dismiss()
        }
        contentView.findViewById<LinearLayout>(R.id.btn_video).setOnClickListener {
            onRewardClick?.invoke()
            contentView.findViewById<LoadingView>(R.id.loading_view).visibility = View.VISIBLE
            // Local copies let the listener objects below refer to the dialog's scene and activity
            // unambiguously.
            val scene = this@RewardVideoDialog.scene
            val activity = this@RewardVideoDialog.activity
            AdLauncher.showAdWithOwner(
                activity = activity,
                owner = fragment.viewLifecycleOwner,
                adKey = AdLauncher.getWatchRewardKey(),
                listener = object : AdShowCallback {
                    override fun isReady(): Boolean = true
                    // On failure the loader is hidden and a toast shown, while the dialog stays
                    // open so the user can tap again.
                    override fun onAdShowError(code: Int) {
                        contentView.findViewById<LoadingView>(R.id.loading_view).visibility = View.GONE
                        activity.showToastRes(R.string.load_video_ad_failed)
                    }

                    override fun onAdShowSuccess() {
                        contentView.findViewById<LoadingView>(R.id.loading_view).visibility = View.GONE
                    }
                },
                adsListener = object : AdListenerAdapter() {
                    override fun onAdClosed() {
                        // Closed before the ad granted its reward: nothing is credited.
                        if (!isRewarded) return
                        // The reward callback runs before dismiss, so it fires while the dialog is
                        // still showing.
                        onRewardReceive?.invoke()
                        this@RewardVideoDialog.dismiss()
                    }
                },
                location = scene
            )
        }
    }
}
