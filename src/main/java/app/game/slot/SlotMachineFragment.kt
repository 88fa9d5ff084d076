/*
 * Runs a three-reel slot game whose result is drawn before the reels move. A roll from 1 to 100
 * picks a coin prize, each reel gets an offset that lands it on the matching symbol, and the third
 * reel's scroll-finished callback pays the prize. Daily spin counts come from remote config and
 * are kept in UserPrefs along with the last refresh time, so refreshData resets them on a new day
 * and restores them otherwise. When normal spins run out, extra spins can be earned through a
 * rewarded video, and saveRecord persists every change and redraws the button text. refreshUi
 * reads views, so it only runs once the view exists.
 */
package app.game.slot

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.ad.key.AdSplashType
import app.ad.scene.BoostType
import app.analytics.StatisticsReporter
import kaye.anz.bi.qd.fe.BaseFragment
import app.calendar.DateUtils
import app.config.TimingConfig
import app.data.dao.OnWheelScrollListener
import reward.coin.gain.popup.result.view.CoinRewardDialog
import app.dialog.nocoin.NoCoinRewardDialog
import logging.Logger
import userdata.UserPrefs
import app.report.BlinkTextView
import app.startup.RemoteConfigManager
import app.user.coins.UserCoinViewModel
import app.viewmodel.AppViewModelProvider
import app.widget.adapter.WheelViewAdapter
import app.widget.wheel.ListHostView
import com.airbnb.lottie.LottieAnimationView
import com.cyc.walker.R
import step.counter.smart.walk.android.R as AppR
import ui.reward.RewardVideoDialog

/**
 * 老虎机
 */
class SlotMachineFragment : BaseFragment() {

    /**
     * Shared coin view model; onScrollingFinished adds the won amount through it.
     */
    val userViewModel by lazy { AppViewModelProvider.getInstance().get(UserCoinViewModel::class.java) }

    /**
     * Spins granted per day. refreshData overwrites it from the config's gameRoundNumber, so the 3
     * only holds until that first call.
     */
    private var unitTimes = 3
    /**
     * Remaining video-earned extra chances. On a new day it is set to 1 or 0 from
     * isSecondRoundChance, and each received video reward subtracts one.
     */
    private var rewardTimes = 1
    /**
     * Normal spins left today. It is decremented when a spin finishes, not when it starts, and is
     * persisted by saveRecord.
     */
    private var lotteryTimes = 3

    /**
     * For the five paying types, the type number is also the reel symbol index: all reels land on
     * WheelAdapter item k (0 diamond, 1 seven, 2 banana, 3 strawberry, 4 watermelon). That is why
     * the stop math adds 0 to 4.
     */
    private var COIN_TYPE_10000 = 0
    private val COIN_TYPE_8888 = 1
    private val COIN_TYPE_5000 = 2
    private val COIN_TYPE_1000 = 3
    private val COIN_TYPE_500 = 4
    private val COIN_TYPE_100 = 5
    private val COIN_TYPE_0 = 6
    /**
     * Prize chosen at spin start and read back in onScrollingFinished, so it carries the result
     * across the animation.
     */
    private var rewardCoinType = COIN_TYPE_0
    /**
     * Every prize type is a key here, so lookups in the spin and finish handlers always find a
     * value.
     */
    private val coinMap = mapOf(
        COIN_TYPE_10000 to 10000L,
        COIN_TYPE_8888 to 8888L,
        COIN_TYPE_5000 to 5000L,
        COIN_TYPE_1000 to 1000L,
        COIN_TYPE_500 to 500L,
        COIN_TYPE_100 to 100L,
        COIN_TYPE_0 to 0L
    )
    /**
     * Symbols per reel; the modulo in the stop math and getItemCount both depend on this value.
     */
    private val ROUNE_SIZE = 5

    companion object {
        private const val TAG = "WXqGnUmNFragment"
    }

    private fun initView() {
        refreshUi()
        // The three reels are configured the same way. Only the third gets the scroll listener,
        // because its scroll has the longest duration, so its finish marks the end of the spin.
        initWheel(requireView().findViewById(R.id.wheelView1))
        initWheel(requireView().findViewById(R.id.wheelView2))
        initWheel(requireView().findViewById(R.id.wheelView3))
        requireView().findViewById<ListHostView>(R.id.wheelView3).addScrollingListener(onScrollingListener)


        // Button handler with three cases in priority order: spend a normal spin if any remain,
        // else offer the video reward if a chance remains, else show the no-chances toast.
        val startTurntable = {
            if (lotteryTimes > 0) {
                StatisticsReporter.report(eventName = "game_start", value = "2")
                // Blinking and the idle light animations are swapped out during the spin;
                // onScrollingFinished restores both.
                requireView().findViewById<BlinkTextView>(R.id.tv_lottery).stopBlinking()
                requireView().findViewById<LottieAnimationView>(R.id.anim_down_light)
                    .setAnimation(AppR.raw.slot_game_down_light)
                requireView().findViewById<LottieAnimationView>(R.id.anim_top_light)
                    .setAnimation(AppR.raw.slot_game_top_light)
                requireView().findViewById<LottieAnimationView>(R.id.anim_down_light).playAnimation()
                requireView().findViewById<LottieAnimationView>(R.id.anim_top_light).playAnimation()
                requireView().findViewById<LottieAnimationView>(R.id.anim_bg).playAnimation()
                // click_view stays visible for the whole spin and is set to GONE again in
                // onScrollingFinished.
                requireView().findViewById<View>(R.id.click_view).visibility = View.VISIBLE
                /**
                 * 随机数范围 1..100
                 * 1..10 ->10000金币
                 * 11..25 ->8888金币
                 * 26..65 ->5000金币
                 * 66..90 ->1000金币
                 * 91..97 ->500金币
                 * 98-100 ->0金币
                 */
                val random = (Math.random() * 100).toInt() + 1
                // Math.random()*100 truncates to 0..99, and adding 1 gives 1..100 evenly, so the
                // bands give 10%, 15%, 40%, 25%, 7% and 3%. Example: a raw 0.4213 becomes 42, plus
                // 1 is 43, which falls in 26..65 and pays 5000.
                if (random in 1..10) {  //1..10
                    rewardCoinType = COIN_TYPE_10000
                } else if (random in 11..25) {//11..25
                    rewardCoinType = COIN_TYPE_8888
                } else if (random in 26..65) {//26..65
                    rewardCoinType = COIN_TYPE_5000
                } else if (random in 66..90) { //66..90
                    rewardCoinType = COIN_TYPE_1000
                } else if (random in 91..97) { //91..97
                    rewardCoinType = COIN_TYPE_500
                } else {//98-100
                    rewardCoinType = COIN_TYPE_0
                }
                Logger.log(
                        TAG,
                        "随机数(1-100) $random 抽中金币 ${coinMap[rewardCoinType].toString()},规则(1..10->10000金币，11..25->8888金币,26..65->5000金币,66..90->1000金币,91..97->500金币,98-100->0金币) "
                )

                // Each stop is how many items a reel must advance from its current item to show
                // the target symbol.
                var stop1 = 0
                var stop2 = 0
                var stop3 = 0

                if (rewardCoinType == COIN_TYPE_10000) {
                    // With current item c and target k, (5 - c + k) % 5 steps give (c + steps) % 5
                    // == k, and adding 5 before subtracting keeps the result non-negative for c in
                    // 0..4. Example for 10000 with c = 3: (5-3+0)%5 = 2, and 3+2 = 5 wraps to item
                    // 0, the diamond.
                    stop1 = (ROUNE_SIZE - requireView().findViewById<ListHostView>(R.id.wheelView1).currentItem + 0) % ROUNE_SIZE
                    stop2 = (ROUNE_SIZE - requireView().findViewById<ListHostView>(R.id.wheelView2).currentItem + 0) % ROUNE_SIZE
                    stop3 = (ROUNE_SIZE - requireView().findViewById<ListHostView>(R.id.wheelView3).currentItem + 0) % ROUNE_SIZE
                }else if (rewardCoinType == COIN_TYPE_8888) {
                    stop1 = (ROUNE_SIZE - requireView().findViewById<ListHostView>(R.id.wheelView1).currentItem + 1) % ROUNE_SIZE
                    stop2 = (ROUNE_SIZE - requireView().findViewById<ListHostView>(R.id.wheelView2).currentItem + 1) % ROUNE_SIZE
                    stop3 = (ROUNE_SIZE - requireView().findViewById<ListHostView>(R.id.wheelView3).currentItem + 1) % ROUNE_SIZE

                } else if (rewardCoinType == COIN_TYPE_5000) {
                    // Same formula with k = 2. With c = 3: (5-3+2)%5 = 4, and (3+4)%5 = 2, the
                    // banana.
                    stop1 = (ROUNE_SIZE - requireView().findViewById<ListHostView>(R.id.wheelView1).currentItem + 2) % ROUNE_SIZE
                    stop2 = (ROUNE_SIZE - requireView().findViewById<ListHostView>(R.id.wheelView2).currentItem + 2) % ROUNE_SIZE
                    stop3 = (ROUNE_SIZE - requireView().findViewById<ListHostView>(R.id.wheelView3).currentItem + 2) % ROUNE_SIZE

                } else if (rewardCoinType == COIN_TYPE_1000) {
                    stop1 = (ROUNE_SIZE - requireView().findViewById<ListHostView>(R.id.wheelView1).currentItem + 3) % ROUNE_SIZE
                    stop2 = (ROUNE_SIZE - requireView().findViewById<ListHostView>(R.id.wheelView2).currentItem + 3) % ROUNE_SIZE
                    stop3 = (ROUNE_SIZE - requireView().findViewById<ListHostView>(R.id.wheelView3).currentItem + 3) % ROUNE_SIZE

                } else if (rewardCoinType == COIN_TYPE_500) {
                    stop1 = (ROUNE_SIZE - requireView().findViewById<ListHostView>(R.id.wheelView1).currentItem + 4) % ROUNE_SIZE
                    stop2 = (ROUNE_SIZE - requireView().findViewById<ListHostView>(R.id.wheelView2).currentItem + 4) % ROUNE_SIZE
                    stop3 = (ROUNE_SIZE - requireView().findViewById<ListHostView>(R.id.wheelView3).currentItem + 4) % ROUNE_SIZE

                }else if (rewardCoinType == COIN_TYPE_100) {
                    //100金币 有2次中 进行2个老虎 相同，需要第三个也是相同的
                    val okList = arrayListOf<Int>()
                    // Candidate symbols 0..4. Removing each pick keeps reels 1 and 2 on different
                    // symbols.
                    for (index in 0 until ROUNE_SIZE) {
                        okList.add(index)
                    }

                    val index1 = (Math.random() * (okList.size)).toInt()
                    stop1 = (ROUNE_SIZE - requireView().findViewById<ListHostView>(R.id.wheelView1).currentItem + okList[index1]) % ROUNE_SIZE
                    okList.removeAt(index1)

                    val index2 = (Math.random() * (okList.size)).toInt()
                    stop2 = (ROUNE_SIZE - requireView().findViewById<ListHostView>(R.id.wheelView2).currentItem + okList[index2]) % ROUNE_SIZE
                    okList.removeAt(index2)
                    //如果前两个停止数是同一个，那么第3个就是随机的
                    val realStop1 = (requireView().findViewById<ListHostView>(R.id.wheelView1).currentItem + stop1) % ROUNE_SIZE
                    val realStop2 = (requireView().findViewById<ListHostView>(R.id.wheelView2).currentItem + stop2) % ROUNE_SIZE
                    if (realStop1 == realStop2){
                        val index3 = (Math.random() * (okList.size)).toInt()
                        stop3 = (ROUNE_SIZE - requireView().findViewById<ListHostView>(R.id.wheelView3).currentItem + okList[index3]) % ROUNE_SIZE
                    }else{
                        //如果前两个停止不同,那么第3个随机去中奖数字
                        if (Math.random() > 0.5) {
                            stop3 = (ROUNE_SIZE - requireView().findViewById<ListHostView>(R.id.wheelView3).currentItem + realStop1) % ROUNE_SIZE
                        } else {
                            stop3 = (ROUNE_SIZE - requireView().findViewById<ListHostView>(R.id.wheelView3).currentItem + realStop2) % ROUNE_SIZE
                        }
                    }
                } else {
                    //不中奖 保证3个老虎不一样
                    val okList = arrayListOf<Int>()
                    // No-win layout: three picks without replacement from five symbols, so all
                    // three reels show different symbols and no paying line appears.
                    for (index in 0 until ROUNE_SIZE) {
                        okList.add(index)
                    }
                    val index1 = (Math.random() * (okList.size)).toInt()
                    stop1 = (ROUNE_SIZE - requireView().findViewById<ListHostView>(R.id.wheelView1).currentItem + okList[index1]) % ROUNE_SIZE
                    okList.removeAt(index1)
                    val index2 = (Math.random() * (okList.size)).toInt()
                    stop2 = (ROUNE_SIZE - requireView().findViewById<ListHostView>(R.id.wheelView2).currentItem + okList[index2]) % ROUNE_SIZE
                    okList.removeAt(index2)
                    val index3 = (Math.random() * (okList.size)).toInt()
                    stop3 = (ROUNE_SIZE - requireView().findViewById<ListHostView>(R.id.wheelView3).currentItem + okList[index3]) % ROUNE_SIZE
                }

                // The extra 10, 15 and 20 rounds (50, 75 and 100 items) are multiples of 5, so
                // they don't change the landing symbol. The rising durations of 4000, 4500 and
                // 5000 ms stop the reels left to right.
                requireView().findViewById<ListHostView>(R.id.wheelView1).scroll(stop1 + ROUNE_SIZE * 10, 4000)
                requireView().findViewById<ListHostView>(R.id.wheelView2).scroll(stop2 + ROUNE_SIZE * 15, 4500)
                requireView().findViewById<ListHostView>(R.id.wheelView3).scroll(stop3 + ROUNE_SIZE * 20, 5000)


            } else if (rewardTimes > 0) {
                // Reached only when normal spins are 0; the dialog can turn one extra chance into
                // one spin.
                showVideoReward()
                StatisticsReporter.report(eventName = "coin_popup_get", value = BoostType.SLOT.code.toString())
            } else {
                // Last case: no spins and no video chances left. It shows a centered custom-layout
                // toast and changes no state.
                val toast = Toast(activity)
                toast.setView(
                        LayoutInflater.from(
                                activity
                        ).inflate(
                                AppR.layout.game_no_chance_toast,
                                null
                        )
                )
                toast.duration = Toast.LENGTH_SHORT
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }
        }
        // The button simply runs the spin handler; the handler itself decides between spinning,
        // offering a video and showing the toast.
        requireView().findViewById<BlinkTextView>(R.id.tv_lottery).setOnClickListener {
            startTurntable.invoke()
        }
        requireView().findViewById<BlinkTextView>(R.id.tv_lottery)
                .setBackgrounds(AppR.drawable.icon_blue_btn, AppR.drawable.icon_blue_btn_down)

        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener { navigateUp() }
        // Prize labels are read from coinMap, so the amounts on screen are the ones that get paid.
        requireView().findViewById<TextView>(R.id.tv_coin_diamond)
                .setText("${coinMap[COIN_TYPE_10000].toString()}")
        requireView().findViewById<TextView>(R.id.tv_coin_seven)
                .setText("${coinMap[COIN_TYPE_8888].toString()}")
        requireView().findViewById<TextView>(R.id.tv_coin_banana)
                .setText("${coinMap[COIN_TYPE_5000].toString()}")
        requireView().findViewById<TextView>(R.id.tv_coin_strawberry)
                .setText("${coinMap[COIN_TYPE_1000].toString()}")
        requireView().findViewById<TextView>(R.id.tv_coin_watermelon)
                .setText("${coinMap[COIN_TYPE_500].toString()}")
        requireView().findViewById<TextView>(R.id.tv_coin_randow)
                .setText("${coinMap[COIN_TYPE_100].toString()}")

    }


    /**
     * Maps a reel item index to its symbol image and reuses the passed view when there is one. An
     * index outside 0..4 leaves whatever image the view already had.
     */
    inner class WheelAdapter : WheelViewAdapter() {
        override fun getItemView(i: Int, view: View?, parent: ViewGroup): View {
            val itemView = view ?: View.inflate(requireContext(), AppR.layout.item_slot_machine_img, null)
            val iv_tiger = itemView.findViewById<ImageView>(AppR.id.iv_tiger)
            when (i) {
                0 -> {
                    iv_tiger.setImageResource(AppR.drawable.icon_slot_machine_diamond)
                }
                1 -> {
                    iv_tiger.setImageResource(AppR.drawable.icon_slot_machine_seven)
                }
                2 -> {
                    iv_tiger.setImageResource(AppR.drawable.icon_slot_machine_banana)
                }
                3 -> {
                    iv_tiger.setImageResource(AppR.drawable.icon_slot_machine_strawberry)
                }
                4 -> {
                    iv_tiger.setImageResource(AppR.drawable.icon_slot_machine_watermelon)
                }
            }
            return itemView
        }

        override fun getItemCount(): Int {
            // This count must match the number of symbols drawn in getItemView and ROUNE_SIZE used in
            // the modulo arithmetic.
            return ROUNE_SIZE
        }


    }

    /**
     * Each reel gets its own adapter and shows one item. Cyclic mode lets indices wrap from 4 back
     * to 0. The reel is disabled, and in this class it moves only through the scroll calls in the
     * spin handler.
     */
    private fun initWheel(wheelView: ListHostView) {
        val wheelAdapter = WheelAdapter()
        wheelView.setViewAdapter(wheelAdapter)
        wheelView.visibleItems = 1
        wheelView.cyclic = true
        wheelView.isEnabled = false
        wheelView.setDrawShadows(false)
    }


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(AppR.layout.slot_machine_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the listener and halts the third reel, so a spin in progress doesn't reach
        // onScrollingFinished after the view goes away.
        requireView().findViewById<ListHostView>(R.id.wheelView3).removeScrollingListener(onScrollingListener)
        requireView().findViewById<ListHostView>(R.id.wheelView3).stopScrolling()
    }

    /**
     * Re-reading counts here means that if the day changed while the fragment was stopped, the
     * counts reset when it comes back.
     */
    override fun onStart() {
        super.onStart()
        refreshData()
        refreshUi()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        StatisticsReporter.report(eventName = "game_show", value = "2")
        // refreshData has to run before initView, because initView starts with refreshUi, which
        // shows the counts.
        refreshData()
        initView()
    }

    private fun refreshData() {
        // The object for key 1 is cast to TimingConfig; any other type would make the cast throw.
        val config = RemoteConfigManager.getOrCreateConfig(1) as TimingConfig
        unitTimes = config.gameRoundNumber.toInt()
        val shouldAwardTimes = config.isSecondRoundChance()

        // This local shadows the field, so the field is written below through
        // this@SlotMachineFragment.
        val rewardTimes = if (shouldAwardTimes) 1 else 0
        DateUtils.dateHelper.run {
            val currentTime = getCurrentTimeMillis()
            // Compares today with the saved refresh time. When nothing is stored yet, the default
            // is 0L.
            if (isSameDay(
                    currentTime,
                    UserPrefs.store.get("key_slot_machine_lottery_refresh_time", 0L)
                )
            ) {
                // Same day: stored counts are restored, with the fresh config values as defaults
                // when a key is missing.
                lotteryTimes = UserPrefs.store.get("key_slot_machine_lottery_count", unitTimes)
                this@SlotMachineFragment.rewardTimes =
                    UserPrefs.store.get("key_slot_machine_lottery_reward_count", rewardTimes)
            } else {
                // New day: counts reset to the config values. saveRecord also stamps the current
                // time, so later calls on the same day restore the counts instead of resetting
                // them.
                lotteryTimes = unitTimes
                this@SlotMachineFragment.rewardTimes = rewardTimes
                saveRecord()
            }
        }
    }

    /**
     * Button text follows the same priority as the spin handler: start, then more chances, then no
     * chances.
     */
    private fun refreshUi() {
        requireView().findViewById<TextView>(R.id.tv_lottery_times).text = getString(
                AppR.string.turntable_lottery_times,
                lotteryTimes
        )
        if (lotteryTimes > 0) {
            requireView().findViewById<BlinkTextView>(R.id.tv_lottery)
                    .text = getString(AppR.string.start)
        } else if (rewardTimes > 0) {
            requireView().findViewById<BlinkTextView>(R.id.tv_lottery)
                    .text = getString(AppR.string.turntable_more_chances)
        } else {
            requireView().findViewById<BlinkTextView>(R.id.tv_lottery)
                    .text = getString(AppR.string.turntable_no_chances)
        }
    }

    private fun saveRecord() {
        DateUtils.dateHelper.run {
            // Writes both counts and the current time in one batch, so the timestamp is refreshed
            // on every save. It ends by redrawing the labels, so callers don't need to call
            // refreshUi.
            UserPrefs.store.put("key_slot_machine_lottery_count", lotteryTimes)
                    .put("key_slot_machine_lottery_reward_count", rewardTimes)
                    .put(
                            "key_slot_machine_lottery_refresh_time",
                            getCurrentTimeMillis()
                    )
                    .applyChanges()
            refreshUi()
        }
    }

    private fun showVideoReward() {
        // Among the dialog callbacks, only onRewardReceive changes counts, turning one extra
        // chance into one normal spin and saving. The other callbacks only report events.
        StatisticsReporter.report(eventName = "game_start_5chances", value = "2")
        val rewardDialog = RewardVideoDialog(this, BoostType.SLOT)
                .onRewardClick {
                    StatisticsReporter.report(eventName = "game_5chances_watchad", value = "2")
                }.onRewardReceive {
                    lotteryTimes++
                    rewardTimes--
                    saveRecord()
                }.onShown {
                    StatisticsReporter.report(eventName = "game_5chances_show", value = "2")
                }.onDismiss { _, _ ->
                    StatisticsReporter.report(eventName = "game_5chances_close", value = "2")
                }
        rewardDialog.show()
    }

    /**
     * Attached only to the third reel, so each spin triggers the prize handling once.
     */
    private val onScrollingListener = object : OnWheelScrollListener {
        override fun onScrollingStarted(wheel: ListHostView) {}

        override fun onScrollingFinished(wheel: ListHostView) {
            // Brings back the idle blinking and light animations that the spin handler replaced.
            requireView().findViewById<BlinkTextView>(R.id.tv_lottery).startBlinking()
            requireView().findViewById<LottieAnimationView>(R.id.anim_down_light)
                    .setAnimation(AppR.raw.slot_down_light)
            requireView().findViewById<LottieAnimationView>(R.id.anim_top_light)
                    .setAnimation(AppR.raw.slot_top_light)
            requireView().findViewById<LottieAnimationView>(R.id.anim_down_light).playAnimation()
            requireView().findViewById<LottieAnimationView>(R.id.anim_top_light).playAnimation()
            requireView().findViewById<View>(R.id.click_view).visibility = View.GONE

            // The spin is charged here, after the reels stop. For a paying prize, addCoins runs
            // before the dialog opens, so dismissing the dialog doesn't lose the coins. A zero
            // prize shows NoCoinRewardDialog and adds nothing.
            coinMap[rewardCoinType]?.let {
                lotteryTimes--
                saveRecord()
                if (rewardCoinType == COIN_TYPE_0) {
                    val dlg = NoCoinRewardDialog(this@SlotMachineFragment)
                    dlg.show()
                } else {
                    userViewModel.addCoins(it)
                    val dialog = CoinRewardDialog(
                            this@SlotMachineFragment,
                            fragmentTag,
                            it,
                            AdSplashType.OTHER_NATIVE,
                            BoostType.SLOT
                    )
                    // The secondary button only dismisses the dialog; the other callbacks only
                    // report events.
                    dialog.setGainMoreBtn(AppR.string.dialog_get_more_rewards)
                            .setOtherBtn(AppR.string.go_on) { dialog.dismiss() }
                            .onGainCoinClick {
                                StatisticsReporter.report(eventName = "game_popup_watchad", value = "2")
                            }
                            .onShown {
                                StatisticsReporter.report(eventName = "game_popup_show", value = "2")
                            }
                            .onDismiss { _, _ ->
                                StatisticsReporter.report(eventName = "game_popup_continue", value = "2")
                            }.show()
                }
            }


        }
    }


}
