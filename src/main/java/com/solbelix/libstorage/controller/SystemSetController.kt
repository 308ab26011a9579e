/*
 * Key-value settings over SystemSetDao, which is fetched from RoomDatabaseHelper on each access.
 * setSysInfo upserts by key name: it reads the row through getValue, then either inserts a new
 * entity or mutates the found one and updates it. getSysInfo reads a value back by name.
 */
package com.solbelix.libstorage.controller

import com.solbelix.libstorage.entity.SystemSetEntity
import com.solbelix.libstorage.room.RoomDatabaseHelper

object SystemSetController {

    private val mDao
        get() = RoomDatabaseHelper.instance.getSystemSetDao()

    fun insert(valueType: Int = 0, keyName: String, keyValue: String, remark: String, level: Int = 0) {
        mDao.insert(
            SystemSetEntity(
                valueType,
                keyName, keyValue, remark,
                level, 0
            )
        )
    }

    fun insert(systemSetVo: SystemSetEntity) = mDao.insert(systemSetVo)

    fun insert(systemSetVos: List<SystemSetEntity>) = mDao.insert(systemSetVos)

    fun getList() = mDao.getList()

    fun getValue(key: String): SystemSetEntity? = mDao.getValue(key)

    fun delete() = mDao.delete()

    fun update(systemSetVo: SystemSetEntity) = mDao.update(systemSetVo)

    fun setSysInfo(key: String, value: String, remark: String = "") {
        if (key.isNotEmpty()) {
            val systemSetVo = getValue(key)
            // No row for this key: insert with valueType 0, leaving the other fields at the
            // entity's defaults.
            if (systemSetVo == null) {
                insert(
                    SystemSetEntity(
                        valueType = 0, keyName = key, keyValue = value, keyRemark = remark
                    )
                )
            } else {
                // The existing row keeps its other fields, but the remark is always overwritten.
                // For example, setSysInfo("k", "v") on a row whose remark is "x" leaves that
                // remark empty.
                systemSetVo.keyValue = value
                systemSetVo.keyRemark = remark
                update(systemSetVo)
            }
        }
    }

    fun getSysInfo(paraName: String?): String {
        // A null or empty name returns an empty string without querying, as does a name with no
        // row.
        if (!paraName.isNullOrEmpty()) {
            val systemSetVo = getValue(paraName)
            return systemSetVo?.keyValue ?: ""
        }

        return ""
    }


}
