/*
 * Shows a coin envelope popup whose receive button plays a rewarded video ad. Once that ad closes
 * with its reward granted, the popup credits the coins and hands over to a CoinRewardDialog.
 * onCreate sets the coin amount and wires both buttons. It also preloads the scene ad and, when
 * the config allows, loads a native ad into the container after its first layout. The loading view
 * shown on tap is hidden by the showed, show-failed or show-error callback. Show, dismiss and
 * receive taps are each reported with the scene code as label.
 */
package app.reward.dialog2

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.ad.AdLauncher
import app.ad.key.AdSplashType
import app.ad.listener.AdShowCallback
import app.ad.scene.BoostType
import app.analytics.StatisticsReporter
import app.viewmodel.AppViewModelProvider
import app.dialog.base.BaseDialog
import reward.coin.gain.popup.result.view.CoinRewardDialog
import kaye.anz.bi.qd.fe.BaseFragment
import app.ui.loading.LoadingView
import app.ui.showToastRes
import app.user.coins.UserCoinViewModel
import app.widget.CoinTextView
import ads.AdBean
import com.cyc.walker.R
import userdata.UserPrefs

@kotlin.Suppress("PrivatePropertyName")
class EnvelopeRewardDialog(
    private val fragment: BaseFragment,
    private val coins: Long,
    val scene: BoostType,
    tag: String,
    val isFromDrink: Boolean = false
) : BaseDialog<EnvelopeRewardDialog?>(fragment.requireActivity(), tag) {
    private fun showRewardAd() {
        // Without the drink flag, the tap goes on only while the view model allows more video
        // rewards; otherwise a toast is shown and no ad is requested. When isFromDrink is true
        // this limit check is skipped.
        if (!userViewModel.canEarnMoreReward() && !isFromDrink) {
            activity.showToastRes(
                step.counter.smart.walk.android.R.string.not_enough_video_reward_coins
            )
            return
        }
        // The spinner stays visible until a callback below hides it; each callback looks the view
        // up again.
        val loadingView = contentView.findViewById<LoadingView>(R.id.loading_view)
        loadingView.visibility = View.VISIBLE
        AdLauncher.showAdWithOwner(
            activity,
            fragment.viewLifecycleOwner,
            AdLauncher.getWatchRewardKey(),
            object : AdShowCallback {
                override fun isReady(): Boolean {
                    return true
                }

                override fun onAdShowSuccess() {}
                override fun onAdShowError(code: Int) {
                    val loadingView = contentView.findViewById<LoadingView>(R.id.loading_view)
                    loadingView.visibility = View.GONE
                    activity.showToastRes(
                        step.counter.smart.walk.android.R.string.load_video_ad_failed
                    )
                }
            }, object : AdBean.AdListenerAdapter() {
                override fun onAdClosed() {
                    super.onAdClosed()
                    // Closed before the ad granted its reward: nothing is credited.
                    if (!isRewarded) return
                    // Crediting depends on scene and source. A new-user envelope adds plain coins
                    // and stores false under key_need_show_new_user_envelope. Other scenes add
                    // video-reward coins unless the popup came from drink, which adds plain coins.
                    // For example, coins = 500 in a non-drink boost scene calls
                    // addVideoRewardCoins(500).
                    if (scene == BoostType.NEW_USER_ENVELOPE) {
                        userViewModel.addCoins(coins)
                        UserPrefs.store.put("key_need_show_new_user_envelope", false)
                            .applyChanges()
                    } else {
                        if (!isFromDrink) {
                            userViewModel.addVideoRewardCoins(coins)
                        } else {
                            userViewModel.addCoins(coins)
                        }
                    }
                    val rewardDialog = CoinRewardDialog(
                        fragment,
                        tag,
                        coins,
                        AdSplashType.ENVELOPE_RECEIVED_NATIVE,
                        scene
                    )
                    rewardDialog.setGainMoreBtn(step.counter.smart.walk.android.R.string.dialog_get_more_rewards)
                        .setOtherBtn(step.counter.smart.walk.android.R.string.go_on) { rewardDialog.dismiss() }
                    // The callback handover runs while this dialog is still open, and the coin
                    // dialog is shown only after dismiss().
                    transferDismissCallbackTo(rewardDialog)
                    dismiss()
                    rewardDialog.show()
                    // Runs last, after crediting and showing the coin dialog, and receives this
                    // envelope dialog.
                    adClosedClickCallback?.invoke(this@EnvelopeRewardDialog)
                }

                override fun onAdShowed(adBean: AdBean) {
                    super.onAdShowed(adBean)
                    val loadingView = contentView.findViewById<LoadingView>(R.id.loading_view)
                    loadingView.visibility = View.GONE
                }

                override fun onAdShowFailed(adBean: AdBean) {
                    super.onAdShowFailed(adBean)
                    val loadingView = contentView.findViewById<LoadingView>(R.id.loading_view)
                    loadingView.visibility = View.GONE
                    activity.showToastRes(step.counter.smart.walk.android.R.string.load_video_ad_failed)
                }
            }, scene
        )
    }

    /**
     * Dismissal reports coin_popup_close labelled with the scene code.
     */
    override fun doDismiss() {
        super.doDismiss()
        StatisticsReporter.report(
            eventName = "coin_popup_close", label = scene.code.toString()
        )
    }

    override fun getContentLayout(): Int {
        return step.counter.smart.walk.android.R.layout.bonus_envelope_dialog
    }

    override fun doShow() {
        super.doShow()
        StatisticsReporter.report(
            eventName = "coin_popup_show", label = scene.code.toString()
        )
    }

    /**
     * Stores the callback fired after a rewarded ad close and returns this dialog so the call can
     * be chained.
     */
    fun onAdClosedCallBack(callback: (BaseDialog<*>) -> Unit): BaseDialog<*> {
        adClosedClickCallback = callback
        return this
    }

    /**
     * Null until onAdClosedCallBack is called; the ?. call skips it when unset.
     */
    private var adClosedClickCallback: ((BaseDialog<*>) -> Unit)? = null
    override fun onCreate() {
        super.onCreate()
        val tvReceive = contentView.findViewById<CoinTextView>(R.id.tv_receive)
        // tv_receive shows the formatted get_coins string with the count, while tv_coins shows the
        // raw number, e.g. 500 becomes "500".
        tvReceive.setText(step.counter.smart.walk.android.R.string.get_coins, coins)
        val tvCoins = contentView.findViewById<TextView>(R.id.tv_coins)
        tvCoins.text = coins.toString()
        // The click is reported after showRewardAd returns, so it is logged even when the limit
        // gate blocks the ad.
        tvReceive.setOnClickListener {
            showRewardAd()
            StatisticsReporter.report(
                eventName = "coin_popup_get", label = scene.code.toString()
            )
        }
        contentView.findViewById<View>(R.id.tv_no_thanks)
            .setOnClickListener { dismiss() }
        // Preloads the scene's rewarded ad only when more rewards are allowed; this check does not
        // look at isFromDrink.
        if (userViewModel.canEarnMoreReward()) {
            AdLauncher.showSceneAd(
                activity, AdLauncher.getWatchRewardKey(), scene
            )
        }
        if (AdLauncher.getConfig().isCoinAcceptNative()) {
            // Load the native ad once the container has its final width
            contentView.findViewById<FrameLayout>(R.id.ad_container).addOnLayoutChangeListener(
                object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // Posting defers the load past the current layout pass, so the width read
                        // below is the laid-out one. That width is passed as index, e.g. a
                        // 1080-pixel container passes 1080.
                        contentView.post {
                            val nativeAdText = AdLauncher.getNativeAdKey(AdSplashType.ENVELOPE_RECEIVED_NATIVE)
                            AdLauncher.showContainerAd(
                                activity, fragment.viewLifecycleOwner, nativeAdText,
                                contentView.findViewById<FrameLayout>(R.id.ad_container),
                                index = contentView.findViewById<FrameLayout>(R.id.ad_container).width,
                                location = scene
                            )
                        }
                        // The listener removes itself on its first call, so the native ad is
                        // requested once even if the container lays out again.
                        contentView.findViewById<FrameLayout>(R.id.ad_container).removeOnLayoutChangeListener(
                            this
                        )
                    }
                })
        }
    }

    /**
     * App-wide coin view model, read by the reward gates and the crediting branches.
     */
    private val userViewModel = AppViewModelProvider.getInstance().get(
        UserCoinViewModel::class.java
    )

}
