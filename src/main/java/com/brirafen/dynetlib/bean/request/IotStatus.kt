package com.brirafen.dynetlib.bean.request

/**
 * Numeric fields start at 0, so every status flag reads as normal until assigned.
 */
class IotStatus {
    var Cpu: String? = null
    var Ram: Double = 0.0 // 内存 GB     1.00       3.02
    var Temperature: Double = 0.0 // 温度 ℃    58.00      58.00
    var AvailableStorage: Double = 0.0 // 存储 GB  5.64
    var SupplyVoltage: Int = 0 // 电压/mV
    var CameraStatus: Int = 0 // 摄像头 0-正常 1-异常
    var LockStatus: Int = 0 // 舵机状态 0-正常 1-异常
    var Scanner: Int = 0 // 扫码头状态 0-正常 1-异常
}
