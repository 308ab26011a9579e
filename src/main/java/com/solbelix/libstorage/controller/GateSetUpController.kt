/*
 * Thin facade over GateSetUpDao, which it looks up from RoomDatabaseHelper on every access. When
 * that lookup yields null, the writes do nothing and getList returns null.
 */
package com.solbelix.libstorage.controller

import com.solbelix.libstorage.dao.GateSetUpDao
import com.solbelix.libstorage.entity.GateSetUpEntity
import com.solbelix.libstorage.room.RoomDatabaseHelper

object GateSetUpController {

    private val mDao: GateSetUpDao?
        get() = RoomDatabaseHelper.instance.getGateSetUpDao()

    fun getList(stationId: String) = mDao?.list()

    fun insert(gateSetUpVo: GateSetUpEntity) {
        mDao?.insert(gateSetUpVo)
    }

    fun update(gateSetUpVo: GateSetUpEntity) {
        mDao?.update(gateSetUpVo)
    }

    fun delete(id: Int) {
        mDao?.deleteByKey(id)
    }

}
