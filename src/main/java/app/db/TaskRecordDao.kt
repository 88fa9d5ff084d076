/*
 * Room access to task records, scoped to the current day by a cached start-of-day timestamp that
 * serves as the default query bound.
 */
package app.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.calendar.DateUtils
import app.db.entity.TaskRecord

@Dao
interface TaskRecordDao {

    companion object {
        private const val DAY_MILLIS = 86_400_000L
        private var cachedTodayStart = 0L

        private fun getTodayStart(): Long {
            val now = DateUtils.dateHelper.getCurrentTimeMillis()
            // Recomputed when unset or a full day past the cached start: a cached 00:00 serves
            // until 23:59, then the next midnight forces a refresh.
            if (cachedTodayStart <= 0L || now - cachedTodayStart >= DAY_MILLIS) {
                cachedTodayStart = DateUtils.dateHelper.startOfDay(now)
            }
            return cachedTodayStart
        }
    }

    @Query("select * from task_record where task_time >=:todayStart")
    fun loadTodayTaskRecordsBeans(todayStart: Long = getTodayStart()): List<TaskRecord>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(taskRecord: TaskRecord)

    /**
     * Keeps only today's rows; records from earlier days are removed.
     */
    @Query("DELETE FROM task_record where task_time <:todayStart ")
    fun deleteAllExceptToday(todayStart: Long = getTodayStart())
}
