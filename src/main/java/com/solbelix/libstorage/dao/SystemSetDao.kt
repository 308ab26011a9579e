/*
 * Room DAO for the system_set key-value table that reads rows ordered by level, optionally
 * filtered by value_type. It also finds one row by keyName, inserts, updates, and clears the whole
 * table.
 */
package com.solbelix.libstorage.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.solbelix.libstorage.entity.SystemSetEntity

@Dao
interface SystemSetDao {
    @Query("SELECT * FROM system_set where value_type=:valueType Order by level")
    fun getList(valueType: Int): List<SystemSetEntity>

    @Query("SELECT * FROM system_set Order by level")
    fun getList(): List<SystemSetEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(systemSetVo: List<SystemSetEntity>)

    /**
     * keyName is not the primary key, so when several rows share it Room returns the first one
     * found; it returns null when none match.
     */
    @Query("SELECT * FROM system_set WHERE keyName=:key")
    fun getValue(key: String): SystemSetEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(systemSetVo: SystemSetEntity)

    @Update
    fun update(systemSetVo: SystemSetEntity)

    @Query("delete from system_set")
    fun delete()
}
