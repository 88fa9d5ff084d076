/*
 * Counts live in two DailyTask objects. Loading, refreshing and each counted event change them
 * only on the single task thread, in call order, and then post both tasks to their LiveData. Call
 * load at startup and refresh on a new day; flush and onShareSuccess each add one and write a row
 * holding the new running total.
 */
package app.task

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.ad.key.RemoteRewardConfig
import app.calendar.DateUtils
import app.db.entity.TaskRecord
import app.startup.RemoteConfigManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import msd.hplh.ab.rgj.hwp.AppDatabase

/**
 * Today's daily tasks on the home screen (watch a video, share the app): how often each was done
 * today, kept in the `task_record` table (one row per task, with the time of its last count).
 */
object TaskManager {

    private const val TASK_WATCH_AD = 1
    private const val TASK_SHARE = 2
    private const val SHARE_MAX_COUNT = 3

    /**
     * total reads max on every call, so a remote config change moves the goal at once. count is
     * never capped, which is why isFinished uses >=.
     */
    class DailyTask(val taskId: Int, private val max: () -> Int) {
        @Volatile
        var count: Int = 0
            /**
             * Within this object it is written only on the task thread; it is volatile so the main
             * thread sees the latest count.
             */
            internal set

        fun current(): Int = count
        fun total(): Int = max()
        val isFinished: Boolean get() = count >= total()
    }

    // The watch-video total is the number of videos the day's video coins are split into.
    private val watchAd = DailyTask(TASK_WATCH_AD) {
        (RemoteConfigManager.getOrCreateConfig(2) as RemoteRewardConfig).watchAdCoinReward.toInt()
    }
    private val share = DailyTask(TASK_SHARE) { SHARE_MAX_COUNT }

    private val watchAdLive = MutableLiveData<DailyTask>()
    private val shareLive = MutableLiveData<DailyTask>()

    /** All database work runs on this one thread, in call order. */
    private val taskContext = newSingleThreadContext("task_record_thread")
    private val dao by lazy { AppDatabase.getInstance().taskRecordDao() }

    fun watchAdTask(): DailyTask = watchAd
    fun shareTask(): DailyTask = share
    fun watchAdLiveData(): LiveData<DailyTask> = watchAdLive
    fun shareLiveData(): LiveData<DailyTask> = shareLive

    /** Loads today's counts. */
    fun load() {
        // Runs asynchronously, so counts keep their earlier values until loadToday finishes on the
        // task thread.
        GlobalScope.launch(taskContext) { loadToday() }
    }

    /** A new day: drops the earlier days' rows and reloads today's counts. */
    fun refresh() {
        GlobalScope.launch(taskContext) {
            // Runs on the task thread, so it stays ordered after any counts queued before it.
            dao.deleteAllExceptToday()
            loadToday()
        }
    }

    /** One rewarded video watched. */
    fun flush() = countOne(watchAd)

    fun onShareSuccess() = countOne(share)

    private fun loadToday() {
        val records = dao.loadTodayTaskRecordsBeans()
        for (task in listOf(watchAd, share)) {
            // A task with no row today counts 0.
            task.count = records.firstOrNull { it.taskId == task.taskId }?.taskCount ?: 0
        }
        publish()
    }

    private fun countOne(task: DailyTask) {
        // Stamped when counted, so a count just before midnight stays on its own day.
        val time = DateUtils.dateHelper.getCurrentTimeMillis()
        GlobalScope.launch(taskContext) {
            // Incremented on the task thread, so the third share of a day writes count 3 even when
            // calls come fast.
            task.count++
            dao.insert(TaskRecord(task.taskId, time, task.count))
            publish()
        }
    }

    private fun publish() {
        // The same objects are posted each time; observers read their current counts.
        watchAdLive.postValue(watchAd)
        shareLive.postValue(share)
    }
}
