package com.brirafen.dynetlib.mqtt.queue

import com.brirafen.dynetlib.bean.mqtt.MqttMsgBean

/**
 * Mqtt 队列监听
 */
interface IMqttCmdExcuteListener {
    /**
     * 执行具体方法
     */
    fun onMqttCmdExcute(data: MqttMsgBean?)

    /**
     * 错误回调
     */
    fun onError(e: Exception)
}
