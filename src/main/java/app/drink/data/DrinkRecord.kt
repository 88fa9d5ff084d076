/*
 * Room entity mapping one row of the drink_record table: a nullable _id key, a drink time and an
 * amount.
 */
package app.drink.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "drink_record")
class DrinkRecord {
    @PrimaryKey
    @ColumnInfo(name = "_id")
    var id: Long? = null

    @ColumnInfo(name = "drink_time")
    var drinkTime: Long = 0

    @ColumnInfo(name = "drink_amount")
    var drinkAmount: Long = 0
}
