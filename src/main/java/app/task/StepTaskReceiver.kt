/*
 * Runs periodic tasks driven by broadcasts through a single receiver registered on the application
 * context. A task's action broadcast arrives in onReceive and is handed to the matching task. That
 * task either queues itself until mobile or Wi-Fi connects, or schedules its next run. Scheduling
 * compares the time since the last run, stored in UserPrefs, with the task's interval. It either
 * rebroadcasts the action now or sets an RTC_WAKEUP alarm for the time remaining. Queued tasks
 * live in pendingTasks, which is changed only by coroutines on the main thread.
 */
package app.task

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Looper
import android.os.Parcelable
import android.util.SparseArray
import app.alarm.AlarmScheduler
import app.base.AdvertisingIdProvider
import app.context.AppContextHolder
import app.util.PendingIntents
import userdata.UserPrefs
import app.ui.runDelayedRunnable
import app.ui.runOnMain as runOnMainThread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The constructor is private, so the instance comes from obtain(), and registering happens once,
 * when it is built.
 */
class StepTaskReceiver private constructor() : BroadcastReceiver() {

    private val context: Context =
        AppContextHolder.appContext

    private val alarmManager: AlarmManager =
        context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    private val wifiManager: WifiManager =
        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    /**
     * Pending tasks to be run when network is reconnected.
     */
    private val pendingTasks: ArrayList<ScheduledTask> = ArrayList()

    /**
     * Registry of tasks by ID → descriptor object.
     */
    private val taskRegistry: TaskRegistry = TaskRegistry()

    // Listens for network changes and for the action of every registered task.
    init {
        val filter = IntentFilter()
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        filter.addAction("android.net.wifi.STATE_CHANGE")
        // Works on a copy of the registry; each task's action is added so that its alarm
        // broadcasts reach onReceive.
        val tasks = taskRegistry.cloneTasks()
        val size = tasks.size()
        for (i in 0 until size) {
            filter.addAction(tasks.get(tasks.keyAt(i)).action)
        }
        // Registered on the application context, which this instance holds for its whole life.
        // Besides system broadcasts it gets only the app's own task broadcasts, so it is not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(this, filter)
        }
    }

    /**
     * Add task to the pending list (dedupe by ID).
     */
    fun addPendingTask(task: ScheduledTask) {
        // Launching on Main keeps every change to pendingTasks on one thread without locks. A
        // second task with an id already in the list is dropped, even if it is a different object.
        GlobalScope.launch(Dispatchers.Main) {
            val exists = pendingTasks.any { it.id == task.id }
            if (!exists) pendingTasks.add(task)
        }
    }

    /**
     * Run all due pending tasks one second apart and clear the list.
     */
    fun startPendingTasks() {
        GlobalScope.launch(Dispatchers.Main) {
            // The list is copied and cleared before the run. Tasks added during the one-second
            // waits go into a fresh list for the next connection instead of this batch.
            val snapshot: ArrayList<ScheduledTask> = ArrayList(pendingTasks)
            pendingTasks.clear()
            snapshot.forEach {
                it.runIfDue()
                // Suspends without blocking the main thread; for example, three tasks start at
                // about 0 s, 1 s and 2 s.
                delay(1000L)
            }
        }
    }

    /**
     * Post the task registered under id 1.
     */
    fun triggerFirstTask() {
        // Does nothing if no task has id 1. Otherwise it posts with no delay and keeps the stored
        // last run time.
        taskRegistry.getTask(1)?.postDelayed(0)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.getAction()
        when {
            "android.net.conn.CONNECTIVITY_CHANGE" == action -> {
                // Only a NetworkInfo extra is acted on; a missing or other extra is ignored.
                val info = intent.getParcelableExtra<Parcelable>("networkInfo")
                if (info is NetworkInfo) {
                    val type = info.getType()
                    val state = info.getState()
                    // Only a connected mobile network releases pending tasks here.
                    if (type == ConnectivityManager.TYPE_MOBILE && state == NetworkInfo.State.CONNECTED) {
                        startPendingTasks()
                    }
                }
            }

            "android.net.wifi.STATE_CHANGE" == action -> {
                val wifi = wifiManager.connectionInfo
                val info = intent.getParcelableExtra<Parcelable>("networkInfo")
                if (info is NetworkInfo) {
                    val state = info.getState()
                    val type = info.getType()

                    // Also requires the supplicant to have finished connecting, not just a
                    // CONNECTED network state.
                    if (type == ConnectivityManager.TYPE_WIFI && wifi != null && state == NetworkInfo.State.CONNECTED
                        && wifi.supplicantState == SupplicantState.COMPLETED
                    ) {
                        startPendingTasks()
                    }
                }
            }

            else -> {
                // Any other action is offered to each task in key order.
                val tasks = taskRegistry.cloneTasks()
                val size = tasks.size()
                var i = 0
                while (i < size) {
                    val task = tasks.get(tasks.keyAt(i))
                    // Stops at the first task whose action matches, so only one task handles a
                    // broadcast.
                    if (task.handleAction(action)) break
                    i++
                }
            }
        }
    }

    inner class TaskRegistry {
        private val tasks = SparseArray<ScheduledTask>()

        init {
            init()
        }

        private fun init() {
        }

        /**
         * Returns a copy, so callers iterate a snapshot of the registry.
         */
        fun cloneTasks(): SparseArray<ScheduledTask> {
            return tasks.clone()
        }

        fun getTask(id: Int): ScheduledTask? {
            return tasks[id]
        }
    }

    /**
     * Subclasses decide readiness and due-ness. The action both names the alarm broadcast and
     * selects the task in onReceive, and taskId is the PendingIntent request code.
     */
    abstract inner class ScheduledTask {
        var id: Int = 0
        lateinit var action: String
        var intervalMillis: Long = 0
        var pendingIntent: PendingIntent? = null
        var taskId: Int = 0
        private var runnable: Runnable? = null

        abstract fun isReady(): Boolean

        abstract fun isDue(): Boolean

        fun execute() {
            // A ready task, when the advertising ID is not limited, waits for the next network
            // connection. Otherwise a due task is scheduled at once and counted as just run.
            if (isReady() && !AdvertisingIdProvider.isLimited(context)) {
                addPendingTask(this)
            } else if (isDue()) {
                runOnMain(true, intervalMillis, action)
            }
        }

        fun schedule(immediate: Boolean, delayMillis: Long, action: String) {
            try {
                val now = System.currentTimeMillis()
                // With immediate set, the last run time becomes now, so remain equals delayMillis.
                // For example, an interval of 60000 gives an alarm at now + 60 s.
                if (immediate) saveLastRunTime(now)

                // compute remaining delay
                val last = lastRunTime
                // Example without immediate: last run 20 s ago, interval 60 s, so remain is 40 s.
                // A stored 0 or an elapsed interval gives 0.
                val remain = if (last != 0L && now - last < delayMillis) {
                    delayMillis - (now - last)
                } else 0L

                if (remain == 0L) {
                    val broadcast = Intent(action)
                    // The broadcast comes back to onReceive, which calls handleAction and then
                    // execute for this task.
                    context.sendBroadcast(broadcast)
                } else {
                    val triggerAt = System.currentTimeMillis() + remain
                    // The PendingIntent is built once and reused, so every alarm for this task
                    // uses the same intent and request code.
                    if (pendingIntent == null) {
                        val intent = Intent(action)
                        pendingIntent = PendingIntents.getBroadcast(context, taskId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                    }
                    AlarmScheduler.setAlarm(alarmManager, AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent)
                }
            } catch (e: Exception) {
                // Any failure is printed and swallowed; nothing is retried.
                e.printStackTrace()
            }
        }

        /**
         * Check if this task matches received broadcast.
         */
        fun handleAction(actionName: String?): Boolean {
            return if (this.action == actionName) {
                execute()
                true
            } else false
        }

        /**
         * Schedule the task if it is due.
         */
        fun runIfDue() {
            if (isDue()) {
                runOnMain(true, intervalMillis, action)
            }
        }

        private fun runOnMain(immediate: Boolean, delayMillis: Long, action: String) {
            // Already on the main thread, so schedule runs synchronously.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                schedule(immediate, delayMillis, action)
            } else {
                runOnMainThread {
                    schedule(immediate, delayMillis, action)
                }
            }
        }

        /**
         * Read last execution time from preferences.
         */
        val lastRunTime: Long
            get() = UserPrefs.store.get(prefKey, 0L)

        /**
         * Persist last execution time.
         */
        private fun saveLastRunTime(time: Long) {
            // Stores the time under prefKey; tasks that share a prefKey read and overwrite one
            // stored time.
            val store = UserPrefs.store
            store.put(prefKey, time)
            store.applyChanges()
        }

        var prefKey: String = ""

        fun postDelayed(delay: Long) {
            // Built once and reused. It passes false, so the delay is measured from the stored
            // last run time.
            if (runnable == null) runnable = Runnable { runOnMain(false, intervalMillis, action) }
            runnable?.let { runDelayedRunnable(delay, it) }
        }
    }

    companion object {
        const val packagePrefix: String = "step.counter.smart.walk.android"

        /**
         * Refresh data broadcast
         */
        const val ACTION_CLEAN_DATA_REFRESH: String = "$packagePrefix.action.ACTION_CLEAN_DATA_REFRESH"

        /**
         * The instance holds only the application context.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: StepTaskReceiver? = null

        /**
         * The first call builds the receiver and registers it; later calls return the same object.
         */
        fun obtain(): StepTaskReceiver {
            if (instance == null) instance = StepTaskReceiver()
            return instance!!
        }
    }
}
