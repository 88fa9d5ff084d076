/*
 * Room DAO for the user table, holding at most one meaningful user row.
 */
package userdata

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import app.user.UserEntity

@Dao
interface UserDao {
    /**
     * REPLACE deletes any row with the same primary key, then inserts the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUser(user: UserEntity)

    @Update
    fun updateUser(user: UserEntity)


    /**
     * Returns null on an empty table. There is no ORDER BY, so if several rows exist, which one
     * comes back is not defined.
     */
    @Query(value = "select * from user limit 1")
    fun getUser(): UserEntity?
}
