/*
 * Room entity for one gate_set_up row, holding a gate's name, the gate and scanner serial ports,
 * an outside-open flag and an optional station id.
 */
package com.solbelix.libstorage.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity(tableName = "gate_set_up")
class GateSetUpEntity : Serializable {
    /**
     * Left at 0 so Room assigns the id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id : Int = 0

    @ColumnInfo(name = "type")
    var type : Int = 1  //设备类型

    @ColumnInfo(name = "name")
    var name : String = ""

    @ColumnInfo(name = "gate_serial_port")
    var gateSerialPort : String = ""

    @ColumnInfo(name = "scan_serial_port")
    var scanSerialPort : String = ""

    @ColumnInfo(name = "is_open_out_side")
    var isOpenOutside : Boolean = false

    @ColumnInfo(name = "station_id")
    var stationId : String?= null
}
