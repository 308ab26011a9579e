package com.brirafen.dynetlib.mqtt.inter

/** What a device subclass gives the IoT services besides BasicMqttService's members. */
interface IMqttDevice {
    val mqttVersion: String

    val deviceType: String

    /** The token from the platform's SmartInit answer. */
    fun setTerminalToken(token: String)

    /** The token from the platform's SmartPreInitToken answer. */
    fun setAuthorTerminalToken(token: String)
}
