package step.data

import android.os.SystemClock
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room row for one day's steps, keyed by the day's start in milliseconds, accumulating step count
 * and estimated walking time.
 */
@Entity(tableName = "step_data")
class StepData {

    // 上次更新时间
    @Transient
    private var lastUpdateTime: Long = 0

    @PrimaryKey
    @ColumnInfo(name = "day_start")   //当天0的毫秒数
    var dayStart: Long = 0

    @ColumnInfo(name = "step_count")
    var stepCount: Long = 0

    @ColumnInfo(name = "walk_time")
    var walkTime: Long = 0

    // 添加步数
    fun addSteps(steps: Int) {
        val step = steps.toLong()
        stepCount += step
        // 记录当前时间
        val timeMillis = SystemClock.elapsedRealtime()
        // On the first call lastUpdateTime is 0, so the gap is the whole elapsedRealtime value
        // since boot.
        val interval = timeMillis - lastUpdateTime
        // 间隔超过3秒时按每步500毫秒计
        if (interval > 3000) {
            walkTime += 500 * step
        } else {
            walkTime += interval
        }
        lastUpdateTime = timeMillis
    }

    // 开机后已走的步数：只加步数，不计步行时间
    fun addBootSteps(steps: Int) {
        // Leaves lastUpdateTime unchanged, so the next addSteps measures its gap from the previous
        // addSteps call.
        stepCount += steps.toLong()
    }

    companion object
}
