/*
 * Keeps a Room database file named fruit_db at schema version 2, with tables for five entity
 * classes, and gives callers DAO accessors. The companion builds the database once per process.
 * getInstance() builds it on first use and hands back the same object on later calls. An existing
 * version-1 file is upgraded by migration1To2, which adds the task_record and drink_record tables
 * inside one transaction.
 */
package msd.hplh.ab.rgj.hwp

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.context.AppContextHolder
import app.drink.data.DrinkRecord
import app.calendar.DrinkRecordDao
import app.data.dao.StatisticTempDao
import step.data.StatisticTempData
import step.data.StepData
import stepdb.StepDataDao
import app.db.entity.TaskRecord
import app.db.TaskRecordDao
import app.user.UserEntity
import userdata.UserDao

@Database(
    entities = [StatisticTempData::class, UserEntity::class, StepData::class, DrinkRecord::class, TaskRecord::class],
    version = 2,
    exportSchema = true
)
abstract class AppDatabase : RoomDatabase() {

    companion object {

        private const val DB_NAME = "fruit_db"

        @Volatile
        private var instance: AppDatabase? = null

        private const val INTEGER = "INTEGER"
        private const val BLOB = "BLOB"
        private const val TIMESTAMP = "TIMESTAMP"
        private const val TEXT = "TEXT"
        private const val NUMERIC = "NUMERIC"

        /**
         * Uses CREATE TABLE IF NOT EXISTS, so the migration also succeeds on a file that already
         * has these tables. After migrating, Room checks the resulting tables against the entity
         * classes.
         */
        private val migration1To2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    database.beginTransaction()
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `task_record` (" +
                                "`task_id` INTEGER NOT NULL, " +
                                "`task_time` INTEGER NOT NULL, " +
                                "`task_count` INTEGER NOT NULL, " +
                                "PRIMARY KEY(`task_id`)" +
                                ")"
                    )
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `drink_record` (" +
                                "`_id` INTEGER, " +
                                "`drink_time` INTEGER NOT NULL, " +
                                "`drink_amount` INTEGER NOT NULL, " +
                                "PRIMARY KEY(`_id`)" +
                                ")"
                    )
                    database.setTransactionSuccessful()
                } catch (e: Exception) {
                    e.printStackTrace()

                } finally {
                    database.endTransaction()
                }
            }
        }

        /**
         * Uses double-checked locking: the volatile read skips the lock once the instance exists,
         * and the second null check inside synchronized stops two racing threads from both
         * building. The first call reads AppContextHolder.appContext, so that context must be
         * available by then.
         */
        fun getInstance(): AppDatabase {
            return instance ?: synchronized(this) {
                instance ?: buildDataBase(AppContextHolder.appContext).also { instance = it }
            }
        }


        /**
         * Each direct call opens a new database object that is not stored in the cached instance,
         * so shared access should go through getInstance().
         */
        fun buildDataBase(context: Context): AppDatabase {
            return Room.databaseBuilder(
                context,
                AppDatabase::class.java,
                DB_NAME
            ).addCallback(
                object : Callback() {
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        super.onCreate(db)

                    }
                }).addMigrations(migration1To2).build()
        }
    }

    abstract fun statisticTempDataDao(): StatisticTempDao
    abstract fun stepDataDao(): StepDataDao
    abstract fun userDao(): UserDao
    abstract fun drinkRecordDao(): DrinkRecordDao
    abstract fun taskRecordDao(): TaskRecordDao
}
