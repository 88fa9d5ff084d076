/*
 * Keeps a running count of today's steps. On first access the object gets a sensor wrapper,
 * subscribes to it, loads or creates today's StepData record, and schedules two wake-ups: a
 * main-thread task at the next day boundary and an AlarmManager broadcast at the next midnight.
 * Database reads and writes run one after another on a single background thread, and results are
 * published through todayRecord. Steps from onNewStep or from the stored background increase are
 * added to that shared record only after it has loaded, capped by a remote daily limit, then saved
 * and republished.
 */
package app.module.steps.data.sensor.counter

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.module.alarm.receiver.AlarmReceiver
import app.viewmodel.AppViewModelProvider
import msd.hplh.ab.rgj.hwp.AppDatabase
import app.steps.sensor.provider.SensorProvider
import ko.ijxz.steps.StepRecordViewModel
import app.context.AppContextHolder
import app.sensor.StepCounter as StepCounterSensor
import app.calendar.DateUtils
import app.util.PendingIntents
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import userdata.UserPrefs
import app.startup.RemoteConfigManager
import app.ad.key.RemoteRewardConfig
import step.data.StepData
import app.step.StepListener
import app.sensor.SensorListenerBase
import app.ui.coinsToPoints
import java.util.Calendar

/**
 * Acts both as the sensor wrapper's listener (onNewStep) and as a StepData observer whose
 * onChanged ignores the value and only rechecks today's record.
 */
object StepCounter : SensorListenerBase.Listener, Observer<StepData> {
    private const val TAG = "UVxxTagdZcHJ"
    /**
     * Resolved lazily, on the first successful step update, from the background thread that runs
     * updateStep.
     */
    private val stepViewModel by lazy {
        AppViewModelProvider.getInstance().get(StepRecordViewModel::class.java)
    }
    val sensorManager: SensorManager = AppContextHolder.appContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * Replaced with a fresh SensorProvider.obtain result on every registerListener and
     * unregisterListener call.
     */
    private var mSensor: SensorListenerBase? = null
    /**
     * One thread, so loads, inserts and updates reach the database one at a time in the order they
     * were launched.
     */
    private val taskContext = newSingleThreadContext("step_load_thread")
    private val dao = AppDatabase.getInstance().stepDataDao()
    private val mMainHandler = Handler(Looper.getMainLooper())
    /**
     * Cached start of the current day in milliseconds, where 0 means not computed yet. Only
     * getTodayStart writes it.
     */
    private var todayStart = 0L

    /**
     * 今日步数数据
     */
    val todayRecord: MutableLiveData<StepData> = MutableLiveData()
    /**
     * 今日步数记录是否正在加载中
     */
    internal var isLoading: Boolean = false

    private const val KEY_CHECK_INIT = "INIT_SENSOR_STEP"

    // 记录每天自动刷新的 Runnable
    private val mAutoDailyTask = Runnable {
        Log.i(TAG, "[跨天检查] 触发跨天检查")
        ensureTodayRecord()
        // The task reschedules itself after its check, so it repeats at each day boundary for as
        // long as the process lives.
        setupAutoDailyRecord()
    }

    /**
     * When SensorProvider returns null, no record is loaded and no daily task is set, so onNewStep
     * returns early until some other caller runs ensureTodayRecord. The midnight alarm is
     * scheduled either way.
     */
    init {
        val manager = AppContextHolder.appContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        mSensor = SensorProvider.obtain(manager)
        mSensor?.let {
            Log.i(TAG, "[传感器] 当前: ${SensorProvider.describe(it)}")
            it.setListener(this)
            ensureTodayRecord()
            setupAutoDailyRecord()
        } ?: Log.e(TAG, "[传感器] 设备不支持步数传感器")
        updateStepDataWhenZero()
    }

    /**
     * 校验当前是否是首次启动，如果是首次启动、获取从手机开机到首次启动到现在的步数加到手机中
     */
    private fun checkInitSensorStep(stepData: StepData) {
        if (!isOnceCheckInitSensorStep()) {
            setOnceCheckInitSensorStep(true)
            Log.i(TAG, "[初始化] 当前是首次启动，尝试填充系统开机到现在的步数")
            if (mSensor is StepCounterSensor) {
                val sensorSteps = (mSensor as StepCounterSensor).lastStepCount.coerceAtLeast(0)
                if (SystemClock.elapsedRealtime() / (60 * 60 * 1000) < 24) {
                    Log.i(TAG, "[初始化] 当前启动时间仍然处于 24 小时值之内，将传感器步数 $sensorSteps 作为首次启动步数")
                    stepData.addBootSteps(sensorSteps)
                }
            } else {
                Log.e(TAG, "[初始化] 当前传感器不是 STEP_COUNTER，无法获取")
            }
        }
    }

    /**
     * 校验今日的数据
     */
    internal fun ensureTodayRecord() {
        Log.e(TAG, "[校验] 执行数据校验")
        // A call made while a load is running returns without waiting, so only one load is
        // launched at a time.
        if (isLoading) {
            Log.e(TAG, "[校验] 校验进行中")
            return
        }
        val value = todayRecord.value
        val todayStart = getTodayStart()
        // Reloads when nothing is cached or the cached record's dayStart belongs to another day,
        // e.g. a record from yesterday still held after midnight.
        if (value == null || value.dayStart != todayStart) {
            isLoading = true
            GlobalScope.launch(taskContext) {
                try {
                    var record = dao.findRecord()
                    if (record != null) {
                        Log.i(TAG, "[校验] 检验成功, 从数据库中取出数据")
                        // postValue sets the value later on the main thread, so todayRecord.value
                        // can still be null right after this line.
                        todayRecord.postValue(record)
                    } else {
                        Log.e(TAG, "[校验] 请求数据库失败或者不存在当天记录，保存并创建当天记录")
                        record = StepData()
                        record.dayStart = getTodayStart()
                        dao.insertStep(record)
                        Log.i(TAG, "[校验] 检验成功, 创建数据到数据库")
                        todayRecord.postValue(record)
                    }
                    // Steps walked while the app was not counting go to the record just loaded.
                    mMainHandler.post { checkIncreaseCount() }
                    isLoading = false
                } catch (e: Exception) {
                    // isLoading is cleared so the next call can retry. todayRecord keeps its
                    // previous value.
                    isLoading = false
                    Log.e(TAG, "[校验] 检验失败, 数据库操作异常: $e")
                }
            }
        } else {
            Log.i(TAG, "[校验] 校验成功, 当前数据库数据有效")
        }
    }

    private fun getTodayStart(): Long {
        val now = DateUtils.dateHelper.getCurrentTimeMillis()
        // 当处于非同一天的时候再更新
        if (todayStart <= 0 || now - todayStart >= 86400000L) {
            todayStart = DateUtils.dateHelper.startOfDay(now)
        }
        return todayStart
    }

    private fun isOnceCheckInitSensorStep(): Boolean {
        return UserPrefs.store.get(KEY_CHECK_INIT, false)
    }

    private fun setOnceCheckInitSensorStep(check: Boolean) {
        UserPrefs.store.put(KEY_CHECK_INIT, check).applyChanges()
    }

    // 配置每天自动刷新的定时任务
    private fun setupAutoDailyRecord() {
        val curr = DateUtils.dateHelper.getCurrentTimeMillis()
        val tomorrow = getTodayStart() + 86400000L
        val millisLeft = tomorrow - curr
        // Dropping any pending copy first keeps at most one day-boundary task queued.
        mMainHandler.removeCallbacks(mAutoDailyTask)
        if (millisLeft <= 0) {
            // A boundary that has already passed runs the check almost at once.
            mMainHandler.postDelayed(mAutoDailyTask, 10)
        } else {
            // Example: at 22:00 with today's start at 00:00, millisLeft is 7,200,000 and the task
            // fires 7,200,001 ms later, just past midnight.
            mMainHandler.postDelayed(mAutoDailyTask, millisLeft + 1) // 多1ms
        }
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    internal fun updateStepDataWhenZero() {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        val now = System.currentTimeMillis()
        calendar.timeInMillis = System.currentTimeMillis()
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        // Example: at 15:30 the calendar holds today's 00:00, and now is later, so the target
        // becomes tomorrow's 00:00. A call at exactly midnight keeps today's 00:00.
        if (now > calendar.timeInMillis) {
            // Targets the next midnight in the device's zone (where the day records start), moving a
            // day ahead once today's midnight has passed.
            calendar.add(Calendar.DATE, 1)
        }
        val intent = Intent(AppContextHolder.appContext, AlarmReceiver::class.java)
        val pendingIntent =
            PendingIntents.getBroadcast(AppContextHolder.appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val alarmManager = AppContextHolder.appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
        if (alarmManager != null) {
            // RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
        }
    }

    private const val KEY_STEP_INCREASE_COUNT = "key_step_increase_count"
    private const val KEY_LAST_RECORD_TIME = "key_lsat_record_time"

    /**
     * 计算后台步数增量 并 重置增量 并 再次计算当天的步数
     */
    fun checkIncreaseCount() {
        val storage = UserPrefs.store
        val increaseStepCount = storage.get(KEY_STEP_INCREASE_COUNT, 0)
        // When no time is stored the default is now, so isToday is true in that case.
        val lastTime = storage.get(KEY_LAST_RECORD_TIME, DateUtils.dateHelper.getCurrentTimeMillis())
        val isToday = DateUtils.dateHelper.isSameDay(DateUtils.dateHelper.getCurrentTimeMillis(), lastTime)
        Log.d(TAG, "checkIncreaseCount: KEY_STEP_INCREASE_COUNT:$increaseStepCount")
        // The increase is applied and reset only on the same day and once today's record is loaded;
        // otherwise it stays stored unchanged.
        if (increaseStepCount > 0 && isToday && todayRecord.value != null) {
            onNewStep(increaseStepCount)
            storage.put(KEY_STEP_INCREASE_COUNT, 0).applyChanges()
        }
    }

    /**
     * Adds steps to today's in-memory record, capped by the remote daily limit. It then saves the
     * record in the background and republishes it.
     */
    override fun onNewStep(steps: Int) {
        Log.i(TAG, "[步数变更] 步数增加: $steps")
        // Steps that arrive before today's record has loaded are dropped here.
        val records = todayRecord.value ?: return
        val remoteConfig = RemoteConfigManager.getOrCreateConfig(2) as RemoteRewardConfig
        val lastSteps = records.stepCount
        // 当前记录的步数已经大于配置兑换限制的步数，则不计算
        if (coinsToPoints(records.stepCount) < remoteConfig.dayStepsExchangeCoinsLimit) {
            records.addSteps(
                if (coinsToPoints(records.stepCount + steps) > remoteConfig.dayStepsExchangeCoinsLimit)
                // 本次记录的步数已经大于兑换限制的步数，就不再累加了,按限制步数填充
                    ((remoteConfig.dayStepsExchangeCoinsLimit.toFloat() * remoteConfig.coin1ExchangeSteps)
                        .toLong() - lastSteps).toInt()
                else steps
            )
            // TODO 暂时不处理大于限制的步数
            GlobalScope.launch(taskContext) {
                try {
                    // records is the same instance held by todayRecord, so the row saved is
                    // exactly what observers see.
                    dao.updateStep(records)
                    stepViewModel.updateTodayRecords()
                    Log.i(TAG, "[步数变更] 更新数据完成")
                } catch (e: Exception) {
                    Log.e(TAG, "[步数变更] 更新数据异常: $e")
                }
            }
            // Posting the mutated instance again is what notifies observers, since it was changed
            // in place.
            todayRecord.postValue(records)
        }
    }

    /**
     * Registers a newly obtained sensor wrapper and, separately, a StepListener on the default
     * TYPE_STEP_COUNTER sensor at normal delay.
     */
    fun registerListener() {
        mSensor = SensorProvider.obtain(sensorManager)
        mSensor?.register(sensorManager)
        // Created once and reused, so unregisterListener removes the same instance that was
        // registered.
        if (mListener == null) mListener = StepListener()
        sensorManager.registerListener(
            mListener, sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER),
            SensorManager.SENSOR_DELAY_NORMAL
        )
    }

    fun unregisterListener() {
        mSensor = SensorProvider.obtain(sensorManager)
        mSensor?.unregister(sensorManager)
        sensorManager.unregisterListener(mListener)
    }

    override fun onChanged(stepData: StepData) {
        ensureTodayRecord()
    }

    private var mListener: StepListener? = null
    /**
     * Feeds a value straight into onNewStep, so the same loaded-record requirement and daily cap
     * apply.
     */
    fun testAddStep(value: Int) {
        onNewStep(value)
    }
}
