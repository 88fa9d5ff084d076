/*
 * Shows a withdrawal popup with four coin tiers read from a remote reward config, a horizontal
 * list of payment methods whose selection sets the logo on every tier row, a live coin and dollar
 * balance, and a button that plays a rewarded video. The video amount is read once at
 * construction. That same value is credited, shown on the button and passed to CoinRewardDialog,
 * which replaces this dialog once the ad closes with a reward. The user LiveData observer is
 * registered in onCreate and removed in doDismiss. Showing, dismissing and tapping buttons send
 * StatisticsReporter events. A tier's withdraw button only checks the balance, shows a toast and
 * reports; it changes no balance.
 */
package app.withdraw.dialog

import ads.AdBean
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.ad.AdLauncher
import app.ad.key.AdSplashType
import app.ad.key.RemoteRewardConfig
import app.ad.listener.AdShowCallback
import app.ad.scene.BoostType
import app.analytics.StatisticsReporter
import app.language.LanguageUtils
import kaye.anz.bi.qd.fe.BaseFragment
import app.dialog.base.BaseDialog
import reward.coin.gain.popup.result.view.CoinRewardDialog
import logging.Logger
import app.model.WithdrawTypeItem
import app.startup.RemoteConfigManager
import app.ui.coinsToDollars
import app.ui.formatDollars
import app.ui.loading.LoadingView
import app.ui.recycler.CustomLinearLayoutManager
import app.ui.showToastRes
import app.widget.CoinTextView
import app.user.UserEntity
import app.user.coins.UserCoinViewModel
import app.util.CouponMathUtil
import app.viewmodel.AppViewModelProvider
import app.withdraw.ui.WithdrawTypeAdapter
import com.cyc.walker.R
import payment.PaymentMethod

/**
 * fragment supplies the activity the dialog is built on and the view lifecycle owner used by the
 * ad call and the balance observer, so it must be attached when the dialog is created; scene sets
 * the analytics page values and is passed to the ad calls and to CoinRewardDialog.
 */
class WithdrawDialog(
    private val fragment: BaseFragment, tag: String,
    private val scene: BoostType
) : BaseDialog<WithdrawDialog?>(fragment.requireActivity(), tag) {
    /**
     * Shared view model from AppViewModelProvider; it holds the balance LiveData and decides
     * whether another rewarded video is allowed.
     */
    private val userViewModel: UserCoinViewModel
    /**
     * Fixed at construction, so the button label, the credited amount and the reward dialog all
     * use this one snapshot even if obtainVideoRewardCoins would later return something else.
     */
    private val coin: Long
    /**
     * Kept so doDismiss removes exactly the observer onCreate added; if onCreate never ran it
     * stays null and nothing is removed.
     */
    private var userObserver: Observer<UserEntity?>? = null

    init {

        userViewModel = AppViewModelProvider.getInstance().get(UserCoinViewModel::class.java)

        coin = userViewModel.obtainVideoRewardCoins()
    }

    override fun getContentLayout(): Int =
        step.counter.smart.walk.android.R.layout.withdraw_dialog

    /**
     * 激励视频（加载）广告
     */
    private fun loadRewardAd() {
        // 判断是否可以看激励获取更多金币
        if (userViewModel.canEarnMoreReward()) {
            // The loading overlay stays visible until a show error, a show failure or the ad
            // actually appearing hides it in one of the callbacks below.
            contentView.findViewById<LoadingView>(R.id.loading_view)
                .setVisibility(View.VISIBLE)
            // 展示激励视频
            AdLauncher.showAdWithOwner(
                getActivity(),
                fragment.getViewLifecycleOwner(),
                AdLauncher.getWatchRewardKey(),
                object : AdShowCallback {
                    // Hides the overlay and shows the same failure toast as onAdShowFailed, so
                    // both failure paths look alike to the user.
                    override fun onAdShowError(code: Int) {
                        contentView.findViewById<LoadingView>(R.id.loading_view)
                            .setVisibility(View.GONE)
                        getActivity().showToastRes(
                            step.counter.smart.walk.android.R.string.load_video_ad_failed
                        )
                    }

                    // Answers true unconditionally; this dialog adds no readiness condition of its
                    // own.
                    override fun isReady(): Boolean {
                        return true
                    }

                    // Left empty because hiding the overlay on display is handled by onAdShowed.
                    override fun onAdShowSuccess() {
                    }
                },
                object : AdBean.AdListenerAdapter() {
                    override fun onAdShowFailed(bean: AdBean) {
                        super.onAdShowFailed(bean)
                        contentView.findViewById<LoadingView>(R.id.loading_view)
                            .setVisibility(View.GONE)
                        getActivity().showToastRes(
                            step.counter.smart.walk.android.R.string.load_video_ad_failed
                        )
                    }

                    // Only hides the overlay; crediting waits for onAdClosed and its reward check.
                    override fun onAdShowed(bean: AdBean) {
                        super.onAdShowed(bean)
                        contentView.findViewById<LoadingView>(R.id.loading_view)
                            .setVisibility(View.GONE)
                    }

                    override fun onAdClosed() {
                        super.onAdClosed()
                        // Closed before the ad granted its reward: nothing is credited.
                        if (!isRewarded) return
                        // 观看完成
                        userViewModel.addVideoRewardCoins(coin)
                        // The reward dialog gets this dialog's tag and scene plus the snapshot
                        // coin amount.
                        val dialog: CoinRewardDialog = CoinRewardDialog(
                            fragment, getTag(), coin,
                            AdSplashType.ENVELOPE_RECEIVED_NATIVE, scene
                        )
                        dialog.setGainMoreBtn(step.counter.smart.walk.android.R.string.dialog_get_more_rewards)
                            .setOtherBtn(
                                step.counter.smart.walk.android.R.string.go_on,
                                { dialog.dismiss() }
                            )
                        // Called while this dialog is still open, before dismiss() and before the
                        // reward dialog is shown.
                        transferDismissCallbackTo(dialog)
                        dismiss()
                        dialog.show()
                    }
                },
                scene
            )
        } else getActivity().showToastRes(
            step.counter.smart.walk.android.R.string.not_enough_video_reward_coins
        )
    }

    /**
     * Wires the whole view in order: balance observer, close and video buttons, payment-method
     * list and preselection, tier rows from the config, then the scene ad and the video button
     * label.
     */
    override fun onCreate() {
        super.onCreate()

        // The cast throws ClassCastException if getOrCreateConfig(2) returns another config type;
        // every tier cost below comes from this one object.
        val conf: RemoteRewardConfig =
            RemoteConfigManager.getOrCreateConfig(2) as RemoteRewardConfig

        // The observer is tied to the fragment's view lifecycle, not to this dialog, so doDismiss
        // removes it.
        userViewModel.userLiveData.observe(
            fragment.getViewLifecycleOwner(),
            Observer<UserEntity?> { userData ->
                if (userData != null) {
                    // 金币数
                    contentView.findViewById<TextView>(R.id.tv_coin).setText(
                        userData.coinRate!!.toLong().toString() + ""
                    )
                    // 美金数
                    contentView.findViewById<TextView>(R.id.tv_dollar).setText(
                        formatDollars(userData.coinRate!!.toLong())
                    )
                }
            }.also { userObserver = it })

        contentView.findViewById<ImageView>(R.id.iv_close)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dismiss()
                }
            })

        // loadRewardAd runs before both reports, so the two events are sent on every tap, even
        // when the reward limit is reached and only a toast appears.
        contentView.findViewById<View>(R.id.btn_video).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                loadRewardAd()
                StatisticsReporter.report(
                    eventName = "withdraw_popup_watchad",
                    page = if (scene === BoostType.WITHDRAW_MINE) "2" else "1"
                )
                // Unlike the event above, coin_popup_get uses the scene's own code as page rather
                // than the "1"/"2" split.
                StatisticsReporter.report(eventName = "coin_popup_get", page = scene.code.toString())
            }
        })

        // Four methods go in a fixed order; where the fifth is placed depends on the device
        // language below.
        val icons: MutableList<WithdrawTypeItem> = ArrayList<WithdrawTypeItem>()
        icons.add(
            WithdrawTypeItem(
                PaymentMethod.AMAZON,
                step.counter.smart.walk.android.R.drawable.icon_withdraw_amazon,
                step.counter.smart.walk.android.R.drawable.icon_withdraw_amazon_selected,
                step.counter.smart.walk.android.R.drawable.icon_amazon
            )
        )
        icons.add(
            WithdrawTypeItem(
                PaymentMethod.DANA,
                step.counter.smart.walk.android.R.drawable.icon_withdraw_dana,
                step.counter.smart.walk.android.R.drawable.icon_withdraw_dana_selected,
                step.counter.smart.walk.android.R.drawable.icon_dana
            )
        )
        icons.add(
            WithdrawTypeItem(
                PaymentMethod.PAYTM,
                step.counter.smart.walk.android.R.drawable.icon_withdraw_paytm,
                step.counter.smart.walk.android.R.drawable.icon_withdraw_paytm_selected,
                step.counter.smart.walk.android.R.drawable.icon_paytm
            )
        )
        icons.add(
            WithdrawTypeItem(
                PaymentMethod.BOLETO,
                step.counter.smart.walk.android.R.drawable.icon_withdraw_boleto,
                step.counter.smart.walk.android.R.drawable.icon_withdraw_boleto_selected,
                step.counter.smart.walk.android.R.drawable.icon_boleto
            )
        )

        // For hi, in and pt the fifth method is appended last; for any other value, including
        // null, it is inserted at index 1, so A,B,C,D becomes A,E,B,C,D.
        when (LanguageUtils.getLanguage(getActivity())) {
            "hi", "in", "pt" -> icons.add(
                WithdrawTypeItem(
                    PaymentMethod.PAYPAL,
                    step.counter.smart.walk.android.R.drawable.icon_withdraw_paypal,
                    step.counter.smart.walk.android.R.drawable.icon_withdraw_paypal_selected,
                    step.counter.smart.walk.android.R.drawable.icon_paypal
                )
            )

            else -> icons.add(
                1, WithdrawTypeItem(
                    PaymentMethod.PAYPAL,
                    step.counter.smart.walk.android.R.drawable.icon_withdraw_paypal,
                    step.counter.smart.walk.android.R.drawable.icon_withdraw_paypal_selected,
                    step.counter.smart.walk.android.R.drawable.icon_paypal
                )
            )
        }


        // The adapter is given the same RecyclerView that receives the layout manager and adapter
        // below.
        val adapter: WithdrawTypeAdapter = WithdrawTypeAdapter(
            contentView.findViewById<RecyclerView>(R.id.rv_list)
        )
        adapter.setData(icons)
        // Every tap sets the picked method's logo on all four tier rows, so the rows always show
        // the same method.
        adapter.setOnClickCallBack { _, bean: WithdrawTypeItem ->
            contentView.findViewById<View>(R.id.withdraw_item_1)
                .findViewById<ImageView>(R.id.iv_item_logo)
                .setBackgroundResource(bean.logo)
            contentView.findViewById<View>(R.id.withdraw_item_2)
                .findViewById<ImageView>(R.id.iv_item_logo)
                .setBackgroundResource(bean.logo)
            contentView.findViewById<View>(R.id.withdraw_item_3)
                .findViewById<ImageView>(R.id.iv_item_logo)
                .setBackgroundResource(bean.logo)
            contentView.findViewById<View>(R.id.withdraw_item_4)
                .findViewById<ImageView>(R.id.iv_item_logo)
                .setBackgroundResource(bean.logo)
        }
        contentView.findViewById<RecyclerView>(R.id.rv_list).setLayoutManager(
            CustomLinearLayoutManager(
                getActivity(),
                RecyclerView.HORIZONTAL, false
            )
        )
        contentView.findViewById<RecyclerView>(R.id.rv_list).setAdapter(adapter)
        Logger.log("OIcalGBV", "getLanguage : " + LanguageUtils.getLanguage(getActivity()))
        val language: String? = LanguageUtils.getLanguage(getActivity())
        // Only hi, in and pt lead to a setSelectedAndCallBack call; any other language makes no
        // preselection call here.
        if (language != null) {
            when (language) {
                "hi" -> adapter.setSelectedAndCallBack(PaymentMethod.PAYTM)
                "in" -> adapter.setSelectedAndCallBack(PaymentMethod.DANA)
                "pt" -> adapter.setSelectedAndCallBack(PaymentMethod.BOLETO)
            }
        }


        // Each of the four rows repeats three steps with its own config field: coin cost text,
        // rounded dollar label, and a withdraw listener that passes the row number "1" to "4" as
        // the report param.
        contentView.findViewById<View>(R.id.withdraw_item_1)
            .findViewById<TextView>(R.id.tv_item_coin)
            .setText(conf.amazon35ExchangeCoins.toString() + "")
        contentView.findViewById<View>(R.id.withdraw_item_1)
            .findViewById<TextView>(R.id.tv_item_dollar)
            .setText(transformCouponValue(coinsToDollars(conf.amazon35ExchangeCoins)))
        contentView.findViewById<View>(R.id.withdraw_item_1)
            .findViewById<TextView>(R.id.tv_item_withdraw)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    withdraw(conf.amazon35ExchangeCoins, "1")
                }
            })

        contentView.findViewById<View>(R.id.withdraw_item_2)
            .findViewById<TextView>(R.id.tv_item_coin)
            .setText(conf.amazon50ExchangeCoins.toString() + "")
        contentView.findViewById<View>(R.id.withdraw_item_2)
            .findViewById<TextView>(R.id.tv_item_dollar)
            .setText(transformCouponValue(coinsToDollars(conf.amazon50ExchangeCoins)))
        contentView.findViewById<View>(R.id.withdraw_item_2)
            .findViewById<TextView>(R.id.tv_item_withdraw)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    withdraw(conf.amazon50ExchangeCoins, "2")
                }
            })

        contentView.findViewById<View>(R.id.withdraw_item_3)
            .findViewById<TextView>(R.id.tv_item_coin)
            .setText(conf.amazon85ExchangeCoins.toString() + "")
        contentView.findViewById<View>(R.id.withdraw_item_3)
            .findViewById<TextView>(R.id.tv_item_dollar)
            .setText(transformCouponValue(coinsToDollars(conf.amazon85ExchangeCoins)))
        contentView.findViewById<View>(R.id.withdraw_item_3)
            .findViewById<TextView>(R.id.tv_item_withdraw)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    withdraw(conf.amazon85ExchangeCoins, "3")
                }
            })

        contentView.findViewById<View>(R.id.withdraw_item_4)
            .findViewById<TextView>(R.id.tv_item_coin)
            .setText(conf.amazon135ExchangeCoins.toString() + "")
        contentView.findViewById<View>(R.id.withdraw_item_4)
            .findViewById<TextView>(R.id.tv_item_dollar)
            .setText(transformCouponValue(coinsToDollars(conf.amazon135ExchangeCoins)))
        contentView.findViewById<View>(R.id.withdraw_item_4)
            .findViewById<TextView>(R.id.tv_item_withdraw)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    withdraw(conf.amazon135ExchangeCoins, "4")
                }
            })

        // Uses the same canEarnMoreReward check as loadRewardAd and runs once per onCreate for
        // this scene.
        if (userViewModel.canEarnMoreReward()) AdLauncher.showSceneAd(
            getActivity(),
            AdLauncher.getWatchRewardKey(), scene
        )
        // The label combines the string resource with the snapshot coin amount used for crediting.
        contentView.findViewById<CoinTextView>(R.id.btn_video).setText(
            step.counter.smart.walk.android.R.string.get_coins,
            coin
        )
    }

    /**
     * Returns the multiple of ten from toWholeNumber when it reaches the value, otherwise that
     * multiple plus five. If toWholeNumber(3.5) yields 3, then 35.0 gives rounded 30, which is
     * below 35, so "$35" is returned; if it yields 4, rounded 40 reaches 35 and "$40" is returned.
     */
    private fun transformCouponValue(coupon: Float): String {
        // coupon / 10 is float division; multiplying the whole number back by ten makes rounded a
        // multiple of ten.
        var rounded: Int = CouponMathUtil.toWholeNumber(coupon / 10) * 10
        if (rounded >= coupon) return "$" + rounded
        else {
            rounded += 5
            return "$" + rounded
        }
    }

    /**
     * Compares the live balance with the tier cost and shows one of two toasts: a balance that
     * covers the cost gets the out-of-stock toast, a smaller one gets the not-enough-coins toast.
     * For example, balance 40000 against cost 35000 reports type "1", while balance 1000 reports
     * type "2".
     */
    private fun withdraw(coin: Long, content: String?) {
        // 是否展示缺货
        val outOfStock: Boolean
        val userEntity: UserEntity? = userViewModel.userLiveData.getValue()
        // Both !! throw NullPointerException if the LiveData has no value yet or coinRate is null,
        // so this relies on the user having been loaded.
        val coinRate: Long = userEntity!!.coinRate!!.toLong()
        val coinChecked: Boolean = coinRate >= coin
        // outOfStock simply mirrors coinChecked: the out-of-stock case is exactly the case where
        // the balance is enough.
        outOfStock = coinChecked

        if (!coinChecked) {
            getActivity().showToastRes(
                step.counter.smart.walk.android.R.string.withdraw_not_enough_coins
            )
        } else {
            getActivity().showToastRes(
                step.counter.smart.walk.android.R.string.withdraw_out_of_stock
            )
        }

        // withdraw_popup_withdraw:
        // type: “1” 缺货提示，“2” 金币不足提示
        // page: “2” 提现场景，其他为 “1”
        // param: 提现项 “1”~“4”
        // amount: 当前金币总数
        StatisticsReporter.report(
            type = if (outOfStock) "1" else "2", eventName = "withdraw_popup_withdraw",
            page = if (scene === BoostType.WITHDRAW_MINE) "2" else "1",
            param = content,
            amount = userViewModel.userLiveData.getValue()!!.coinRate!!
                .toLong().toFloat()
        )
    }

    /**
     * The base dismissal runs first. The observer is then removed, and after that both close
     * events are sent, with page values built the same way as in doShow.
     */
    override fun doDismiss() {
        super.doDismiss()
        userObserver?.let { userViewModel.userLiveData.removeObserver(it) }

        // withdraw_popup_close: 提现弹窗关闭，page: “2” 提现场景，其他为 “1”
        StatisticsReporter.report(
            eventName = "withdraw_popup_close",
            page = if (scene === BoostType.WITHDRAW_MINE) "2" else "1"
        )
        StatisticsReporter.report(eventName = "coin_popup_close", page = scene.code.toString())
    }

    /**
     * Sends the two show events after the base show; page is "2" only for WITHDRAW_MINE, while
     * coin_popup_show uses the scene's code.
     */
    override fun doShow() {
        super.doShow()

        // withdraw_popup_show: 提现弹窗显示，page: “2” 提现场景，其他为 “1”
        StatisticsReporter.report(
            eventName = "withdraw_popup_show",
            page = if (scene === BoostType.WITHDRAW_MINE) "2" else "1"
        )
        StatisticsReporter.report(eventName = "coin_popup_show", page = scene.code.toString())
    }

    companion object {
        /**
         * Same literal the language log line in onCreate uses as its tag.
         */
        const val TAG = "OIcalGBV"
    }
}
