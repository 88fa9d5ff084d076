/*
 * Shows a bonus popup where a sliding arrow bar picks a coin multiple, then plays a rewarded video
 * and, once the ad grants its reward, credits the multiple times BASE_COIN to two view models.
 * onCreate wires the bar: its slide listener keeps lastMultiple and the button label in step, and
 * a final selection starts showRewardAd. The ad's close callback swaps this dialog for a
 * CoinRewardDialog. Show and dismiss each send a statistics event tagged with the scene code.
 */
package app.reward.dialog

import android.util.Range
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ad.listener.AdShowCallback
import ads.AdBean
import app.ad.AdLauncher
import app.ad.key.AdSplashType
import app.ad.scene.BoostType
import app.viewmodel.AppViewModelProvider
import app.dialog.base.BaseDialog
import app.user.coins.UserCoinViewModel
import app.dailyreward.DailyRewardViewModel
import kaye.anz.bi.qd.fe.BaseFragment
import app.ui.loading.LoadingView
import reward.coin.gain.popup.result.view.CoinRewardDialog
import app.report.ArrowSliderLayout
import com.cyc.walker.R
import app.analytics.StatisticsReporter
import app.ui.showToastRes
import step.counter.smart.walk.android.R as AppR

class BonusCoinDialog(private val fragment: BaseFragment, val scene: BoostType, tag: String) :
        BaseDialog<BonusCoinDialog>(fragment.requireActivity(), tag) {

    private val userViewModel: UserCoinViewModel = AppViewModelProvider.getInstance().get(UserCoinViewModel :: class.java)
    private val homeViewModel: DailyRewardViewModel = AppViewModelProvider.getInstance().get(DailyRewardViewModel :: class.java)
    /**
     * Multiple chosen on the bar; it starts at 1 so the button reads x1 before any slide, and it
     * is the factor used when crediting coins.
     */
    private var lastMultiple = 1


    override fun getContentLayout(): Int {
        return AppR.layout.return_bonus_dialog
    }

    override fun onCreate() {
        super.onCreate()

        // The slide animation needs the bar laid out, so it starts on the bar's first layout
        // change and the listener then removes itself, making this a one-shot start.
        contentView.findViewById<ArrowSliderLayout>(R.id.bonus_bar).addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                    v: View?,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int,
            ) {
                if (v == contentView.findViewById<ArrowSliderLayout>(R.id.bonus_bar)) {
                    contentView.findViewById<ArrowSliderLayout>(R.id.bonus_bar).startSlideAnimation()
                    contentView.findViewById<ArrowSliderLayout>(R.id.bonus_bar).removeOnLayoutChangeListener(this)
                }
            }
        })
        contentView.findViewById<ArrowSliderLayout>(R.id.bonus_bar).listener = (object : ArrowSliderLayout.OnSlideListener {
                    // A final pick updates the label and goes straight to the rewarded ad; the ad
                    // result, not this call, decides whether coins are credited.
                    override fun onTargetSelected(multiple: Int) {
                        lastMultiple = multiple
                        updateContent()
                        showRewardAd()
                    }

                    override fun onTargetChanged(multiple: Int) {
                        // While sliding, only the label changes, and only when the value really
                        // differs.
                        if (lastMultiple != multiple) {
                            lastMultiple = multiple
                            updateContent()
                        }
                    }
                })
        contentView.findViewById<TextView>(R.id.tv_bonus_desc).text = "$BASE_COIN"
        updateContent()

        contentView.findViewById<ConstraintLayout>(R.id.tv_get_coins).setOnClickListener {
            // Does not set lastMultiple itself; that value changes only through the slide listener
            // callbacks.
            contentView.findViewById<ArrowSliderLayout>(R.id.bonus_bar).randomSelectMultiple()
        }
        contentView.findViewById<TextView>(R.id.tv_no_thanks).setOnClickListener {
            dismiss()
        }
    }

    private fun showRewardAd() {
        // The loader stays up until the ad is showed or fails; both failure paths below hide it
        // and show the same toast.
        contentView.findViewById<LoadingView>(R.id.loading_view).visibility = View.VISIBLE

        AdLauncher.showAdWithOwner(activity,
            fragment.viewLifecycleOwner,
            AdLauncher.getWatchRewardKey(),
            object : AdShowCallback {
                override fun onAdShowSuccess() {

                }

                override fun onAdShowError(errorCode: Int) {
                    contentView.findViewById<LoadingView>(R.id.loading_view).visibility = View.GONE
                    activity.showToastRes(
                        AppR.string.load_video_ad_failed)
                }

                override fun isReady(): Boolean {
                    return true
                }
            }
            ,object : AdBean.AdListenerAdapter() {
                override fun onAdShowFailed(adBean: AdBean) {
                    super.onAdShowFailed(adBean)
                    contentView.findViewById<LoadingView>(R.id.loading_view).visibility = View.GONE
                    activity.showToastRes(
                        AppR.string.load_video_ad_failed)
                }

                override fun onAdShowed(adBean: AdBean) {
                    super.onAdShowed(adBean)
                    contentView.findViewById<LoadingView>(R.id.loading_view).visibility = View.GONE
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                    // Closed before the ad granted its reward: nothing is credited.
                    if (!isRewarded) return
                    // Credit the reward, then show the coin reward dialog
                    val coins = (lastMultiple * BASE_COIN).toFloat()
                    // Example: with lastMultiple 3, coins is 3000f; the same amount goes to the
                    // user balance and the hot-boot coin count, and reaches the reward dialog as
                    // 3000L.
                    userViewModel.addCoins(coins)
                    homeViewModel.addHotBootCoins(coins)

                    val d = CoinRewardDialog(fragment, tag, coins.toLong(),
                        AdSplashType.ENVELOPE_RECEIVED_NATIVE,
                        scene)
                    d.setGainMoreBtn(AppR.string.dialog_get_more_rewards).
                            setOtherBtn(AppR.string.go_on) { d.dismiss() }
                    d.animCoinCount = 16
                    // Runs before this dialog's dismiss(), and d is shown last, so the reward
                    // dialog takes this one's place instead of stacking on it.
                    this@BonusCoinDialog.transferDismissCallbackTo(d)
                    this@BonusCoinDialog.dismiss()
                    d.show()
                }
            },scene
        )
    }

    private fun updateContent() {
        contentView.findViewById<ConstraintLayout>(R.id.tv_get_coins).findViewById<TextView>(R.id.tv_text).text = "x$lastMultiple"
    }

    override fun doDismiss() {
        super.doDismiss()
        // Pairs with the one-shot start in onCreate so the slide animation does not outlive the
        // dialog.
        contentView.findViewById<ArrowSliderLayout>(R.id.bonus_bar).stopSlideAnimation()
        StatisticsReporter.report(eventName = "coin_popup_close", value = scene.code.toString())
    }

    override fun doShow() {
        super.doShow()
        StatisticsReporter.report(eventName = "coin_popup_show", value = scene.code.toString())
    }

    companion object {
        const val BASE_COIN = 1000L
        /**
         * Pairs of multiple and integer range; the first three ranges run 1–50, 51–80 and 81–100
         * without gaps, while the entry for 100 has the zero-width range (0, 0).
         */
        private val sMultiples = arrayListOf(
                Pair(2, Range(1, 50)),
                Pair(3, Range(51, 80)),
                Pair(4, Range(81, 100)),
                Pair(100, Range(0, 0))
        )

        /**
         * Returns the shared list itself, so any change a caller makes shows up in every later
         * read, findMaxMultiple included.
         */
        fun getMultiples(): ArrayList<Pair<Int, Range<Int>>> {

            return sMultiples
        }

        /**
         * Largest multiple whose range has positive width. Trace: 2 (width 49) gives 2, 3 (29)
         * gives 3, 4 (19) gives 4, 100 (0) is skipped, so the result is 4; an empty list would
         * give 0.
         */
        fun findMaxMultiple() : Int {
            var max = 0
            for (multiple in getMultiples()) {
                val k = multiple.first
                if (k > max && multiple.second.upper - multiple.second.lower > 0) {
                    max = k
                }
            }

            return max
        }

    }
}
