/*
 * Room DAO over table step_data. Callers look up a day's row by its start time, insert or replace
 * rows, update them, list all rows in day order, or wipe the table.
 */
package stepdb

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import app.calendar.DateUtils
import step.data.StepData

/**
 * Daily step rows, one per day keyed by the day's start (`day_start`).
 */
@Dao
interface StepDataDao {

    /**
     * Start of the current day from DateUtils.dateHelper, used as findRecord's default argument.
     */
    companion object {
        private fun todayStart(): Long =
            DateUtils.dateHelper.startOfDay(DateUtils.dateHelper.getCurrentTimeMillis())
    }

    /** Today's row, or null when none exists yet. */
    @Query("select * from step_data where day_start = :dayStart limit 1")
    fun findRecord(dayStart: Long = todayStart()): StepData?

    /** The row whose day starts within [start, end]. */
    @Query("select * from step_data where day_start between :start and :end limit 1")
    fun queryBetween(start: Long, end: Long): StepData?

    @Query("select * from step_data order by day_start")
    fun queryAll(): List<StepData>

    /**
     * REPLACE means a row with the same key is deleted and the new one written in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertStep(data: StepData)

    @Update
    fun updateStep(data: StepData)

    @Query("delete from step_data")
    fun deleteAll()
}
