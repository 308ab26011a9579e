/*
 * Checks, opens and closes an MQTT connection and publishes text to a topic.
 */
package com.brirafen.dynetlib.mqtt.inter

interface IMqttService {
    fun isMqttConnected(): Boolean

    fun connectMqttServer()

    fun disConnectMqttServer()

    fun sendMqttMsg(msg: String?, topic: String?)
}
