/*
 * Runs a worker thread that keeps taking messages from a shared blocking queue and passes each one
 * to a listener. It stops once exit() clears the run flag and interrupts it. Errors other than
 * interruption reach the listener at most once per five minutes for each thread, and all others
 * are dropped.
 */
package com.brirafen.dynetlib.mqtt.queue

import com.brirafen.dynetlib.bean.mqtt.MqttMsgBean

import java.util.concurrent.BlockingQueue

class MqttCmdExecutor(
    private var mQueue: BlockingQueue<MqttMsgBean>?,
    private var mListener: IMqttCmdExcuteListener?
) :
    Thread() {
    @Volatile
    private var isRunFlag = true

    /**
     * 记录错误异常
     */
    private var lastLogCreate: Long = 0
    override fun run() {
        while (isRunFlag) {
            try {
                val data: MqttMsgBean? = mQueue?.take()
                mListener?.onMqttCmdExcute(data)
            } catch (e: InterruptedException) {
                e.printStackTrace()
                // An interrupt while the flag is still set is ignored and take() is tried again,
                // so only exit() ends the loop.
                if (isRunFlag) {
                    continue
                }
                interrupt()
                break
            } catch (e: Exception) {
                // 1000 * 60 * 5 = 300000 ms, and because lastLogCreate starts at 0, the first
                // error raised while running and not interrupted is reported.
                if (isRunFlag && !isInterrupted && System.currentTimeMillis() - lastLogCreate > 1000 * 60 * 5) {
                    lastLogCreate = System.currentTimeMillis()
                    mListener?.onError(e)
                } else {
                    continue
                }
            }
        }
    }

    /**
     * 退出执行方法
     */
    fun exit() {
        isRunFlag = false
        interrupt()
    }
}
