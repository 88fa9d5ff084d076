/*
 * Shows a coin bonus dialog whose receive button plays a rewarded ad; the coins are credited only
 * when that ad closes after granting its reward. On that path it records the daily step bonus as
 * received and hands off to a CoinRewardDialog. onCreate wires the buttons, fills in the coin
 * amount, requests a scene ad, and, when the config allows it, loads a native ad into the
 * container after its first layout. doShow and doDismiss report show and close events tagged with
 * the scene code.
 */
package app.core.main.ui.vm

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.ad.AdLauncher
import app.ad.key.AdSplashType
import app.ad.listener.AdShowCallback
import app.ad.scene.BoostType
import app.analytics.StatisticsReporter
import app.dialog.base.BaseDialog
import app.ui.loading.LoadingView
import app.ui.showToastRes as showToast
import app.user.coins.UserCoinViewModel
import com.cyc.walker.R
import kaye.anz.bi.qd.fe.BaseFragment
import ads.AdBean
import userdata.UserPrefs
import reward.coin.gain.popup.result.view.CoinRewardDialog
import app.widget.CoinTextView
import app.viewmodel.AppViewModelProvider

class DailyBonusDialog(
    private val fragment: BaseFragment,
    private val coins: Long,
    val scene: BoostType,
    tag: String
) : BaseDialog<DailyBonusDialog>(fragment.requireActivity(), tag) {

    /**
     * Receives the coin credit in onAdClosed and is obtained from AppViewModelProvider's singleton
     * rather than created by this dialog.
     */
    private val userViewModel: UserCoinViewModel =
        AppViewModelProvider.getInstance().get(UserCoinViewModel::class.java)

    /**
     * Shows the loading view, then requests the watch-reward ad bound to the fragment's view
     * lifecycle. Two listeners are passed: AdShowCallback for results of the request and the
     * AdBean adapter for the ad's own events. Both failure paths hide the loader and show the same
     * toast.
     */
    private fun showRewardAd() {
        val loadingView = getContentView().findViewById<LoadingView>(R.id.loading_view)
        loadingView.visibility = View.VISIBLE
        AdLauncher.showAdWithOwner(activity,
            fragment.viewLifecycleOwner,
            AdLauncher.getWatchRewardKey(),
            object : AdShowCallback {
                override fun onAdShowSuccess() {
                }

                override fun onAdShowError(code: Int) {
                    getContentView().findViewById<LoadingView>(R.id.loading_view).visibility = View.GONE
                    activity.showToast(step.counter.smart.walk.android.R.string.load_video_ad_failed)
                }

                override fun isReady() = true
            },
            object : AdBean.AdListenerAdapter() {

                override fun onAdShowFailed(adPlatform: AdBean) {
                    super.onAdShowFailed(adPlatform)
                    getContentView().findViewById<LoadingView>(R.id.loading_view).visibility = View.GONE
                    activity.showToast(step.counter.smart.walk.android.R.string.load_video_ad_failed)
                }

                override fun onAdShowed(adPlatform: AdBean) {
                    super.onAdShowed(adPlatform)
                    // Only the loader is handled here; crediting waits until the ad is closed.
                    getContentView().findViewById<LoadingView>(R.id.loading_view).visibility = View.GONE
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                    // Closed before the ad granted its reward: nothing is credited.
                    if (!isRewarded) return
                    userViewModel.addCoins(coins.toFloat())
                    // The flag is written only on the rewarded path, and applyChanges commits the
                    // put.
                    UserPrefs.store.put("key_is_daily_step_bonus_received", true).applyChanges()
                    val d =
                        CoinRewardDialog(
                            fragment,
                            tag,
                            coins,
                            AdSplashType.ENVELOPE_RECEIVED_NATIVE,
                            scene
                        )
                    // d is used inside its own click lambda, which works because the lambda runs
                    // only on a later click, after d is assigned.
                    d.setGainMoreBtn(step.counter.smart.walk.android.R.string.dialog_get_more_rewards)
                        .setOtherBtn(step.counter.smart.walk.android.R.string.go_on) { d.dismiss() }
                    // Done while this dialog is still open and before dismiss(). The reward dialog
                    // is shown only after this one is gone.
                    transferDismissCallbackTo(d)
                    dismiss()
                    d.show()
                }
            }, scene
        )
    }

    override fun doDismiss() {
        super.doDismiss()
        // The close event is tagged with the numeric scene code, matching the show and get events.
        StatisticsReporter.report(event = "coin_popup_close", value = scene.code.toString())
    }

    override fun doShow() {
        super.doShow()
        StatisticsReporter.report(event = "coin_popup_show", value = scene.code.toString())
    }

    override fun onCreate() {
        super.onCreate()
        // Passes the coin amount together with the string resource to CoinTextView, so the button
        // label reflects the coins this dialog grants.
        getContentView().findViewById<CoinTextView>(R.id.tv_receive)
            .setText(step.counter.smart.walk.android.R.string.dialog_button_get_coins, coins)
        // Each click starts an ad request and reports coin_popup_get right away, whatever the
        // outcome of the ad.
        getContentView().findViewById<View>(R.id.tv_receive).setOnClickListener {
            showRewardAd()
            StatisticsReporter.report(event = "coin_popup_get", value = scene.code.toString())
        }
        getContentView().findViewById<TextView>(R.id.tv_no_thanks).setOnClickListener {
            dismiss()
        }
        getContentView().findViewById<TextView>(R.id.tv_coin).text = coins.toString()
        // Called when the dialog is created, before any click, with the same watch-reward key and
        // scene that showRewardAd uses.
        AdLauncher.showSceneAd(activity, AdLauncher.getWatchRewardKey(), scene)
        if (AdLauncher.getConfig().isCoinAcceptNative()) {
            // Load the native ad once the container has been laid out, so its width is known
            getContentView().findViewById<FrameLayout>(R.id.ad_container)
                .addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View?,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // Posted so showContainerAd runs after the current layout pass and reads the
                        // container's settled width, not the width inside the callback.
                        getContentView().post {
                            AdLauncher.showContainerAd(
                                activity,
                                fragment.viewLifecycleOwner,
                                AdLauncher.getNativeAdKey(AdSplashType.ENVELOPE_RECEIVED_NATIVE),
                                getContentView().findViewById<FrameLayout>(R.id.ad_container),
                                index = getContentView().findViewById<FrameLayout>(R.id.ad_container).width,
                                location = scene
                            )
                        }
                        // The listener removes itself after the first layout change, so the native
                        // ad is requested once; later relayouts do not reload it.
                        getContentView().findViewById<FrameLayout>(R.id.ad_container)
                            .removeOnLayoutChangeListener(this)
                    }
                })
        }
    }

    /**
     * Supplies the layout whose views every findViewById call above looks up.
     */
    override fun getContentLayout() = step.counter.smart.walk.android.R.layout.daily_bonus_dialog

}
