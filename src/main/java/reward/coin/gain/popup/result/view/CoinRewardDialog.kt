/*
 * Shows the coins just earned, with a spinning light, a coin fountain, an optional native ad and a
 * button that plays a rewarded video for more coins. onCreate writes the amount, wires the
 * buttons, attaches the native ad after the container's first layout, and fires the fountain 500
 * ms later. doShow starts the endless spin and doDismiss stops it, each reporting an event tagged
 * with the scene code. A finished video replaces coin with the video reward, credits it through
 * UserCoinViewModel and relaunches the fountain.
 */
package reward.coin.gain.popup.result.view

import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.ad.AdLauncher
import app.ad.listener.AdShowCallback
import app.ad.key.AdSplashType
import ads.AdBean
import app.analytics.StatisticsReporter
import app.viewmodel.AppViewModelProvider
import app.ad.scene.BoostType
import com.cyc.walker.R
import app.dialog.base.BaseDialog
import app.ui.getCenterInWindow
import app.ui.runDelayed
import app.ui.showToastRes
import app.ui.widget.CoinFountainView
import app.widget.CoinTextView
import app.ui.loading.LoadingView
import kaye.anz.bi.qd.fe.BaseFragment
import app.user.coins.UserCoinViewModel

///用户金币获取成功dialog
class CoinRewardDialog(
    private val fragment: BaseFragment,
    tag: String, coin:Long,
    private val adKeyType: AdSplashType,
    private val scene: BoostType
): BaseDialog<CoinRewardDialog>(fragment.requireActivity(), tag) {
    /**
     * Kept mutable because a completed reward video overwrites it with the video reward amount,
     * which the dialog then displays.
     */
    private var coin:Long = coin
    /**
     * Set through onGainCoinClick; while it is null, the gain-more click only loads the reward
     * video.
     */
    private var gainCoinClickCallback: ((BaseDialog<*>) -> Unit)? = null
    /**
     * Number of coins in the first fountain; it is read only when the 500 ms delay in onCreate
     * ends, so later changes have no effect. The gain-more fountain always uses 8.
     */
    var animCoinCount = 8

    /**
     * Plays a rewarded video when the view model still allows more rewards; otherwise it only
     * shows a toast. The loading view stays visible until the show errors, fails or reaches
     * onAdShowed, each of which hides it again.
     */
    private fun loadRewardAd() {
        val canEarnMoreReward = userViewModel.canEarnMoreReward()
        if (canEarnMoreReward) {
            getContentView().findViewById<LoadingView>(R.id.loading_view).visibility = View.VISIBLE
            AdLauncher.showAdWithOwner(
                getActivity(), fragment.viewLifecycleOwner, AdLauncher.getWatchRewardKey(), object:
                    AdShowCallback {
                    override fun isReady(): Boolean = true

                    override fun onAdShowError(adType: Int) {
                        getContentView().findViewById<LoadingView>(R.id.loading_view).visibility = View.GONE
                        getActivity().showToastRes(step.counter.smart.walk.android.R.string.load_video_ad_failed)
                    }

                    override fun onAdShowSuccess() {

                    }
                }, object : AdBean.AdListenerAdapter() {
                    override fun onAdShowFailed(adBean: AdBean) {
                        super.onAdShowFailed(adBean)
                        getContentView().findViewById<LoadingView>(R.id.loading_view).visibility = View.GONE
                        getActivity().showToastRes(step.counter.smart.walk.android.R.string.load_video_ad_failed)
                    }
                    override fun onAdShowed(adBean: AdBean) {
                        super.onAdShowed(adBean)
                        getContentView().findViewById<LoadingView>(R.id.loading_view).visibility = View.GONE
                    }
                    override fun onAdClosed() {
                        super.onAdClosed()
                        // Closed before the ad granted its reward: nothing is credited.
                        if (!isRewarded) return
                        // The credited amount comes from the view model, not from the original
                        // coin; for example, a dialog showing "+20" switches to "+" followed by
                        // whatever obtainVideoRewardCoins returns.
                        coin = userViewModel.obtainVideoRewardCoins()
                        userViewModel.addVideoRewardCoins(coin)
                        getContentView().findViewById<TextView>(R.id.tv_coin).text = "+" + coin
                        CoinFountainView.launch(0, 8,
                            getContentView().findViewById<ImageView>(R.id.iv_coin).getCenterInWindow(),
                            CoinFountainView.sharedLocation)
                        // Sends the same event name that doShow sends, with the same scene code.
                        StatisticsReporter.report(event = "coin_received_show", value = scene.code.toString())
                    }
                }, scene, hashMapOf("is_getmore" to "1"))
        } else {
            getActivity().showToastRes(step.counter.smart.walk.android.R.string.not_enough_video_reward_coins)
        }
    }

    override fun doShow() {
        super.doShow()

        // The pivot is the view's centre (0.5 of its own width and height), and one linear turn
        // every 3000 ms gives a constant spin speed.
        val rotateAnimation:RotateAnimation= RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // INFINITE repeats forever, so doDismiss must clear the animation.
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(3000);
        rotateAnimation.setInterpolator(LinearInterpolator());

        getContentView().findViewById<ImageView>(R.id.iv_light).startAnimation(rotateAnimation);

        StatisticsReporter.report(event = "coin_received_show", value = scene.code.toString())
    }

    override fun doDismiss() {
        super.doDismiss()
        getContentView().findViewById<ImageView>(R.id.iv_light).clearAnimation()

        StatisticsReporter.report(event = "coin_received_close", value = scene.code.toString())
    }

    override fun getContentLayout(): Int = step.counter.smart.walk.android.R.layout.coin_rewarded_dialog

    override fun onCreate() {
        super.onCreate()

        // Shows the amount with a plus sign; for example, coin 50 gives "+50".
        getContentView().findViewById<TextView>(R.id.tv_coin).text = "+" + coin

        getContentView().findViewById<View>(R.id.tv_gain_more_coins).setOnClickListener {
            // The caller's callback runs before the video is requested, and the click is reported
            // after both.
            gainCoinClickCallback?.invoke(this)
            loadRewardAd()
            StatisticsReporter.report(event = "coin_received_getmore", value = scene.code.toString())
        }

        if (AdLauncher.getConfig().isCoinAcceptNative()) {
            // Waits for the container's first layout so its width is known; that width is passed
            // as the index argument.
            getContentView().findViewById<FrameLayout>(R.id.ad_container).addOnLayoutChangeListener(object: View.OnLayoutChangeListener{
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
                    // Posting defers the ad request until the current layout pass has finished.
                    getContentView().post {
                        AdLauncher.showContainerAd(getActivity(), fragment.viewLifecycleOwner,
                            AdLauncher.getNativeAdKey(adKeyType),
                            getContentView().findViewById<FrameLayout>(R.id.ad_container),
                            index = getContentView().findViewById<FrameLayout>(R.id.ad_container).width
                            , location = scene)
                    }
                    // Removing the listener at once means later layouts never request another
                    // native ad.
                    getContentView().findViewById<FrameLayout>(R.id.ad_container).removeOnLayoutChangeListener(this)
                }
            })
        }

        // Same check that loadRewardAd repeats on click; showSceneAd is called only while more
        // rewards can still be earned.
        val canEarnMoreReward = userViewModel.canEarnMoreReward()
        if (canEarnMoreReward) {
            AdLauncher.showSceneAd(getActivity(), AdLauncher.getWatchRewardKey(), scene);
        }

        runDelayed (500L) {
            //等待dialog弹出来后再发射金币
            if (getContentView().findViewById<ImageView>(R.id.iv_coin) != null) {
                CoinFountainView.launch(0, animCoinCount,
                    getContentView().findViewById<ImageView>(R.id.iv_coin).getCenterInWindow(),
                    CoinFountainView.sharedLocation)
            }
        }


    }

    /**
     * Returns the BaseDialog type, so chaining after this call loses setGainMoreBtn and
     * setOtherBtn unless the result is cast.
     */
    fun onGainCoinClick(callback: (BaseDialog<*>) -> Unit):BaseDialog<*> {
        gainCoinClickCallback = callback
        return this
    }

    fun setGainMoreBtn(leftRes:Int, coin:Long = 0) : CoinRewardDialog{
        getContentView().findViewById<CoinTextView>(R.id.tv_gain_more_coins).setText(leftRes, coin)
        return this
    }

    /**
     * Makes the extra button visible and sets its label; each call replaces the previous click
     * handler.
     */
    fun setOtherBtn(res:Int, onClick: () -> Unit) : CoinRewardDialog{
        getContentView().findViewById<TextView>(R.id.tv_other_btn).visibility = View.VISIBLE
        getContentView().findViewById<TextView>(R.id.tv_other_btn).setText(res)
        getContentView().findViewById<TextView>(R.id.tv_other_btn).setOnClickListener {
            onClick.invoke()
        }
        return this
    }

    /**
     * Obtained once at construction from the app-wide provider, and used both for the reward
     * checks and for crediting coins.
     */
    private val userViewModel = AppViewModelProvider.getInstance().get(UserCoinViewModel::class.java)

}
