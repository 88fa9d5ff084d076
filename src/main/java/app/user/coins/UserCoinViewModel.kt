/*
 * Holds the single local user in userLiveData and tracks its coin balance and daily video-reward
 * budget. loadUser reads the user from the database, or creates one if none exists. Every database
 * access runs on one dedicated thread, so writes are applied in order. Coin changes mutate the
 * live user object in place and then persist it. updateCoinData refreshes the daily budget only
 * once the user is loaded and the remote config has arrived; whichever of the two comes second
 * triggers it.
 */
package app.user.coins

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ad.key.RemoteRewardConfig
import app.calendar.DateUtils
import msd.hplh.ab.rgj.hwp.AppDatabase
import app.startup.RemoteConfigManager
import app.task.TaskManager
import app.ui.refreshLiveData
import app.ui.setLiveDataOnMain
import app.user.UserEntity
import kotlin.math.roundToLong
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.withContext

class UserCoinViewModel : ViewModel(), RemoteConfigManager.OnConfigRetrievedListener {

    val userLiveData = MutableLiveData<UserEntity?>()

    private val dao = AppDatabase.getInstance().userDao()
    private var isConfigRetrieved = false//是否已获取远程配置

    /**
     * A single thread serializes all DAO calls; onCleared closes it after the config listener is
     * removed.
     */
    private val taskContext = newSingleThreadContext("user_load_thread")

    init {
        RemoteConfigManager.addListener(this)
    }

    override fun onCleared() {
        RemoteConfigManager.removeListener(this)
        taskContext.close()
    }

    /**
     * 加载用户数据
     */
    fun loadUser() {
        viewModelScope.launch(taskContext) {
            val user = dao.getUser() ?: run {
                val newUser = UserEntity().apply {
                    // The upper bound of nextInt is exclusive, so the new id is always a
                    // nine-digit number.
                    userId = Random.nextInt(100000000, 999999999).toString()
                }
                dao.insertUser(newUser)
                newUser
            }
            withContext(Dispatchers.Main) {
                userLiveData.setLiveDataOnMain(user)
                // This covers the case where the config arrived before the user finished loading.
                if (isConfigRetrieved) {
                    updateCoinData()
                }
            }
        }
    }

    /**
     * 添加 basic 金币
     */
    fun addCoins(amount: Float) {
        // Throws if called before loadUser has published a user.
        val user = userLiveData.value!!
        user.coinRate += amount
        userLiveData.refreshLiveData()

        viewModelScope.launch(taskContext) {
            dao.updateUser(user)
        }
    }

    fun addCoins(amount: Long) = addCoins(amount.toFloat())

    /**
     * 添加 video 金币
     */
    fun addVideoRewardCoins(videoCoins: Long) {
        TaskManager.flush()

        val user = userLiveData.value!!
        user.coinRate += videoCoins
        user.leftVideoRewardCoin -= videoCoins
        // The remaining budget never goes negative; for example, 300 left minus a 500 reward
        // becomes 0.
        if (user.leftVideoRewardCoin < 0) {
            user.leftVideoRewardCoin = 0
        }
        userLiveData.refreshLiveData()

        viewModelScope.launch(taskContext) {
            dao.updateUser(user)
        }
    }

    /**
     * 远程配置获取完成后更新金币数据
     */
    override fun onConfigRetrieved() {
        isConfigRetrieved = true
        updateCoinData()
    }

    /**
     * 更新金币数据
     */
    fun updateCoinData() {
        val user = userLiveData.value ?: return
        if (!isConfigRetrieved) return
        val videoConfig = RemoteConfigManager.getOrCreateConfig(2) as RemoteRewardConfig
        val currentDay = DateUtils.dateHelper.startOfDay(DateUtils.dateHelper.getCurrentTimeMillis())

        //跨天了才更新
        if (currentDay != user.lastUpdateCoinDataDay || user.totalVideoRewardCoin == 0L) {
            val totalVideoRewardCoin: Long = if (user.totalVideoRewardCoin == 0L) { //首次
                videoConfig.firstDayCoinRewardTotal
            } else {
                val times = videoConfig.laterDateCoinRewardScale
                (user.totalVideoRewardCoin * times).roundToLong()
            }
            user.totalVideoRewardCoin = totalVideoRewardCoin
            user.leftVideoRewardCoin = totalVideoRewardCoin
            user.lastUpdateCoinDataDay = currentDay

            viewModelScope.launch(taskContext) { dao.updateUser(user) }
        }
    }

    /**
     * 获取视频广告奖励金币数
     * @param hasRandomAdjust 是否需要随机波动
     */
    fun obtainVideoRewardCoins(hasRandomAdjust: Boolean = true): Long {
        val user = userLiveData.value ?: return 0L
        val config = RemoteConfigManager.getOrCreateConfig(2) as RemoteRewardConfig
        // The factor is drawn from 0.9 up to, but not including, 1.1.
        val random = if (hasRandomAdjust) Random.nextDouble(0.9, 1.1) else 1.0

        // On the first day a fixed 450000 base is used. For example, with watchAdCoinReward at 10
        // this gives 45000 times the random factor, so roughly 40500 to 49500. Later rewards come
        // from the daily total and are capped by what is left.
        return if (user.totalVideoRewardCoin == 0L) {
            (450000L / config.watchAdCoinReward * random).roundToLong()
        } else {
            if (user.leftVideoRewardCoin > 0) {
                val coin = (user.totalVideoRewardCoin / config.watchAdCoinReward * random).roundToLong()
                minOf(coin, user.leftVideoRewardCoin)
            } else {
                0
            }
        }
    }

    /**
     * 是否可以继续获得视频广告奖励金币
     */
    fun canEarnMoreReward(): Boolean {
        val user = userLiveData.value
        // This matches obtainVideoRewardCoins: it is true exactly when that method can return a
        // non-zero reward.
        return user != null && (user.totalVideoRewardCoin == 0L || user.leftVideoRewardCoin > 0)
    }
}
