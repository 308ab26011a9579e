/*
 * Stores scanner and gate settings as strings through SystemSetController, using one fixed key per
 * setting. Serial ports are saved and returned as given. The door-direction boolean is saved as
 * its "true" or "false" text and read back by exact comparison.
 */
package com.solbelix.libviewframe.save

import com.solbelix.libstorage.controller.SystemSetController

/**
 * 系统配置数据保存工具类
 */
class SaveDateUtils {
    companion object {
        private val SCAN_SERIAL_PORT: String = "scanSerialPort" //扫码器串口号
        private val GATE_SERIAL_PORT: String = "gateSerialPort" // 闸机串口号
        private val GATE_OPEN_DOOR_DIRECTION: String = "gate_open_door_direction" //是否右出门

        fun getScanSerialPort(): String {
            // DeviceControlService opens the scanner only when the port read here is not empty.
            return SystemSetController.getSysInfo(SCAN_SERIAL_PORT)
        }

        fun setScanSerialPort(value: String) {
            SystemSetController.setSysInfo(SCAN_SERIAL_PORT, value)
        }

        fun getGateSerialPort(): String {
            // DeviceControlService reads this on every start command, so a change takes effect on
            // the next start.
            return SystemSetController.getSysInfo(GATE_SERIAL_PORT)
        }

        fun setGateSerialPort(value: String) {
            SystemSetController.setSysInfo(GATE_SERIAL_PORT, value)
        }

        fun setGateDoorOpenDirection(isOutside: Boolean) {
            SystemSetController.setSysInfo(GATE_OPEN_DOOR_DIRECTION, isOutside.toString())
        }

        fun getGateDoorOpenDirection(): Boolean {
            // Only the exact text "true" reads as true; a missing value, an empty one or "TRUE"
            // reads as false.
            if (SystemSetController.getSysInfo(GATE_OPEN_DOOR_DIRECTION) == "true") {
                return true
            }

            return false
        }
    }
}
