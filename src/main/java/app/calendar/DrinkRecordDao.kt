/*
 * Room DAO for the drink_record table. Its read queries default to records at or after the start
 * of today, a value cached in the companion object and reused across calls.
 */
package app.calendar

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import app.calendar.DateUtils.dateHelper
import app.drink.data.DrinkRecord

@Dao
interface DrinkRecordDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRecord(record: DrinkRecord)

    @Update
    fun updateRecord(record: DrinkRecord)

    @Query("select * from drink_record where drink_time >=:todayStart order by drink_time")
    fun loadDrinkRecordsBeans(todayStart: Long = DayStartCache.refreshDayStartMillis()): List<DrinkRecord>

    @Query("select count(*) from drink_record  where drink_time >=:todayStart")
    fun getDataCount(todayStart: Long = DayStartCache.refreshDayStartMillis()): Int

    @Query("DELETE FROM drink_record")
    fun deleteAll()

    companion object DayStartCache {
        private var dayStartMillis: Long = 0L

        // Recomputes the cached start of today when unset or a day old
        private fun refreshDayStartMillis(): Long {
            val now = dateHelper.getCurrentTimeMillis()
            // The first call finds 0 and computes midnight. After that the cache is renewed once
            // 24 hours have passed since the stored midnight, so a start of 00:00 stays valid
            // until the next 00:00.
            if (dayStartMillis <= 0L || now - dayStartMillis >= 24 * 60 * 60 * 1000) {
                dayStartMillis = dateHelper.startOfDay(now)
            }
            return dayStartMillis
        }
    }
}
