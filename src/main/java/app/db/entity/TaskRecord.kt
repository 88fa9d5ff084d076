package app.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * How often a daily task (watch a video, share) was done today; the columns match the
 * `task_record` table that AppDatabase's migration 1 -> 2 creates.
 */
@Entity(tableName = "task_record")
class TaskRecord(
    @PrimaryKey
    @ColumnInfo(name = "task_id")
    var taskId: Int,
    @ColumnInfo(name = "task_time")
    var taskTime: Long,
    @ColumnInfo(name = "task_count")
    var taskCount: Int
)
