/*
 * Offers a sign-in coin reward that the user earns by watching a rewarded ad. onCreate shows a
 * scene ad and wires the close and get-coins buttons. When the ad config allows it, onCreate also
 * puts a native ad into the container after its first layout. The get-coins button runs
 * loadRewardAd, which shows a loading view until the ad shows or fails. If the rewarded ad closes
 * having granted its reward, onReward credits the coins, marks today as signed in and replaces
 * this dialog with a SignResultDialog. Showing and dismissing each send an analytics event tagged
 * with the scene code.
 */
package app.signin.ui

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.ad.listener.AdShowCallback
import app.config.AdConfig
import ads.AdBean.AdListenerAdapter
import app.ad.key.AdSplashType
import app.ad.key.RemoteRewardConfig
import app.ad.AdLauncher
import app.analytics.StatisticsReporter
import app.ad.scene.BoostType
import com.cyc.walker.R
import kaye.anz.bi.qd.fe.BaseFragment
import app.viewmodel.AppViewModelProvider
import app.signin.SignInManager
import app.dialog.base.BaseDialog
import app.startup.RemoteConfigManager
import app.signin.SignResultDialog
import app.ui.showToastRes
import app.user.coins.UserCoinViewModel
import app.widget.CoinTextView
import app.ui.loading.LoadingView

/**
 * The fragment must be attached when the dialog is built, because requireActivity throws
 * IllegalStateException otherwise.
 */
class CoinRewardDialog(private val fragment: BaseFragment, private val scene: BoostType) : BaseDialog<CoinRewardDialog>(fragment.requireActivity(), CoinRewardDialog::class.java.name) {

    private val userViewModel: UserCoinViewModel = AppViewModelProvider.getInstance().get(UserCoinViewModel::class.java)

    /**
     * 奖励
     */
    private val coinRewardNum: Long = (RemoteConfigManager.getOrCreateConfig(type = 2) as RemoteRewardConfig).signInCoinReward


    override fun getContentLayout(): Int {
        return step.counter.smart.walk.android.R.layout.sign_dialog
    }

    override fun onCreate() {
        super.onCreate()
        setBackPressEnable(true)
        // The config returned for type 0 is cast to AdConfig, so any other type throws
        // ClassCastException here.
        val adConfig = RemoteConfigManager.getOrCreateConfig(type = 0) as AdConfig
        AdLauncher.showSceneAd(activity, AdLauncher.getWatchRewardKey(), scene)
        contentView.findViewById<TextView>(R.id.tv_close).setOnClickListener {
            dismiss()
        }
        // Both events are reported on every tap, before the ad result is known, so they count
        // attempts rather than rewards.
        contentView.findViewById<View>(R.id.tv_get_coins).setOnClickListener {
            loadRewardAd()
            StatisticsReporter.report(event = "signin_popup_watchad")
            StatisticsReporter.report(event = "coin_popup_get", extra = "${scene.code}")
        }
        contentView.findViewById<TextView>(R.id.tv_coin_num).text = coinRewardNum.toString()
        // The same tv_get_coins view is read here as a CoinTextView, and its formatted label takes
        // coinRewardNum as the amount.
        contentView.findViewById<CoinTextView>(R.id.tv_get_coins).run {
            setText(step.counter.smart.walk.android.R.string.sign_get_coin, coinRewardNum)
        }
        if (adConfig.isSigninNative()) {
            // The listener removes itself on its first call, so the native ad is requested once.
            // By then the container has a measured width, which is passed on as index.
            contentView.findViewById<FrameLayout>(R.id.ad_container).addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    // The post defers the ad request until after the current layout pass instead
                    // of running it inside the layout callback.
                    contentView.post {
                        AdLauncher.showContainerAd(
                                activity,
                                fragment.viewLifecycleOwner,
                                AdLauncher.getNativeAdKey(AdSplashType.OTHER_NATIVE),
                                contentView.findViewById<FrameLayout>(R.id.ad_container),
                                index = contentView.findViewById<FrameLayout>(R.id.ad_container).width,
                                location = scene
                        )
                    }
                    contentView.findViewById<FrameLayout>(R.id.ad_container).removeOnLayoutChangeListener(this)
                }
            })
        }
    }

    /**
     * The loading view stays visible until the AdShowCallback reports success or error; both paths
     * hide it again.
     */
    private fun loadRewardAd() {
        val loadingView = contentView.findViewById<LoadingView>(R.id.loading_view)
        loadingView.visibility = View.VISIBLE
        AdLauncher.showAdWithCallback(
                activity,
                fragment.viewLifecycleOwner,
                AdLauncher.getWatchRewardKey(),
                object : AdShowCallback {
                    // Always returns true, so the launcher is never told to hold the ad back on
                    // this callback's account.
                    override fun isReady(): Boolean {
                        return true
                    }

                    override fun onAdShowError(errorCode: Int) {
                        val loadingView = contentView.findViewById<LoadingView>(R.id.loading_view)
                        loadingView.visibility = View.GONE
                        activity.showToastRes(step.counter.smart.walk.android.R.string.load_video_ad_failed)
                    }

                    override fun onAdShowSuccess() {
                        val loadingView = contentView.findViewById<LoadingView>(R.id.loading_view)
                        loadingView.visibility = View.GONE
                    }
                },
                object : AdListenerAdapter() {
                    // onReward is only called here, so coins are credited when the ad closes, and
                    // only if the ad granted its reward.
                    override fun onAdClosed() {
                        super.onAdClosed()
                        if (isRewarded) onReward()
                    }
                },
                scene,
                null
        )
    }


    /**
     * Null until onRewardCallBack is called; when set, it receives the result dialog after that
     * dialog has been shown.
     */
    private var onRewardCallBack: ((SignResultDialog) -> Unit)? = null

    /**
     * Returns this so it can be chained, for example dialog.onRewardCallBack { ... } followed by
     * show().
     */
    fun onRewardCallBack(rewardCallBack: (SignResultDialog) -> Unit): CoinRewardDialog {
        this.onRewardCallBack = rewardCallBack
        return this
    }

    /**
     * transferDismissCallbackTo runs before dismiss, so the hand-over to resultDialog happens
     * before this dialog's dismissal. The result dialog is shown only after this one is gone.
     */
    private fun onReward() {
        setConfirmClicked(true)
        userViewModel.addCoins(coinRewardNum)
        SignInManager.markSignedInToday()
        showToastRes(step.counter.smart.walk.android.R.string.sign_signed_in_today)
        val resultDialog = SignResultDialog(fragment, coinRewardNum, scene)
        transferDismissCallbackTo(resultDialog)
        dismiss()
        resultDialog.show()
        onRewardCallBack?.invoke(resultDialog)
    }

    /**
     * Runs on every dismissal, including dismissal after a reward, so coin_popup_close is not
     * limited to the close button.
     */
    override fun doDismiss() {
        super.doDismiss()
        StatisticsReporter.report(event = "coin_popup_close", extra = "${scene.code}")
    }

    /**
     * Pairs with coin_popup_close, so each show and dismissal of the popup is counted for the
     * scene.
     */
    override fun doShow() {
        super.doShow()
        StatisticsReporter.report(event = "coin_popup_show", extra = "${scene.code}")
    }
}
