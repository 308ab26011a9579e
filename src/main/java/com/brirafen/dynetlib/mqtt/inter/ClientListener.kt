/*
 * Callbacks for MQTT connection state, arriving messages by topic, delivery by message id, and the
 * outcome of a subscribe.
 */
package com.brirafen.dynetlib.mqtt.inter

/** Events of an MQTT client. */
interface ClientListener {
    fun connectLost(exception: Throwable?)

    fun connectSuccess()

    fun connectFailed(exception: Throwable?)

    fun messageArrived(topic: String?, message: String?)

    fun deliveryComplete(messageId: Int)

    fun messageSubcribeSuccess()

    fun messageSubcribeFailed()
}
