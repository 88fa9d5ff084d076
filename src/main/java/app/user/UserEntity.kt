/*
 * A Room entity for the user table, keyed by userId, that holds the user's coin figures.
 */
package app.user

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "user")
class UserEntity {
    @ColumnInfo(name = "user_id")
    @PrimaryKey
    var userId: String = ""

    /**
     * Without ColumnInfo, Room names this column after the field, coinRate.
     */
    var coinRate = 0.0f

    @ColumnInfo(name = "left_video_reward_coin")
    var leftVideoRewardCoin = 0L

    @ColumnInfo(name = "total_video_reward_coin")
    var totalVideoRewardCoin = 0L

    @ColumnInfo(name = "last_upate_coin_data_day")
    var lastUpdateCoinDataDay = 0L
}
