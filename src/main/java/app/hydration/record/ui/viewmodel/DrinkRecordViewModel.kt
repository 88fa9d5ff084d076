/*
 * Loads, counts, saves and deletes drink records through the database DAO off the main thread, and
 * reports progress through LiveData fields that the UI observes. Every background job is launched
 * on one dedicated single thread, so jobs run one at a time in the order they were started, and
 * the in-memory record list is only touched from that thread. After a save or a delete, the count
 * is reloaded and the caller's callback runs on the main thread. The thread is closed when the
 * ViewModel is cleared.
 */
package app.hydration.record.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.calendar.DateUtils
import app.calendar.DrinkRecordDao
import msd.hplh.ab.rgj.hwp.AppDatabase
import app.drink.data.DrinkRecord
import app.ui.setLiveDataOnMain
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.withContext

class DrinkRecordViewModel : ViewModel() {

    /**
     * One thread runs every job here, so jobs queue, and a save started after updateDrinkRecord
     * sees the list that the load produced.
     */
    private val taskContext = newSingleThreadContext("drink_task_thread")

    private val dao: DrinkRecordDao =
        AppDatabase.getInstance().drinkRecordDao()

    /**
     * Null until the first load or save; saveRecords uses the record's equality against this list
     * to choose between update and insert.
     */
    private var drinkRecordsList: ArrayList<DrinkRecord>? = null

    val isLoadingLiveData = MutableLiveData(false)
    val isLoadFinishLiveData = MutableLiveData(false)
    /**
     * Holds no value until today's count is loaded, so no observer sees a count that was never read.
     */
    var drinkRecordCount = MutableLiveData<Int>()

    override fun onCleared() {
        taskContext.close()
    }

    /**
     * 后台加载所有喝水记录 + 在主线程更新加载状态
     */
    private fun loadAllRecords() {
        isLoadingLiveData.setLiveDataOnMain(true)
        GlobalScope.launch(taskContext) {
            drinkRecordsList =
                ArrayList(dao.loadDrinkRecordsBeans())

            withContext(Dispatchers.Main) {
                isLoadingLiveData.setLiveDataOnMain(false)
                isLoadFinishLiveData.setLiveDataOnMain(true)
            }
        }
    }

    /**
     * 后台统计喝水记录数量 + 更新 drinkRecordCount
     */
    fun loadRecordsCount() {
        isLoadingLiveData.setLiveDataOnMain(true)
        GlobalScope.launch(taskContext) {
            drinkRecordCount.postValue(
                dao.getDataCount()
            )
            withContext(Dispatchers.Main) {
                isLoadingLiveData.setLiveDataOnMain(false)
                isLoadFinishLiveData.setLiveDataOnMain(true)
            }
        }
    }

    /**
     * 保存喝水记录（自动判断：新增 / 更新）
     */
    fun saveRecords(
        recordBean: DrinkRecord,
        callback: (() -> Unit)? = null
    ) {
        GlobalScope.launch(taskContext) {

            // While the list is still null, the record counts as new and is inserted.
            if (drinkRecordsList?.contains(recordBean) == true) {
                // 存在 → 直接更新
                dao.updateRecord(recordBean)
            } else {
                // 不存在 → 新增并自动绑定时间
                if (drinkRecordsList == null) {
                    drinkRecordsList = ArrayList()
                }
                drinkRecordsList!!.add(recordBean)
                // The time is stamped only on inserts, before the row is written, so the stored
                // record and the cached one carry the same time.
                recordBean.drinkTime =
                    DateUtils.dateHelper.getCurrentTimeMillis()
                dao.insertRecord(recordBean)
            }

            withContext(Dispatchers.Main) {
                // loadRecordsCount only queues its own job and returns, so the callback can run
                // before the new count has been posted.
                loadRecordsCount()
                callback?.invoke()
            }
        }
    }

    /**
     * 删除所有喝水记录 + 清空内存集合
     */
    fun deleteAllRecords(
        callback: (() -> Unit)? = null
    ) {
        GlobalScope.launch(taskContext) {
            dao.deleteAll()
            drinkRecordsList?.clear()

            withContext(Dispatchers.Main) {
                loadRecordsCount()
                callback?.invoke()
            }
        }
    }

    /**
     * 外部主动触发更新（列表 + 统计）
     */
    fun updateDrinkRecord() {
        loadAllRecords()
        loadRecordsCount()
    }
}
