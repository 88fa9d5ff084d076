/*
 * Room DAO for the statistic_temp_data table: rows are upserted, all read back in one list, and
 * deleted one entity at a time.
 */
package app.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import step.data.StatisticTempData

@Dao
interface StatisticTempDao {

    /**
     * REPLACE overwrites a row that conflicts on a key instead of failing the insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(data: StatisticTempData)

    @Query("select * from statistic_temp_data")
    fun getAll(): MutableList<StatisticTempData>

    @Delete
    fun delete(data: StatisticTempData)
}
