package step.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room entity for table statistic_temp_data, one row of optional ad texts, image URLs, sort order
 * and visibility.
 */
@Entity(tableName = "statistic_temp_data")
class StatisticTempData(
    val dataType: Int,
    val placementId: String?,
    val adUnitId: String?,
    val sortOrder: Int,
    val title: String?,
    val message: String?,
    val description: String?,
    val iconUrl: String?,
    val imageUrl: String?,
    val actionText: String?,
    val visible: Boolean
) {
    /**
     * Left at 0 before insert so Room's autoGenerate assigns the id.
     */
    @PrimaryKey(autoGenerate = true)
    var rowId: Int = 0
}
