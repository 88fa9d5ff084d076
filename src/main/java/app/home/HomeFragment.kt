/*
 * Runs the home screen of a step-to-coin reward app. It binds LiveData from the home, user, drink
 * and task sources to the counters and to a task list sorted by reward. Taps lead into rewarded-ad
 * flows, and coins are credited only after an ad closes having granted its reward. The first
 * non-null user starts a dialog chain that always runs in the same order: new-user envelope, auto
 * sign-in, withdraw prompt, then the sport permission request. Each step starts from the previous
 * dialog's dismiss, or at once when its dialog is skipped. The claim button's label, multiplier
 * and background follow received coins, pending coins, pending steps and the cached expand offer
 * in firstExpandCoinBean, which is mirrored in UserPrefs. Lifecycle callbacks pause the breathing
 * animation, stop and resume bubble cool-downs, and treat an onStop after shareApp as a finished
 * share that onResume then credits.
 */
package app.home

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView

import step.counter.smart.walk.android.R

import debug.ui.DebugDialog

import app.ad.AdLauncher
import app.ad.DailyRefreshEvent
import app.ad.key.AdSplashType
import app.ad.key.RemoteRewardConfig
import app.ad.listener.AdShowCallback
import app.ad.scene.BoostType
import app.ads2.OkSpinManager
import app.analytics.StatisticsReporter
import app.base.AdvertisingIdProvider
import msd.hplh.ab.rgj.hwp.BaseStepFragment
import app.calendar.DateUtils
import app.dailyreward.DailyRewardViewModel
import app.hydration.record.ui.viewmodel.DrinkRecordViewModel
import config.FeatureFlags
import app.walker.ui.main.home.widget.item.HomeItemView
import app.instructions.InstructionsDialog
import logging.Logger
import app.permission.PermissionUtils
import userdata.UserPrefs
import reward.coin.gain.popup.result.view.CoinRewardDialog
import app.reward.dialog.BonusCoinDialog
import app.reward.dialog2.EnvelopeRewardDialog
import app.reward.dialog2.SignInRecordDialog
import app.signin.SignInManager
import app.signin.ui.CoinRewardDialog as SignInDialog
import app.startup.RemoteConfigManager
import app.task.SplashEvent
import app.task.TaskManager
import app.ui.main.home.bonus.bubble.widget.BonusBubbleView
import app.ui.coin.ExpandCoinDialog
import app.ui.coin.FloatingImageView as OkSpinBubbleView
import app.ui.widget.CoinFountainView
import app.ui.loading.LoadingView
import ui.shadow.ShadowBackgroundDrawable
import app.widget.CoinTextView
import app.ui.createBreathAnimator
import app.ui.getCenterInWindow
import app.ui.setGone
import app.ui.setVisible
import app.ui.showToastRes
import app.ui.showToastText
import app.user.TabHomeEvent
import app.withdraw.dialog.WithdrawDialog
import ads.AdBean
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : BaseStepFragment() {

    companion object {
        /**
         * Lives in the companion object, so it is shared by every instance for the life of the
         * process. It stays true until the first non-null user is observed. After that, later
         * views skip the dialog chain and may start step observation directly in onViewCreated.
         */
        private var sNeedStartCheckingFlow: Boolean = true
        /**
         * Process-wide flag, cleared at the end of the first onViewCreated whatever the feature
         * flag says. The one-shot scroll to the step card can therefore happen only on the first
         * view creation.
         */
        private var isFirstEnter = true
    }

    /**
     * Set by shareApp. onStop turns it into isShareSuccess, and onResume clears it. If the
     * fragment resumes without stopping first, the tap is dropped and no share is counted.
     */
    private var shareClick = false
    /**
     * Consumed once in onResume, which credits the share task and shows the share envelope, then
     * resets it to false.
     */
    private var isShareSuccess = false

    /**
     * Non-null only while the hot-boost envelope dialog is showing. This blocks a second one from
     * stacking, and its dismiss callback sets it back to null.
     */
    private var returnBonusDialog: BonusCoinDialog? = null

    /**
     * The running count-transfer animation, if any. startNumAnimation replaces it, and its end
     * listener sets it back to null.
     */
    private var numAnim: ValueAnimator? = null
    /**
     * These four rows are assigned in the reward loop of onViewCreated. Kinds 1 to 4 each occur
     * exactly once in that list, so all four are set before the click listeners and observers
     * below touch them.
     */
    private lateinit var shareItem: HomeItemView
    private lateinit var drinkItem: HomeItemView
    private lateinit var signItem: HomeItemView
    private lateinit var watchAdItem: HomeItemView
    /**
     * Pulsing animation on btn_video. checkAndChangeVideoButtonState starts and pauses it, onPause
     * pauses it and onDestroyView cancels it.
     */
    private lateinit var breathAnimator: Animator

    private val drinkViewModel: DrinkRecordViewModel by lazy { DrinkRecordViewModelProvider() }
    /**
     * Multiplied by the per-drink coin reward to get the amount shown on the drink task row.
     */
    private val totalDrinkCount = 9

    /**
     * Expand offer for the current pending coin amount. Its baseSteps field is compared against
     * the pending coin count to decide whether the offer must be rebuilt, and totalCoins and
     * multiple drive the claim button label.
     */
    private var firstExpandCoinBean = DailyRewardViewModel.ExpandCoinsResult()

    /**
     * Gives the bonus bubbles staggered float delays of 0, 400, 800 and 1200, so they do not bob
     * in sync. The okspin bubble takes 800, the same as bubble 3, which it replaces when
     * OkSpinManager.isVipOnly is set.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.home_fragment2, container, false)
        view.findViewById<BonusBubbleView>(R.id.bubble_1)?.floatAnimDelay = 0
        view.findViewById<BonusBubbleView>(R.id.bubble_2)?.floatAnimDelay = 400
        view.findViewById<BonusBubbleView>(R.id.bubble_3)?.floatAnimDelay = 800
        view.findViewById<BonusBubbleView>(R.id.bubble_4)?.floatAnimDelay = 1200
        view.findViewById<OkSpinBubbleView>(R.id.bubble_okspin)
            ?.floatAnimDelay = 800
        return view
    }


    /**
     * Delivered on the main thread, so tapping the home tab again reloads the native ad in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTapHomeTabEvent(event: TabHomeEvent) {
        showMinNativeAd()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration here pairs with the unregister in onDestroyView, which keeps it to one
        // registration per view lifetime. Because onSplashEvent is sticky, a pending SplashEvent
        // is delivered during this call.
        EventBus.getDefault().register(this)
        // 强制同步 今日的和饮可领金币次数
        drinkViewModel.updateDrinkRecord()
        // A null or non-zero count leaves the stored drink counters alone. Only an emitted 0
        // resets both keys.
        drinkViewModel.drinkRecordCount.observe(viewLifecycleOwner) {
            // 被清零时重置当天喝水的领取次数 [当天已喝几次 & 当天几次领取了金币]
            if (it != null && it == 0) {
                UserPrefs.store.put("key_drink_coin_finish_count", 0)
                    .applyChanges()
                UserPrefs.store.put("key_drink_had_drink_count", 0)
                    .applyChanges()
            }
        }
        // 不需要启动检查流程且已有运动权限时，直接开始统计步数
        if ((!sNeedStartCheckingFlow) && (PermissionUtils.check(
                requireContext(),
                Manifest.permission.ACTIVITY_RECOGNITION
            ) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q))
        ) {
            observerStepRecord()
        }

        // 用户总金币
        userViewModel.userLiveData.observe(viewLifecycleOwner) { user ->
            if (user != null) {
                // The coin balance shown is coinRate truncated toward zero by toLong.
                view.findViewById<TextView>(R.id.tv_total_coin).text = user.coinRate.toLong().toString()

                // Gated by the shared flag so the dialog chain starts once per process, on the
                // first non-null user emission, and not on later balance updates.
                if (sNeedStartCheckingFlow) {
                    // 首次进入展示新手礼包
                    checkAndShowNewUserEnvelopeDialog()
                    sNeedStartCheckingFlow = false
                }
            }
        }

        // 获取每日步数奖励
        homeViewModel.obtainDailyStepBonus()

        // 当日已获取的步数
        homeViewModel.dailyReceivedStepLiveData.observe(viewLifecycleOwner) { dailyRecStepCount ->
            view.findViewById<TextView>(R.id.tv_step_received).text = dailyRecStepCount.toString()
        }

        // 当日已获取的金币
        homeViewModel.dailyReceivedCoinLiveData.observe(viewLifecycleOwner) { dailyRecCoinCount ->
            view.findViewById<TextView>(R.id.tv_coin_received).text = dailyRecCoinCount.toLong().toString()
        }

        // 当前走路步数
        homeViewModel.dailyPendingStepLiveData.observe(viewLifecycleOwner) { dailyPenStepCount ->
            view.findViewById<TextView>(R.id.tv_step).text = dailyPenStepCount.toString()
        }

        // 当前待领取的金币
        homeViewModel.dailyPendingCoinLiveData.observe(viewLifecycleOwner) { dailyPenCoinCount ->
            val penCoins = dailyPenCoinCount.toLong()
            // Worked example: with pending coins 30 and an offer built for another amount, the
            // saved pair (base 30, multiple 3) matches, so the offer is restored as 30, 3 and 90
            // without asking the view model. If nothing is saved, or the saved base differs,
            // obtainNextExpandCoins(30) builds a new offer and its base and multiple are saved.
            // When pending coins are 0, the previous offer is kept.
            view.findViewById<TextView>(R.id.tv_coin).text = penCoins.toString()
            Logger.log("firstExpandCoinBean", "firstExpandCoinBean.baseSteps: ${firstExpandCoinBean.baseSteps}")
            if (penCoins > 0 && firstExpandCoinBean.baseSteps != penCoins) {
                // The saved pair lets the same offer survive view recreation. claimStepBonus
                // resets it to 0 and 1 after an expanded claim, which forces the else branch on
                // the next emission.
                val keyVal = UserPrefs.store.get("key_daily_cur_expand_base_coins", 0L)
                val keyMul = UserPrefs.store.get("key_daily_cur_expand_multiple", 1)
                if (keyVal > 0 && keyVal == penCoins) {
                    firstExpandCoinBean.baseSteps = keyVal
                    firstExpandCoinBean.multiple = keyMul
                    firstExpandCoinBean.totalCoins = keyVal * keyMul
                } else {
                    firstExpandCoinBean = homeViewModel.obtainNextExpandCoins(penCoins)
                    UserPrefs.store.put("key_daily_cur_expand_base_coins", firstExpandCoinBean.baseSteps)
                        .put("key_daily_cur_expand_multiple", firstExpandCoinBean.multiple)
                        .applyChanges()
                }
            }
            // Runs on every pending-coin emission. The method dereferences the received-coin and
            // pending-step LiveData with !!, so both must already hold values by then.
            checkAndChangeVideoButtonState()
        }

        view.findViewById<TextView>(R.id.tv_sport_permission_tips).setText(R.string.request_sport_permission_tips2)

        view.findViewById<ConstraintLayout>(R.id.cl_step).background = ShadowBackgroundDrawable(
            Color.WHITE, resources.getColor(R.color.shadow_color),
            resources.getDimensionPixelSize(R.dimen.sw_72dp)
        )

        view.findViewById<LinearLayoutCompat>(R.id.ll_tasks).background = ShadowBackgroundDrawable(
            Color.WHITE, resources.getColor(R.color.shadow_color),
            resources.getDimensionPixelSize(R.dimen.sw_72dp)
        )

        // Must be assigned before the pending-coin observer fires. That holds because LiveData
        // delivers to viewLifecycleOwner observers only once the view lifecycle reaches STARTED,
        // after onViewCreated returns.
        breathAnimator = view.findViewById<View>(R.id.btn_video).createBreathAnimator()

        // The result is cast to RemoteRewardConfig, so this key must map to that config type. The
        // same lookup is repeated in the envelope and share paths.
        val rewardConfig = RemoteConfigManager.getOrCreateConfig(2) as RemoteRewardConfig

        val signInReward = rewardConfig.signInCoinReward
        // The share row shows the per-share reward times the share task's total count, and the
        // drink row shows the per-drink reward times totalDrinkCount.
        val shareReward = rewardConfig.shareCoinReward * TaskManager.shareTask().total()
        val drinkReward = rewardConfig.drinkWaterCoinReward * totalDrinkCount
        // Falls back to 0 when no user has been emitted yet at this point.
        val videoReward = userViewModel.userLiveData.value?.totalVideoRewardCoin ?: 0L

        // Sorted ascending by amount only. Kotlin's sorted is stable, so equal amounts keep this
        // listed order. Example: sign-in 100, share 150, drink 180 and video 0 give rows in the
        // order video, sign-in, share, drink.
        val rewards = listOf(
            RewardEntry(1, signInReward),
            RewardEntry(2, shareReward),
            RewardEntry(3, drinkReward),
            RewardEntry(4, videoReward)
        ).sorted()

        for ((index, reward) in rewards.withIndex()) {
            val itemView = HomeItemView(requireContext())

            // The kind picks the icon, the two labels and which lateinit field receives the row.
            // Kinds outside 1 to 4 would still be added as a row without data.
            when (reward.kind) {
                1 -> {
                    itemView.initData(
                        R.drawable.icon_home_sign_in, R.string.home_item_to_sign, R.string.home_item_sign,
                        reward.amount
                    )
                    signItem = itemView
                }

                2 -> {
                    itemView.initData(
                        R.drawable.icon_home_invite_friends, R.string.home_item_to_share,
                        R.string.home_item_share, reward.amount
                    )
                    shareItem = itemView
                }

                3 -> {
                    itemView.initData(
                        R.drawable.icon_home_water_habit, R.string.home_item_to_drink,
                        R.string.home_item_drink, reward.amount
                    )
                    drinkItem = itemView
                }

                4 -> {
                    itemView.initData(
                        R.drawable.icon_home_watch_ad,
                        R.string.home_item_to_watch,
                        R.string.home_item_video,
                        reward.amount
                    )
                    watchAdItem = itemView
                }
            }

            view.findViewById<LinearLayoutCompat>(R.id.ll_tasks)
                .addView(itemView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))

            // The row with the largest amount comes last and has its divider hidden.
            if (index == rewards.size - 1) {
                itemView.findViewById<View>(R.id.line).setGone(true)
            }
        }

        // 领取步数奖励金币
        view.findViewById<View>(R.id.btn_video).setOnClickListener {
            // Which claim path runs is decided inside claimStepBonus from the current LiveData
            // values, matching the label set by checkAndChangeVideoButtonState.
            claimStepBonus()
        }

        // 提现入口
        view.findViewById<TextView>(R.id.tv_withdraw).setOnClickListener {
            WithdrawDialog(this, fragmentTag, BoostType.WITHDRAW_HOME).show()

            // Reported after show; modeValue "1" marks the home withdraw entry.
            StatisticsReporter.report(eventName = "withdraw_click", modeValue = "1")
        }

        // 签到入口
        view.findViewById<ImageView>(R.id.iv_sign).setOnClickListener {
            // The position "1" marks the sign-in icon and "2" the task row. It is reported and
            // handed to the sign-in dialog callbacks.
            showSignDialog(
                "1",
                BoostType.SIGN_IN
            )
        }

        // 申请走路权限
        view.findViewById<TextView>(R.id.btn_request_permission)
            .setOnClickListener {
                requestSportPermission()

                StatisticsReporter.report(eventName = "step_sport_off_turn", modeValue = "1")
            }

        // 转盘
        view.findViewById<ImageView>(R.id.iv_turntable).setOnClickListener {
            navigate(R.id.action_to_turntable)

            // The location string separates the two game entries: "1" for the turntable, "2" for
            // the slot machine.
            StatisticsReporter.report(location = "1", eventName = "game_click")
        }

        // 老虎机
        view.findViewById<ImageView>(R.id.iv_slot).setOnClickListener {
            navigate(R.id.action_to_slotMachine)

            StatisticsReporter.report(location = "2", eventName = "game_click")
        }

        // okspin
        view.findViewById<ImageView>(R.id.iv_okspin_banner).setOnClickListener {
            OkSpinManager.onHomeClick()
        }

        signItem.findViewById<TextView>(R.id.tv_btn).setOnClickListener {
            showSignDialog(
                "2",
                BoostType.TASK_SIGN
            )
        }

        drinkItem.findViewById<TextView>(R.id.tv_btn).setOnClickListener {
            StatisticsReporter.report(eventName = "task_drink_click")
            navigate(R.id.action_main_to_drink)
        }

        SignInManager.getSignInStateLiveData().observe(viewLifecycleOwner) {
            if (it) {
                // Sign-in is a single daily task, so progress is only ever 0/1 or 1/1.
                signItem.findViewById<TextView>(R.id.tv_progress).text = "1/1"
            } else {
                signItem.findViewById<TextView>(R.id.tv_progress).text = "0/1"
            }
        }

        watchAdItem.findViewById<TextView>(R.id.tv_btn).setOnClickListener {
            StatisticsReporter.report(eventName = "step_watchad", modeValue = "2")
            // A finished task only shows a toast. Otherwise a WatchVideoRewardAction instance is
            // passed as the callback that runs after a rewarded close.
            if (TaskManager.watchAdTask().isFinished) {
                showToastRes(R.string.no_gold_today)
            } else {
                loadAndShowRewardAd(BoostType.WATCH_VIDEO, WatchVideoRewardAction(this))
            }
        }

        shareItem.findViewById<TextView>(R.id.tv_btn).setOnClickListener {
            StatisticsReporter.report(eventName = "task_share_click")
            // The credit does not happen here. shareApp sets shareClick, onStop converts it and
            // onResume grants the share reward.
            if (TaskManager.shareTask().isFinished) {
                showToastRes(R.string.share_tomorrow)
            } else {
                shareApp(
                    getString(R.string.sticker_share) + getString(R.string.share_link),
                    true
                )
            }
        }

        TaskManager.watchAdLiveData().observe(viewLifecycleOwner) {
            // Progress is clamped to the total. With current 5 and total 3 the row reads 3/3.
            val count = minOf(it.current(), it.total())
            watchAdItem.findViewById<TextView>(R.id.tv_progress).text =
                "$count/${it.total()}"
        }

        TaskManager.shareLiveData().observe(viewLifecycleOwner) {
            val count = minOf(it.current(), it.total())
            shareItem.findViewById<TextView>(R.id.tv_progress).text =
                "$count/${it.total()}"
        }

        // The whole drink row navigates as well, not only its button.
        drinkItem.setOnClickListener {
            navigate(R.id.action_main_to_drink)
        }

        view.findViewById<ImageView>(R.id.iv_home_instructions).setOnClickListener {
            InstructionsDialog(this, fragmentTag).show()
        }

        // Called after the views exist, because initBonusBubbles looks them up through
        // requireView.
        initBonusBubbles()

        // 记录金币图标在窗口中的位置
        requireView().findViewById<View>(R.id.user_coin_layout)
            .findViewById<ImageView>(R.id.iv_coin)
            .addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                CoinFountainView.sharedLocation = v.getCenterInWindow()
            }


        if (isFirstEnter && FeatureFlags.isEnabled()) {
            // A one-shot listener: on the first layout of cl_step it scrolls the scroll view to
            // that card's top, then removes itself so later layouts do not scroll again.
            requireView().findViewById<ConstraintLayout>(R.id.cl_step).addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    requireView().findViewById<NestedScrollView>(R.id.scroll_view).scrollTo(0, top)

                    requireView().findViewById<ConstraintLayout>(R.id.cl_step).removeOnLayoutChangeListener(this)
                }
            })
        }

        isFirstEnter = false
    }

    /**
     * Runs from onViewCreated and again on each DailyRefreshEvent. All four bonus bubbles get
     * fresh beans with the same coin amount from obtainVideoRewardCoins(false).
     */
    private fun initBonusBubbles() {
        // 气泡奖励
        val bubbleCoin = userViewModel.obtainVideoRewardCoins(false)
        requireView().let { root ->
            root.findViewById<BonusBubbleView>(R.id.bubble_1).apply {
                bubbleBean = BonusBubbleView.BubbleBean().apply {
                    bubbleId = 1
                    countLiveData.value = bubbleCoin
                }
            }
            root.findViewById<BonusBubbleView>(R.id.bubble_2).apply {
                bubbleBean = BonusBubbleView.BubbleBean().apply {
                    bubbleId = 2
                    countLiveData.value = bubbleCoin
                }
            }
            root.findViewById<BonusBubbleView>(R.id.bubble_3).apply {
                bubbleBean = BonusBubbleView.BubbleBean().apply {
                    bubbleId = 3
                    countLiveData.value = bubbleCoin
                }
            }
            root.findViewById<BonusBubbleView>(R.id.bubble_4).apply {
                bubbleBean = BonusBubbleView.BubbleBean().apply {
                    bubbleId = 4
                    countLiveData.value = bubbleCoin
                }
            }
        }

        // An amount of 0 hides all four bubbles; any other amount shows them all.
        if (bubbleCoin == 0L) {
            requireView().findViewById<View>(R.id.bubble_1).setGone(true)
            requireView().findViewById<View>(R.id.bubble_2).setGone(true)
            requireView().findViewById<View>(R.id.bubble_3).setGone(true)
            requireView().findViewById<View>(R.id.bubble_4).setGone(true)
        } else {
            requireView().findViewById<View>(R.id.bubble_1).setVisible(true)
            requireView().findViewById<View>(R.id.bubble_2).setVisible(true)
            requireView().findViewById<View>(R.id.bubble_3).setVisible(true)
            requireView().findViewById<View>(R.id.bubble_4).setVisible(true)
        }

        // okspin
        if (OkSpinManager.isVipOnly) {
            requireView().findViewById<View>(R.id.bubble_3).setGone(true)
            requireView().findViewById<OkSpinBubbleView>(R.id.bubble_okspin)
                .setVisible(true)
        } else {
            requireView().findViewById<OkSpinBubbleView>(R.id.bubble_okspin)
                .setGone(true)

        }

        // One handler is shared by the four bonus bubbles, and the cast relies on it being
        // attached only to BonusBubbleView instances. The cool-down starts after the ad closes
        // and the coins are added.
        val bubbleHandler = View.OnClickListener { v -> BubbleClickAction(v, this)() }
        requireView().let { root ->
            root.findViewById<View>(R.id.bubble_1).setOnClickListener(bubbleHandler)
            root.findViewById<View>(R.id.bubble_2).setOnClickListener(bubbleHandler)
            root.findViewById<View>(R.id.bubble_3).setOnClickListener(bubbleHandler)
            root.findViewById<View>(R.id.bubble_4).setOnClickListener(bubbleHandler)

            // The okspin bubble has its own handler, so it never reaches the BonusBubbleView cast
            // used by bubbleHandler.
            root.findViewById<OkSpinBubbleView>(R.id.bubble_okspin).setOnClickListener {
                OkSpinManager.onCoinClick()
            }
        }
    }

    /**
     * The ordering uses amount alone. Kind only chooses which task row the entry becomes in
     * onViewCreated.
     */
    class RewardEntry(val kind: Int, val amount: Long) : Comparable<RewardEntry> {
        override fun compareTo(other: RewardEntry): Int {
            return this.amount.compareTo(other.amount)
        }
    }

    // 按地区选择横幅广告链接，有广告 id 时附带在链接后
    private fun getBannerAdUrl(): String {
        val adId = AdvertisingIdProvider.getAdvertisingId()
        val url = if (resources.configuration.locale.country == "BR") {
            requireContext().getString(R.string.ad_web_link_banner_br)
        } else {
            requireContext().getString(R.string.ad_web_link_banner_us)
        }
        return if (adId != null) "$url&lzdid=$adId" else url
    }

    /**
     * Shown only when no such dialog is open, more than 2 minutes (120,000 ms) have passed since
     * the last show, and the view model allows more hot-boot coins. Example: shown at time T, a
     * check at T+90 s is skipped, while one at T+150 s shows it.
     */
    private fun checkAndShowBonusEnvelopeDialog() {
        val lastShowTime = UserPrefs.store.get("key_bonus_envelope_last_show_time", 0L)
        val now = DateUtils.dateHelper.getCurrentTimeMillis()
        if (returnBonusDialog == null && now - lastShowTime > 2 * 60 * 1000 && homeViewModel.canEarnMoreHotBootCoins()) {
            val dialog = BonusCoinDialog(
                this, BoostType.HOT_BOOST_ENVELOPE, fragmentTag,
            )

            dialog.onDismiss { _, _ ->
                returnBonusDialog = null
            }
            dialog.show()
            returnBonusDialog = dialog
            // The show time is saved right after show, so the 2-minute window counts from display
            // rather than from dismiss.
            UserPrefs.store.put("key_bonus_envelope_last_show_time", now).applyChanges()
        }
    }

    private fun checkAndShowNewUserEnvelopeDialog() {
        // Reads true when the key is absent. Either branch continues to the sign-in step, either
        // on the envelope's dismiss or immediately.
        val isFirstShow = UserPrefs.store.get("key_need_show_new_user_envelope", true)
        if (isFirstShow) {
            val rewardConfig = RemoteConfigManager.getOrCreateConfig(2) as RemoteRewardConfig
            val dialog = EnvelopeRewardDialog(
                this, rewardConfig.newUserCoinReward, BoostType.NEW_USER_ENVELOPE, fragmentTag,
            )

            dialog.onDismiss { _, _ ->
                checkAndShowSignInDialog()
            }
            dialog.show()
        } else {
            checkAndShowSignInDialog()
        }
    }

    /**
     * Second step of the chain. The sign-in dialog shows only if today is not yet signed, and the
     * withdraw step follows either way.
     */
    private fun checkAndShowSignInDialog() {
        // 自动签到，当天没签到才显示
        val isTodaySigned = SignInManager.isSignedInToday()
        if (!isTodaySigned) {
            val dialog = SignInDialog(this, BoostType.AUTO_SIGN_IN)
            dialog.onDismiss { _, _ ->
                checkAndShowWithdrawDialog()
            }
            dialog.show()
        } else {
            checkAndShowWithdrawDialog()
        }
    }

    /**
     * Third step. The withdraw prompt shows only when more than 2 hours (7,200,000 ms) have passed
     * since it last showed. Both branches end the chain with requestSportPermission.
     */
    private fun checkAndShowWithdrawDialog() {
        val lastShowTime = UserPrefs.store.get("key_withdraw_dialog_last_show_time", 0L)
        val now = DateUtils.dateHelper.getCurrentTimeMillis()
        if (now - lastShowTime > 2 * 60 * 60 * 1000) {
            val dialog = WithdrawDialog(this, fragmentTag, BoostType.AUTO_WITHDRAW)
            dialog.onDismiss { _, _ ->
                requestSportPermission()
            }
            dialog.show()
            UserPrefs.store.put("key_withdraw_dialog_last_show_time", now).applyChanges()
        } else {
            requestSportPermission()
        }
    }

    /**
     * Picks the claim button state. Received coins above 0 give a plain get_coins label.
     * Otherwise, pending coins with at least 5 steps show the offer total, the multiplier and
     * breathing. Example: pending 30, steps 120 and offer 30×3 give label 90 and x3. With pending
     * 0 and the daily gift unclaimed, the gift amount shows on the bright background with
     * breathing.
     */
    private fun checkAndChangeVideoButtonState() {
        val btnLayout = requireView().findViewById<View>(R.id.btn_video)
        val dailyRecCoinCount = homeViewModel.dailyReceivedCoinLiveData.value!!
        val dailyPenCoinCount = homeViewModel.dailyPendingCoinLiveData.value!!.toLong()
        val dailyPenStepCount = homeViewModel.dailyPendingStepLiveData.value!!
        var isNeedSetBgDrawable = false
        // Paused first so that only the branches that call start leave the animation running.
        breathAnimator.pause()
        if (dailyRecCoinCount > 0) {
            requireView().findViewById<CoinTextView>(R.id.btn_video).apply {
                setText(R.string.get_coins, 0L)
            }
            requireView().findViewById<TextView>(R.id.tv_multiple).setGone(true)
            isNeedSetBgDrawable = true
        } else {
            val stepZeroGet = UserPrefs.store.get("key_is_daily_step_bonus_received", false)
            if (dailyPenCoinCount > 0) {
                if (dailyPenStepCount >= 5 && dailyPenCoinCount > 0) {
                    requireView().findViewById<CoinTextView>(R.id.btn_video).apply {
                        setText(0, firstExpandCoinBean.totalCoins)
                    }
                    breathAnimator.start()
                    requireView().findViewById<TextView>(R.id.tv_multiple).text = "x${firstExpandCoinBean.multiple}"
                    requireView().findViewById<TextView>(R.id.tv_multiple).setVisible(true)
                } else {
                    requireView().findViewById<CoinTextView>(R.id.btn_video).apply {
                        setText(R.string.get_coins, 0L)
                    }
                    requireView().findViewById<TextView>(R.id.tv_multiple).setGone(true)
                }
                isNeedSetBgDrawable = true
            } else {
                if (!stepZeroGet) {
                    val stepBonus = homeViewModel.obtainDailyStepBonus()
                    requireView().findViewById<CoinTextView>(R.id.btn_video).apply {
                        setText(R.string.daily_gifts, stepBonus.toLong())
                    }
                    btnLayout.setBackgroundResource(R.drawable.home_claim_step_bonus_btn_bg)
                    breathAnimator.start()
                    requireView().findViewById<TextView>(R.id.tv_multiple).setGone(true)
                } else {
                    requireView().findViewById<CoinTextView>(R.id.btn_video).apply {
                        setText(R.string.get_coins, 0L)
                    }
                    requireView().findViewById<TextView>(R.id.tv_multiple).setGone(true)
                    isNeedSetBgDrawable = true
                }
            }
        }
        // The bright background is used only when at least 5 pending steps and some pending coins
        // exist. Every other flagged state gets the dim one; the gift branch sets its own
        // background above.
        if (isNeedSetBgDrawable) {
            if (dailyPenStepCount >= 5 && dailyPenCoinCount > 0) {
                btnLayout.setBackgroundResource(R.drawable.home_claim_step_bonus_btn_bg)
            } else {
                btnLayout.setBackgroundResource(R.drawable.home_claim_step_bonus_btn_bg_dim)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Any share tap not followed by onStop is dropped here.
        shareClick = false
        // A completed share credits the task and shows its envelope. The permission, bubble and ad
        // refresh is skipped on this resume.
        if (isShareSuccess) {
            TaskManager.onShareSuccess()
            val rewardConfig = RemoteConfigManager.getOrCreateConfig(2) as RemoteRewardConfig
            EnvelopeRewardDialog(this, rewardConfig.shareCoinReward, BoostType.SHARE, fragmentTag).show()
            isShareSuccess = false
        } else {
            // 动态权限授权获取
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) &&
                (!PermissionUtils.check(requireContext(), Manifest.permission.ACTIVITY_RECOGNITION))
            ) {
                // isPermissionGranted acts as a three-state value. The layout is switched and
                // reported only when the state is unknown or changes, so step_sport_off fires once
                // per loss of permission.
                if ((isPermissionGranted == null) || isPermissionGranted!!) {
                    requireView().findViewById<View>(R.id.walking_layout).visibility = View.GONE
                    requireView().findViewById<View>(R.id.sport_permission_layout).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.bubble_1).setGone(true)
                    requireView().findViewById<View>(R.id.bubble_2).setGone(true)
                    requireView().findViewById<View>(R.id.bubble_3).setGone(true)
                    requireView().findViewById<View>(R.id.bubble_4).setGone(true)
                    requireView().findViewById<OkSpinBubbleView>(R.id.bubble_okspin).setGone(true)

                    StatisticsReporter.report(eventName = "step_sport_off")
                    isPermissionGranted = false
                }
            } else {
                // The granted path switches the layout back and starts the walking frame
                // animation. Bubbles reappear only if more rewards can be earned, with okspin in
                // place of bubble 3 when isVipOnly is set.
                if ((isPermissionGranted == null) || !isPermissionGranted!!) {
                    requireView().findViewById<View>(R.id.walking_layout).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.sport_permission_layout).visibility = View.GONE
                    (requireView().findViewById<ImageView>(R.id.iv_walking).drawable as AnimationDrawable).start()
                    if (userViewModel.canEarnMoreReward()) {
                        requireView().findViewById<View>(R.id.bubble_1).setVisible(true)
                        requireView().findViewById<View>(R.id.bubble_2).setVisible(true)
                        if (OkSpinManager.isVipOnly) {
                            requireView().findViewById<OkSpinBubbleView>(R.id.bubble_okspin).setVisible(true)
                        } else {
                            requireView().findViewById<View>(R.id.bubble_3).setVisible(true)
                        }
                        requireView().findViewById<View>(R.id.bubble_4).setVisible(true)
                    }
                    StatisticsReporter.report(eventName = "step_sport_on")
                    isPermissionGranted = true
                }
            }


            // Reads the count that the drink observer resets to 0 when the day's record is
            // cleared.
            val hadDrinkCount = UserPrefs.store.get("key_drink_coin_finish_count", 0)
            drinkItem.findViewById<TextView>(R.id.tv_progress).text =
                resources.getString(R.string.drink_progress, hadDrinkCount)

            showMinNativeAd()

            // okspin
            if (OkSpinManager.isAdLoadable) {
                requireView().findViewById<ImageView>(R.id.iv_okspin_banner).setVisible(true)
            } else {
                requireView().findViewById<ImageView>(R.id.iv_okspin_banner).setGone(true)
            }

            // Skipped until received coins hold a value, since checkAndChangeVideoButtonState
            // dereferences that LiveData with !!.
            homeViewModel.dailyReceivedCoinLiveData.value?.let {
                // 根据前进步数和可领取次数决定按钮样式
                checkAndChangeVideoButtonState()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // 暂停呼吸动画
        breathAnimator.pause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register in onViewCreated; the animator is cancelled together with the
        // view it animates.
        EventBus.getDefault().unregister(this)
        breathAnimator.cancel()
    }

    /**
     * 用户点击签到之后的弹窗
     */
    private fun showSignDialog(pos: String, boostType: BoostType) {
        StatisticsReporter.report(eventName = "signin_click", modeValue = pos)
        // Refreshed before the check so the branch follows the current sign-in state. A signed day
        // shows the record dialog, otherwise the sign-in dialog with reward and close callbacks,
        // all tagged with pos.
        SignInManager.refresh()
        if (SignInManager.isSignedInToday()) {
            SignInRecordDialog(this)
                .onDismiss(SigninResultClosedCallback(pos))
                .show()
            StatisticsReporter.report(eventName = "signin_result_show", modeValue = pos)
        } else {
            SignInDialog(this, boostType)
                .onRewardCallBack(SigninResultShownCallback(pos))
                .onDismiss(SigninPopupClosedCallback(pos))
                .show()
            StatisticsReporter.report(eventName = "signin_popup_show", modeValue = pos)
        }
    }

    override fun onStart() {
        super.onStart()
        // Bubble cool-downs run only while the fragment is started; onStop cancels them and this
        // resumes them.
        requireView().findViewById<BonusBubbleView>(R.id.bubble_1).resumeCoolDown()
        requireView().findViewById<BonusBubbleView>(R.id.bubble_2).resumeCoolDown()
        requireView().findViewById<BonusBubbleView>(R.id.bubble_3).resumeCoolDown()
        requireView().findViewById<BonusBubbleView>(R.id.bubble_4).resumeCoolDown()
    }

    override fun onStop() {
        super.onStop()
        // Leaving the screen after a share tap is taken as a completed share, and onResume later
        // credits it.
        if (shareClick) {
            shareClick = false
            isShareSuccess = true
        }
        requireView().findViewById<BonusBubbleView>(R.id.bubble_1).cancelCoolDown()
        requireView().findViewById<BonusBubbleView>(R.id.bubble_2).cancelCoolDown()
        requireView().findViewById<BonusBubbleView>(R.id.bubble_3).cancelCoolDown()
        requireView().findViewById<BonusBubbleView>(R.id.bubble_4).cancelCoolDown()
    }

    fun shareApp(shareContent: String, newTask: Boolean) {
        // Set before the chooser starts, so the onStop caused by the chooser covering the fragment
        // can see it.
        shareClick = true
        val intent = Intent(Intent.ACTION_SEND)
        intent.setType("text/plain")
        intent.putExtra(Intent.EXTRA_TEXT, shareContent)
        intent.putExtra(Intent.EXTRA_SUBJECT,
            requireContext().resources.getString(R.string.share))
        try {
            val chooser =
                Intent.createChooser(
                    intent,
                    requireContext().resources.getString(R.string.share)
                )
                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            if (newTask) {
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            requireContext().startActivity(chooser)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showMinNativeAd() {
        Log.d("TAG","showMinNativeAd: ${AdLauncher.getConfig().isHomeNative()}")
        // The native ad is placed in ad_container only when the config enables the home native
        // slot. It is bound to viewLifecycleOwner.
        if (AdLauncher.getConfig().isHomeNative()) {
            AdLauncher.showContainerAd(
                requireActivity(),
                viewLifecycleOwner,
                AdLauncher.getNativeAdKey(AdSplashType.OTHER_NATIVE),
                container = requireView().findViewById<FrameLayout>(R.id.ad_container),
                location = BoostType.HOME_MID_INFO
            )
        }
    }

    // 看完广告后领取当前待领取的金币
    private fun claimCurrentStepBonus(pendingSteps: Long, pendingCoins: Long) {
        // Credits the pending coins as they are, with no multiplier, once the rewarded ad closes
        // with its reward. The reward dialog's dismiss hands steps and coins to
        // CoinAnimationCallback.
        loadAndShowRewardAd(BoostType.DAILY_STEP_BONUS_NORMAL) {
            userViewModel.addCoins(pendingCoins)
            val rewardDialog = CoinRewardDialog(
                this@HomeFragment, fragmentTag, pendingCoins, AdSplashType.OTHER_NATIVE,
                BoostType.DAILY_STEP_BONUS_NORMAL)
            rewardDialog.setGainMoreBtn(R.string.dialog_get_more_rewards)
                .setOtherBtn(R.string.go_on, DismissDialogAction(rewardDialog))
            rewardDialog.onDismiss(CoinAnimationCallback(this, pendingSteps, pendingCoins))
            rewardDialog.show()
        }
    }

    /**
     * Follows the same cases as checkAndChangeVideoButtonState. Each claim needs at least 5
     * pending steps. Example: 3 steps gives a toast asking for 5 - 3 = 2 more.
     */
    private fun claimStepBonus() {
        val dailyRecCoinCount = homeViewModel.dailyReceivedCoinLiveData.value!!
        val dailyPenCoinCount = homeViewModel.dailyPendingCoinLiveData.value!!.toLong()
        val dailyPenStepCount = homeViewModel.dailyPendingStepLiveData.value!!
        // When coins were already received today, the plain pending amount is claimed. Otherwise
        // the first claim uses the expand offer's total.
        if (dailyRecCoinCount > 0) {
            // 已有已领取，直接领取待领取
            if (dailyPenStepCount <= 0) {
                requireContext().showToastRes(R.string.need_walking_to_receive_coins)
            } else if (dailyPenStepCount < 5) {
                requireContext().showToastText(requireContext().getString(
                    R.string.need_more_walking_to_receive_coins,
                    5 - dailyPenStepCount))
            } else if (dailyPenCoinCount > 0) {
                StatisticsReporter.report(eventName = "home_get_coin", modeValue = "3")
                claimCurrentStepBonus(dailyPenStepCount, dailyPenCoinCount)
            } else {
                // 异常：可领取0
                requireContext().showToastRes(R.string.need_walking_to_receive_coins)
            }
        } else {
            // 今日待领取金币
            val stepZeroGet = UserPrefs.store.get("key_is_daily_step_bonus_received", false)
            if (dailyPenCoinCount > 0) {
                // 已有可领取，赚金币走广告后领取对应金币
                if (dailyPenStepCount <= 0) {
                    requireContext().showToastRes(R.string.need_walking_to_receive_coins)
                } else if (dailyPenStepCount < 5) {
                    requireContext().showToastText(requireContext().getString(
                        R.string.need_more_walking_to_receive_coins,
                        5 - dailyPenStepCount))
                } else {
                    StatisticsReporter.report(eventName = "home_get_coin", modeValue = "2")
                    // Captured before the ad, so a new offer computed while the ad is open cannot
                    // change the credited amount.
                    val genCoin = firstExpandCoinBean.totalCoins
                    loadAndShowRewardAd(BoostType.DAILY_STEP_BONUS_EXPAND) {
                        // Resetting the saved offer to 0 and 1 makes the restore check in the
                        // pending-coin observer fail, so a fresh offer is built for the next
                        // amount.
                        UserPrefs.store.put("key_daily_cur_expand_base_coins", 0L)
                            .put("key_daily_cur_expand_multiple", 1)
                            .applyChanges()
                        userViewModel.addCoins(genCoin)
                        // 累加翻倍金币
                        homeViewModel.addExpandCoins(genCoin)
                        // If a further offer with total above 0 exists, the expand dialog
                        // continues the chain. Otherwise a plain reward dialog closes it with 12
                        // animated coins.
                        val nextExpand = homeViewModel.obtainNextExpandCoins(genCoin)
                        if (nextExpand.totalCoins > 0) {
                            val expandDialog = ExpandCoinDialog(this@HomeFragment,
                                genCoin, BoostType.DAILY_STEP_BONUS_EXPAND, fragmentTag)
                            expandDialog.onDismiss(ExpandResultCallback(this@HomeFragment, dailyPenStepCount, expandDialog))
                            expandDialog.show()
                        } else {
                            // 没有下一档翻倍
                            val dialog = CoinRewardDialog(
                                this@HomeFragment, fragmentTag, genCoin,
                                AdSplashType.ENVELOPE_RECEIVED_NATIVE,
                                BoostType.DAILY_STEP_BONUS_EXPAND)
                            dialog.animCoinCount = 12
                            dialog.setGainMoreBtn(R.string.dialog_get_more_rewards)
                                .setOtherBtn(R.string.go_on, DismissDialogAction(dialog))

                            dialog.onDismiss(RewardResultCallback(this@HomeFragment, dailyPenStepCount, genCoin))
                            dialog.show()
                        }
                    }
                }
            } else if (!stepZeroGet) {
                // 走路0步，领取每日礼包
                StatisticsReporter.report(eventName = "home_get_coin", modeValue = "1")
                // The zero-steps daily gift: it is credited after the ad, marked as received in
                // UserPrefs, and the button is refreshed so the gift label is replaced.
                loadAndShowRewardAd(BoostType.DAILY_STEP_BONUS_GIFT) {
                    val stepBonus = homeViewModel.obtainDailyStepBonus()
                    userViewModel.addCoins(homeViewModel.obtainDailyStepBonus())
                    UserPrefs.store.put("key_is_daily_step_bonus_received", true).applyChanges()
                    val dialog = CoinRewardDialog(
                        this@HomeFragment, fragmentTag, stepBonus.toLong(), AdSplashType.ENVELOPE_RECEIVED_NATIVE,
                        BoostType.DAILY_STEP_BONUS_GIFT)
                    dialog.setGainMoreBtn(R.string.dialog_get_more_rewards)
                        .setOtherBtn(R.string.go_on, DismissDialogAction(dialog))
                    dialog.show()
                    checkAndChangeVideoButtonState()
                }
            } else {
                // Nothing is pending and the gift is already taken, so walking is the only way to
                // earn more.
                requireContext().showToastRes(R.string.need_walking_to_receive_coins)
            }
        }
    }

    /**
     * The loading overlay covers the screen from the request until the ad shows or fails. The
     * reward callback runs only from onAdClosed, so coins are granted only after the ad is
     * dismissed, and only when the ad granted its reward.
     */
    internal fun loadAndShowRewardAd(boostType: BoostType, callback: () -> Unit) {
        val loadingView = requireView().findViewById<LoadingView>(R.id.loading_view)
        loadingView.isVisible = true
        // The same watch-reward ad key is used for every placement; boostType is passed separately
        // as the last argument.
        AdLauncher.showAdWithOwner(
            requireActivity(), viewLifecycleOwner,
            AdLauncher.getWatchRewardKey(),
            object : AdShowCallback {
                override fun onAdShowSuccess() {
                }

                // Hides the overlay and shows a toast when the ad cannot be shown. No reward
                // callback runs on this path.
                override fun onAdShowError(code: Int) {
                    requireView().findViewById<LoadingView>(R.id.loading_view).isVisible = false
                    requireContext().showToastRes(R.string.load_video_ad_failed)
                }

                // Reports ready at all times, so AdLauncher does not wait on this callback.
                override fun isReady(): Boolean {
                    return true
                }
            },
            object : AdBean.AdListenerAdapter() {
                override fun onAdShowed(adBean: AdBean) {
                    super.onAdShowed(adBean)
                    // The overlay is removed as soon as the ad appears, not when it closes.
                    requireView().findViewById<LoadingView>(R.id.loading_view).isVisible = false
                }

                override fun onAdShowFailed(adBean: AdBean) {
                    super.onAdShowFailed(adBean)
                    requireView().findViewById<LoadingView>(R.id.loading_view).isVisible = false
                    requireContext().showToastRes(R.string.load_video_ad_failed)
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                    // Closed before the ad granted its reward: nothing is credited.
                    if (!isRewarded) return
                    callback()
                }
            },
            boostType
        )
    }

    private fun onDebugClick(view: View) {
        DebugDialog(this, "XRwji").show()
    }

    /**
     * Moves the claimed amounts from the pending counters into the received counters. Any previous
     * run is cancelled first; cancelling a started animator also delivers its onAnimationEnd.
     */
    internal fun startNumAnimation(expandSteps: Long, expandCoins: Long) {
        numAnim?.cancel()
        numAnim?.removeAllUpdateListeners()
        numAnim?.removeAllListeners()
        numAnim = ValueAnimator.ofFloat(0f, 1f).apply {
            // The duration follows the larger of the two amounts: 1000 ms when it reaches 999,
            // else 650 ms. Example: 1200 steps and 90 coins give 1000 ms, while 300 steps and 90
            // coins give 650 ms.
            val isUpperBound = expandCoins > expandSteps
            duration = if ((isUpperBound && (expandCoins >= 999))
                || ((!isUpperBound) && (expandSteps >= 999))) 1000 else 650
            // Received values are captured once, and every frame adds fraction × amount to them.
            // Example: at fraction 0.5 with 300 steps and 1000 received, the screen shows 150
            // pending and 1150 received.
            val receivedSteps = homeViewModel.dailyReceivedStepLiveData.value!!
            val receivedCoins = homeViewModel.dailyReceivedCoinLiveData.value!!
            addUpdateListener { animation ->
                // 待领取的数值逐渐减少，已领取的数值逐渐增加
                val remainSteps = (1 - animation.animatedFraction) * expandSteps
                val addedSteps = animation.animatedFraction * expandSteps
                val remainCoins = (1 - animation.animatedFraction) * expandCoins
                val addedCoins = animation.animatedFraction * expandCoins

                // The view may be gone before the animation ends, so each lookup is null-safe.
                view?.findViewById<TextView>(R.id.tv_step)?.text = remainSteps.toLong().toString()
                view?.findViewById<TextView>(R.id.tv_step_received)?.text = (receivedSteps + addedSteps).toLong().toString()

                view?.findViewById<TextView>(R.id.tv_coin)?.text = remainCoins.toLong().toString()
                view?.findViewById<TextView>(R.id.tv_coin_received)?.text = (receivedCoins + addedCoins).toLong().toString()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The final numbers are committed through the view model when the animation
                    // ends.
                    homeViewModel.updateStepAndCoinLiveData(expandCoins)
                    numAnim = null
                }
            })
            start()
            numAnim = this
        }
    }

    /**
     * Sticky, so an event posted before registration is still delivered, on the posting thread.
     * Only ids 3 or 4 with running false trigger the envelope check. Every delivered event is
     * removed, so each is handled only once.
     */
    @Subscribe(sticky = true)
    fun onSplashEvent(event: SplashEvent) {
        if (event.id == 3 || event.id == 4) {
            if (!event.running) {
                checkAndShowBonusEnvelopeDialog()
            }
        }
        EventBus.getDefault().removeStickyEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDailyRefreshEvent(event: DailyRefreshEvent) {
        // 刷新气泡
        initBonusBubbles()
    }
}
