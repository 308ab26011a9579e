/*
 * MQTT message envelope: id, creation time, method, device identity, version and typed params.
 */
package com.brirafen.dynetlib.bean.mqtt

class MqttBean<T>(
    var mid: String?,
    var createTime: Long,
    var method: String?,
    var productKey: String?,
    var deviceName: String?,
    var version: String?,
    var params: T?
)
