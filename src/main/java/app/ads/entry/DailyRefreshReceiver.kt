/*
 * Refreshes user coins, tasks, drink records, sign-in and daily reward data once per calendar day.
 * init loads everything at app start and runs a refresh if the stored last-refresh time is not
 * today. It then registers this receiver and schedules a daily alarm that broadcasts the refresh
 * action. onReceive repeats the same-day check before refreshing and posting DailyRefreshEvent,
 * and refreshData writes the timestamp that both checks read. The receiver is registered at
 * runtime, so alarm broadcasts reach it only while that registration is alive.
 */
package app.ads.entry

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import app.ad.DailyRefreshEvent
import app.calendar.DateUtils
import app.dailyreward.DailyRewardViewModel
import userdata.UserPrefs
import app.viewmodel.AppViewModelProvider as ComponentProvider
import app.hydration.record.ui.viewmodel.DrinkRecordViewModel
import app.signin.SignInManager
import app.task.TaskManager
import app.user.coins.UserCoinViewModel
import app.util.PendingIntents
import org.greenrobot.eventbus.EventBus

/**
 * 广播接收器，利用 AlarmManager 每天刷新用户、任务等数据
 */
object DailyRefreshReceiver : BroadcastReceiver() {

    /**
     * Resolved as soon as the object is first accessed, unlike records and daily, which are
     * fetched on first use.
     */
    val userService = ComponentProvider.getInstance().get(UserCoinViewModel::class.java)

    val records by lazy {
        ComponentProvider.getInstance().get(DrinkRecordViewModel::class.java)
    }


    val daily by lazy {
        ComponentProvider.getInstance().get(DailyRewardViewModel::class.java)
    }

    fun register(ctx: Context) {
        val filter = IntentFilter("step.counter.smart.walk.android.ACTION_DAILY_REFRESH")
        // The app's own alarm is the only sender, so the receiver is not exported (a flag API 34 requires).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            ctx.registerReceiver(this, filter)
        }
        // Every register call also reschedules the alarm from the current time.
        scheduleDailyRefresh(ctx)
    }

    fun refreshData(context: Context, init: Boolean) {
        // 刷新数据
        if (!init) {
            userService.updateCoinData()
            TaskManager.refresh()
            records.loadRecordsCount()
            SignInManager.refresh()
        }

        // 都需要刷新的数据
        daily.dailyRefresh()

        val systemTime = System.currentTimeMillis()
        // This timestamp is the only input to the same-day checks in init and onReceive, so those
        // paths refresh at most once per day.
        UserPrefs.store.put("key_last_refresh_app_data_time", systemTime).applyChanges()

    }


    /**
     *  初始化检查，进入 App 时的首次刷新
     */
    fun init(context: Context) {
        userService.loadUser()
        TaskManager.load()
        records.loadRecordsCount()
        SignInManager.load()

        // 检查是否需要刷新缓存数据
        val lastRefreshTime = UserPrefs.store.get("key_last_refresh_app_data_time", 0L)
        val nowTime = DateUtils.dateHelper.getCurrentTimeMillis()
        if (!DateUtils.dateHelper.isSameDay(nowTime, lastRefreshTime)) {
            refreshData(context, true)
        }
        register(context)
    }

    fun scheduleDailyRefresh(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The first trigger is the start of the next day, and INTERVAL_DAY repeats it on
        // wall-clock time with RTC_WAKEUP.
        val nextMidnightMillis = DateUtils.dateHelper.nextDayStart(DateUtils.dateHelper.getCurrentTimeMillis())
        // Request code 1001 and the fixed action are the same on every call, with
        // FLAG_UPDATE_CURRENT keeping one matching intent.
        val pendingIntent = PendingIntents.getBroadcast(
            context,
            1001,
            Intent("step.counter.smart.walk.android.ACTION_DAILY_REFRESH"),
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        alarmManager.setRepeating(
            AlarmManager.RTC_WAKEUP,
            nextMidnightMillis,
            AlarmManager.INTERVAL_DAY,
            pendingIntent
        )
    }

    /**
     * 接受广播时的处理逻辑
     */
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "step.counter.smart.walk.android.ACTION_DAILY_REFRESH" -> {
                val lastRefreshTime = UserPrefs.store.get("key_last_refresh_app_data_time", 0L)
                val nowTime = DateUtils.dateHelper.getCurrentTimeMillis()
                // A repeated or late alarm on a day already refreshed, including by init, does
                // nothing.
                if (!DateUtils.dateHelper.isSameDay(nowTime, lastRefreshTime)) {
                    refreshData(context, false)
                    EventBus.getDefault().post(DailyRefreshEvent())
                }
            }

        }
    }
}
