/*
 * Offers to raise a coin reward by watching a rewarded ad. Each raised amount is credited, and
 * then the dialog either offers the next tier or replaces itself with a result dialog. onCreate
 * seeds totalExpandCoins from baseCoins, asks DailyRewardViewModel for the first raised amount,
 * fills the labels, and preloads the scene ad and, when configured, a native ad. Tapping receive
 * runs showRewardAd; when the ad closes with its reward earned, expandCoins is sent to both view
 * models and the next tier is requested. baseCoins and expandCoins are shared by these steps, and
 * updateContent must run after either changes.
 */
package app.ui.coin

import ads.AdBean
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import app.ad.AdLauncher
import app.ad.key.AdSplashType
import app.ad.listener.AdShowCallback
import app.ad.scene.BoostType
import app.analytics.StatisticsReporter
import app.dailyreward.DailyRewardViewModel
import app.dialog.base.BaseDialog
import app.ui.getCenterInWindow
import app.ui.loading.LoadingView
import app.ui.runDelayed
import app.ui.showToastRes
import app.user.coins.UserCoinViewModel
import com.cyc.walker.R
import kaye.anz.bi.qd.fe.BaseFragment
import app.ui.widget.CoinFountainView
import reward.coin.gain.popup.result.view.CoinRewardDialog
import app.widget.CoinTextView
import app.viewmodel.AppViewModelProvider
import step.counter.smart.walk.android.R as AppR

class ExpandCoinDialog(private val fragment: BaseFragment, private var baseCoins: Long, val scene:BoostType, tag:String) :
    BaseDialog<ExpandCoinDialog>(fragment.requireActivity(),tag) {

    private val homeViewModel = AppViewModelProvider.getInstance().get(DailyRewardViewModel::class.java)
    private val userViewModel = AppViewModelProvider.getInstance().get(UserCoinViewModel::class.java)
    /**
     * The amount offered for the next ad; it stays 0 until onCreate asks the view model.
     */
    private var expandCoins = 0L

    override fun getContentLayout(): Int = AppR.layout.daily_bonus_expand_dialog

    private fun showRewardAd() {
        // The loading view stays up until the ad is shown or fails; each of those paths hides it
        // again.
        contentView.findViewById<LoadingView>(R.id.loading_view).isVisible = true
        AdLauncher.showAdWithOwner(activity,fragment.viewLifecycleOwner,
            AdLauncher.getWatchRewardKey(),object :AdShowCallback{
                override fun isReady()=true

                override fun onAdShowSuccess() {

                }

                // A failure reported through the show callback hides the spinner and tells the
                // user the video could not load.
                override fun onAdShowError(code: Int) {
                    contentView.findViewById<LoadingView>(R.id.loading_view).isVisible =
                        false
                    activity.showToastRes(AppR.string.load_video_ad_failed)
                }

            },object: AdBean.AdListenerAdapter(){
                override fun onAdShowed(ad: AdBean) {
                    super.onAdShowed(ad)
                    contentView.findViewById<LoadingView>(R.id.loading_view).isVisible =
                        false
                }

                override fun onAdShowFailed(bean: AdBean) {
                    super.onAdShowFailed(bean)
                    contentView.findViewById<LoadingView>(R.id.loading_view).isVisible =
                        false
                    activity.showToastRes(AppR.string.load_video_ad_failed)
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                    // Closed before the ad granted its reward: nothing is credited.
                    if (!isRewarded) return
                    userViewModel.addCoins(expandCoins)
                    homeViewModel.addExpandCoins(expandCoins)
                    totalExpandCoins += expandCoins
                    // The next tier is requested with the amount just credited, whereas onCreate
                    // uses totalExpandCoins.
                    val upgradeInfo = homeViewModel.obtainNextExpandCoins(expandCoins)
                    val nextExpandCoins = upgradeInfo.totalCoins
                    // Example: base 100 with expandCoins 200. After the ad, 200 is credited and
                    // the total becomes 300; if the view model then returns 400, the dialog shows
                    // 200 and 400.
                    if (nextExpandCoins > 0) {
                        baseCoins = expandCoins
                        expandCoins = nextExpandCoins
                        updateContent()
                        CoinFountainView.launch(0, 12, contentView.findViewById<View>(R.id.iv_small_coin).getCenterInWindow(), CoinFountainView.sharedLocation)
                    } else {
                        val dialog = CoinRewardDialog(
                            fragment, tag, expandCoins,AdSplashType.ENVELOPE_RECEIVED_NATIVE,scene
                        )
                        dialog.animCoinCount = 12
                        dialog.setGainMoreBtn(
                            leftRes = AppR.string.dialog_get_more_rewards
                        ).setOtherBtn(AppR.string.go_on) {
                            dialog.dismiss()
                        }
                        // Runs before dismiss() so the callback is handed over before this
                        // dialog's own dismissal happens.
                        transferDismissCallbackTo(dialog)
                        dismiss()
                        dialog.show()
                    }
                }

            },scene)
    }

    /**
     * A running sum of the base coins plus every amount credited here; it is set from baseCoins in
     * onCreate.
     */
    var totalExpandCoins = 0L
    override fun onCreate() {
        super.onCreate()
        contentView.findViewById<View>(R.id.tv_receive).setOnClickListener {
            showRewardAd()
            StatisticsReporter.report(eventName =  "coin_popup_get", className = scene.code.toString())
        }
        contentView.findViewById<TextView>(R.id.tv_no_thanks).setOnClickListener { dismiss() }
        // Seeded from the constructor amount, and the first tier is computed from it.
        totalExpandCoins = baseCoins
        val upgradeInfo = homeViewModel.obtainNextExpandCoins(totalExpandCoins)
        expandCoins = upgradeInfo.totalCoins
        updateContent()

        // Loads the rewarded ad for this scene before the user taps receive.
        AdLauncher.showSceneAd(activity,AdLauncher.getWatchRewardKey(),scene)
        if (AdLauncher.getConfig().isCoinAcceptNative()) {
            contentView.findViewById<FrameLayout>(R.id.ad_container)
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
                        // Posted so the request runs after the current layout pass rather than
                        // inside the listener.
                        contentView.post {
                            AdLauncher.showContainerAd(
                                activity,
                                fragment.viewLifecycleOwner,
                                AdLauncher.getNativeAdKey(AdSplashType.ENVELOPE_RECEIVED_NATIVE),
                                contentView.findViewById(R.id.ad_container),
                                index = contentView.findViewById<FrameLayout>(R.id.ad_container).width,
                                location = scene
                            )
                        }
                        // Removed after the first call so the native ad is requested once, not on
                        // every relayout.
                        contentView.findViewById<FrameLayout>(R.id.ad_container).removeOnLayoutChangeListener(this)
                    }

                })
        }

        // Delayed so the coin icon has been laid out before its centre is read; the null check
        // covers a layout that lacks that view.
        runDelayed(500) {
            val ivSmallCoin = contentView.findViewById<ImageView>(R.id.iv_small_coin)
            if (ivSmallCoin != null) {
                val location = ivSmallCoin.getCenterInWindow()
                CoinFountainView.launch(0, 12, location, CoinFountainView.sharedLocation)
            }
        }
    }

    override fun doShow() {
        super.doShow()
        // The show, close and tap events all carry the scene code as className, so they can be
        // grouped per scene.
        StatisticsReporter.report(eventName =  "coin_popup_show", className = scene.code.toString())
    }

    override fun doDismiss() {
        super.doDismiss()
        StatisticsReporter.report(eventName =  "coin_popup_close", className = scene.code.toString())
    }

    /**
     * Reads the current baseCoins and expandCoins fields; the button text is built from the string
     * resource together with expandCoins.
     */
    private fun updateContent() {
        contentView.findViewById<TextView>(R.id.tv_base_coins).text = baseCoins.toString()
        contentView.findViewById<TextView>(R.id.tv_expand_coins).text = expandCoins.toString()
        contentView.findViewById<CoinTextView>(R.id.tv_receive).setText(AppR.string.dialog_button_get_coins, expandCoins)
    }
}
