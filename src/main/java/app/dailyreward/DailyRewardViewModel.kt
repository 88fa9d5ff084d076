/*
 * Tracks the day's step and coin rewards: received totals load from UserPrefs.store at creation,
 * pending steps come from today's step record, and claiming moves pending into received and
 * persists it. Expand and hot boot coins accumulate in memory, are saved on each add and are
 * checked against the companion's daily caps. dailyRefresh zeroes all daily keys and fields, then
 * recomputes pending from today's steps.
 */
package app.dailyreward

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.reward.dialog.BonusCoinDialog
import app.ui.coinsToPoints
import app.ui.setLiveDataOnMain
import userdata.UserPrefs
import app.module.steps.data.sensor.counter.StepCounter
import step.data.StepData
import kotlin.math.roundToInt
import kotlin.random.Random

class DailyRewardViewModel : ViewModel() {
    /**
     * Steps claimed today; onStepChanged and updateStepAndCoinLiveData read its value with !!, so
     * it must stay non-null.
     */
    var dailyReceivedStepLiveData = MutableLiveData<Long>(0L)
    var dailyReceivedCoinLiveData = MutableLiveData<Float>(0f)

    var dailyPendingStepLiveData = MutableLiveData<Long>(0L)
    var dailyPendingCoinLiveData = MutableLiveData<Float>(0f)

    private var dailyExpandCoins = 0f
    private var dailyHotBootCoins = 0f
    /**
     * Kept in memory only, so a new instance draws the step bonus again.
     */
    private var dailyStepBonus = 0f

    init {
        val readSteps = UserPrefs.store.get("key_daily_received_steps", 0L)
        val readCoins = UserPrefs.store.get("key_daily_received_coins", 0f)

        dailyReceivedStepLiveData.value = readSteps
        dailyReceivedCoinLiveData.value = readCoins


        dailyExpandCoins = UserPrefs.store.get("key_daily_total_expand_coins", 0f)
        dailyHotBootCoins = UserPrefs.store.get("key_daily_hot_boot_coins", 0f)

    }

    fun addExpandCoins(coins: Float) {
        dailyExpandCoins += coins
        UserPrefs.store.put("key_daily_total_expand_coins", dailyExpandCoins)
            .applyChanges()
    }

    fun addExpandCoins(coins: Long) = addExpandCoins(coins.toFloat())

    fun addHotBootCoins(coins: Float) {
        dailyHotBootCoins += coins
        UserPrefs.store.put(
            "key_daily_hot_boot_coins",
            dailyHotBootCoins
        )
            .applyChanges()
    }

    fun canEarnMoreHotBootCoins(): Boolean {
        if (dailyHotBootCoins >= MAX_HOT_BOOST_COINS) return false
        // Also refuses when the room left under the cap is below BonusCoinDialog.findMaxMultiple()
        // times 1000: with 27,000 earned the room is 3,000, so a product of 5,000 returns false.
        if (MAX_HOT_BOOST_COINS - dailyHotBootCoins < BonusCoinDialog.findMaxMultiple() * 1000L) {
            return false
        }
        return true
    }

    fun dailyRefresh() {
        UserPrefs.store.put("key_daily_received_steps", 0L)
            .put("key_daily_received_coins", 0f)
            .put("key_daily_total_expand_coins", 0f)
            .put("key_daily_cur_expand_base_coins", 0L)
            .put("key_daily_cur_expand_multiple", 1)
            .put("key_is_daily_step_bonus_received", false)
            .put("key_daily_hot_boot_coins", 0f)
            .put("key_bonus_bubble_cool_down_end_time_1", 0L)
            .put("key_bonus_bubble_cool_down_end_time_2", 0L)
            .put("key_bonus_bubble_cool_down_end_time_3", 0L)
            .put("key_bonus_bubble_cool_down_end_time_4", 0L)
            .applyChanges()
        dailyReceivedStepLiveData.value = 0
        dailyReceivedCoinLiveData.value = 0f

        dailyStepBonus = 0f

        dailyExpandCoins = 0f

        dailyHotBootCoins = 0f

        // Recompute pending against the zeroed received total so all of today's steps become
        // claimable; skipped when no record exists yet.
        val todayStepData = StepCounter.todayRecord.value
        if (todayStepData != null) {
            onStepChanged(todayStepData)
        }
    }

    fun clearExpandCoins() {

    }
  //  获取今日的奖励 随机化 3个概率 500 888 1000
    fun obtainDailyStepBonus(): Float {
        if (dailyStepBonus > 0f) {
            return dailyStepBonus
        }
        // The upper bound is exclusive, so random is 1..99: 80 of 99 draws give 500, 15 give 888
        // and 4 give 1000. The value stays until dailyRefresh zeroes it.
        val random = Random.nextInt(1,100)
        dailyStepBonus =
            when {
                random in 1..80 -> {
                    500f
                }
                random in 81..95 -> {
                    888f
                }
                else -> {
                    1000f
                }
            }
        return dailyStepBonus
    }

    class ExpandCoinsResult {
        var baseSteps: Long = 0
        var totalCoins: Long = 0
        var multiple = 1
    }

    //获取下一次拓展奖励数据
    fun obtainNextExpandCoins(steps: Long): ExpandCoinsResult {
        if (dailyExpandCoins >= MAX_EXPAND_COINS) return ExpandCoinsResult().apply {
            baseSteps = steps
            totalCoins = 0
        }

        // Up to 500 steps draws 2,500..4,500 coins (nextInt(5,10) yields 5..9); 501..2,000 steps
        // earn 5 per step and anything else 2.
        val expectCoins = when (steps) {
            in 0L..500L -> {
                5000f * Random.nextInt(
                    5,
                    10
                ) / 10//计算出的金币 随机系数[0.5-0.9]
            }
            in 501..2_000 -> {
                steps * 5f
            }
            else -> {
                steps * 2f
            }
        }
        // Clamp to the room left under MAX_EXPAND_COINS, then drop offers not above the step
        // count: with 98,000 earned and 3,000 steps, 6,000 becomes 2,000, then 0.
        var finalCoins =
            if (dailyExpandCoins + expectCoins >= MAX_EXPAND_COINS)
                MAX_EXPAND_COINS - dailyExpandCoins
            else expectCoins
       finalCoins = if (finalCoins <= steps) 0f else finalCoins
        return ExpandCoinsResult().apply {
            baseSteps = steps
            // Coins are rounded to a whole multiple of the steps, so totalCoins can differ from
            // finalCoins: 300 steps with a draw of 7 give 3,500, multiple 12 and 3,600.
            multiple = (finalCoins / steps).roundToInt()
            totalCoins = multiple * baseSteps
        }
    }

    //监听步数变化
    fun onStepChanged(bean: StepData) {
        //待领取的步数
        val pendingSteps = bean.stepCount - dailyReceivedStepLiveData.value!!
        // No clamp is applied, so a step count below the received total gives negative pending
        // steps.
        dailyPendingStepLiveData.setLiveDataOnMain(pendingSteps)
        dailyPendingCoinLiveData.setLiveDataOnMain(coinsToPoints(pendingSteps))
    }

    fun updateStepAndCoinLiveData(receivedCoin: Long) = updateStepAndCoinLiveData(receivedCoin.toFloat())

    fun updateStepAndCoinLiveData(receivedCoin: Float) {
        // The whole pending step count moves to received whatever receivedCoin is; the received
        // totals are then written to UserPrefs.store.
        dailyReceivedStepLiveData.setLiveDataOnMain(
            dailyReceivedStepLiveData.value!! + dailyPendingStepLiveData.value!!
        )
        dailyReceivedCoinLiveData.setLiveDataOnMain(
            dailyReceivedCoinLiveData.value!! + receivedCoin
        )
        dailyPendingStepLiveData.setLiveDataOnMain(0L)
        dailyPendingCoinLiveData.setLiveDataOnMain(0f)
        UserPrefs.store.put("key_daily_received_steps", dailyReceivedStepLiveData.value!!)
            .put("key_daily_received_coins", dailyReceivedCoinLiveData.value!!)
            .applyChanges()
    }

    companion object {
        /**
         * 每日通过拓展进度获得的金币上限
         */
        const val MAX_EXPAND_COINS = 100_000

        /**
         * 每日热启动获得的金币上限
         */
        const val MAX_HOT_BOOST_COINS = 30_000
    }
}
