/*
 * Room entity for one system_set row, holding a named setting value with its remark, value type,
 * sort level and upflag.
 */
package com.solbelix.libstorage.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "system_set")
data class SystemSetEntity (
    @ColumnInfo(name = "value_type", defaultValue = "0")
    var valueType: Int = 0,

    @ColumnInfo(name = "keyName")
    val keyName: String,

    @ColumnInfo(name = "key_value")
    var keyValue: String,

    @ColumnInfo(name = "key_remark")
    var keyRemark: String,

    @ColumnInfo(name = "level", defaultValue = "0")
    val level: Int = 0,

    @ColumnInfo(name = "upflag", defaultValue = "0")
    var upflag: Int = 0
) {
    /**
     * Declared outside the constructor, so it is not part of equals, hashCode or copy; a value of
     * 0 lets Room generate it.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
