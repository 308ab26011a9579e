/*
 * Room DAO for the gate_set_up table, giving list, insert-or-replace, update and delete-by-id
 * access.
 */
package com.solbelix.libstorage.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.solbelix.libstorage.entity.GateSetUpEntity

@Dao
interface GateSetUpDao {
    @Query("SELECT * FROM gate_set_up Order by id")
    fun list(): List<GateSetUpEntity>

    /**
     * When id is 0, Room generates a new id, so a row is replaced only when an existing id is
     * passed in.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(gateSetUpVo: GateSetUpEntity)

    @Update
    fun update(gateSetUpVo: GateSetUpEntity)

    @Query("DELETE FROM gate_set_up WHERE id=:id")
    fun deleteByKey(id: Int)
}
