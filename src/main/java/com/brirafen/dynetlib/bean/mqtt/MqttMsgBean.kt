package com.brirafen.dynetlib.bean.mqtt

/**
 * A message for the command queue (or a mid/method pair in its history). Equal when topic and msg
 * are equal, whatever the createTime.
 */
data class MqttMsgBean(var topic: String?, var msg: String?) {
    var createTime: Long = System.currentTimeMillis()

    constructor(topic: String?, msg: String?, createTime: Long) : this(topic, msg) {
        this.createTime = createTime
    }
}
