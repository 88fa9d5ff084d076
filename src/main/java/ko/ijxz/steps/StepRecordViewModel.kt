/*
 * Loads, saves and deletes step records in the app database on one background thread, reporting
 * results to the UI through LiveData and callbacks. Each load method raises isLoadingLiveData,
 * queries the DAO on taskContext, then clears loading and sets isLoadFinishLiveData on the main
 * thread. stepRecordsList caches all records after loadAllRecords, and saveRecords checks it to
 * choose update or insert, so saving before loading inserts every record.
 */
package ko.ijxz.steps

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import msd.hplh.ab.rgj.hwp.AppDatabase
import step.data.StepData
import app.calendar.DateUtils
import app.ui.setLiveDataOnMain
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.withContext

class StepRecordViewModel : ViewModel() {

    // All database work runs on this single background thread
    private val taskContext = newSingleThreadContext("step_task_thread")
    private val dao = AppDatabase.getInstance().stepDataDao()

    val isLoadingLiveData = MutableLiveData<Boolean>(false)
    val isLoadFinishLiveData = MutableLiveData<Boolean>(false)

    val todayRecord = MutableLiveData<StepData>()
    val dateRecord = MutableLiveData<StepData>()

    /**
     * Null until loadAllRecords or saveRecords fills it.
     */
    var stepRecordsList: ArrayList<StepData>? = null

    fun deleteAllRecords(callback: (() -> Unit)? = null) {
        GlobalScope.launch(taskContext) {
            // Empties the cached list in place, so a loaded list stays non-null and later saves
            // append to it.
            stepRecordsList?.removeAll(stepRecordsList!!)
            dao.deleteAll()

            withContext(Dispatchers.Main) {
                callback?.invoke()
            }
        }
    }

    fun loadAllRecords() {
        isLoadingLiveData.setLiveDataOnMain(true)

        GlobalScope.launch(taskContext) {
            stepRecordsList = ArrayList(dao.queryAll())

            withContext(Dispatchers.Main) {
                isLoadingLiveData.setLiveDataOnMain(false)
                isLoadFinishLiveData.setLiveDataOnMain(true)
            }
        }
    }

    fun loadDateRecords(timeStamp: Long) {
        isLoadingLiveData.setLiveDataOnMain(true)

        GlobalScope.launch(taskContext) {
            // Covers the whole day containing timeStamp, from its start to its end; postValue is
            // used because this runs off the main thread.
            dateRecord.postValue(dao.queryBetween(DateUtils.dateHelper.startOfDay(timeStamp), DateUtils.dateHelper.endOfDay(timeStamp)))

            withContext(Dispatchers.Main) {
                isLoadingLiveData.setLiveDataOnMain(false)
                isLoadFinishLiveData.setLiveDataOnMain(true)
            }
        }
    }

    fun loadTodayRecords() {
        isLoadingLiveData.setLiveDataOnMain(true)

        GlobalScope.launch(taskContext) {
            todayRecord.postValue(dao.findRecord())

            withContext(Dispatchers.Main) {
                isLoadingLiveData.setLiveDataOnMain(false)
                isLoadFinishLiveData.setLiveDataOnMain(true)
            }
        }
    }

    fun saveRecords(recordBean: StepData, callback: (() -> Unit)? = null) {
        GlobalScope.launch(taskContext) {
            // Match uses StepData equality; a null list yields null, not true, so the record is
            // inserted.
            if (stepRecordsList?.contains(recordBean) == true) {
                dao.updateStep(recordBean)
            } else {
                if (stepRecordsList == null) stepRecordsList = ArrayList()
                stepRecordsList!!.add(recordBean)
                dao.insertStep(recordBean)
            }

            withContext(Dispatchers.Main) {
                callback?.invoke()
            }
        }
    }

    fun updateTodayRecords() {
        loadTodayRecords()
    }
}
