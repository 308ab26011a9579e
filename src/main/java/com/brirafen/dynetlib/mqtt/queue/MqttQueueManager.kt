/*
 * Holds, as one lazily created instance, a queue of commands that a fixed number of worker threads
 * share, plus two caches keyed by string. init must come before startWork, which fills each slot
 * with an executor that pulls from the same queue and calls the same listener; stopWork then
 * signals each one to exit. asyncData keeps message bodies waiting to be read back. cmdHistory
 * keeps the last payload per key so that repeats can be flagged. Both caches drop entries older
 * than a minute, but only once they grow past a size limit.
 */
package com.brirafen.dynetlib.mqtt.queue

import com.brirafen.dynetlib.bean.mqtt.MqttMsgBean

import java.util.concurrent.BlockingQueue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingDeque

/**
 * cmd 队列管理类
 */
class MqttQueueManager {
    /**
     * 执行线程数组
     */
    private var executorWindows: Array<MqttCmdExecutor?>? = null

    /**
     * 指令存储队列
     */
    private var mQueue: BlockingQueue<MqttMsgBean>? = null

    /**
     * 收到的历史消息列表
     */
    private val cmdHistory = ConcurrentHashMap<String, MqttMsgBean>()
    /**
     * Message bodies by key, written by addMsgData, read by getMsgData and pruned before each
     * insert.
     */
    private val asyncData = ConcurrentHashMap<String, MqttMsgBean>()

    /**
     * 初始化队列，创建线程
     */
    fun init(windowSize: Int): MqttQueueManager {
        // A LinkedBlockingDeque made with no capacity has no fixed bound, so add() does not fail
        // for lack of room.
        mQueue = LinkedBlockingDeque()
        executorWindows = arrayOfNulls(windowSize)
        return this
    }

    /**
     * 启动队列，并绑定指令方法管理者(例如：CmdManager)
     */
    fun startWork(mListener: IMqttCmdExcuteListener?) {
        // Does nothing before init. Each thread pulls from the same mQueue, so a task is run by
        // whichever thread takes it first.
        executorWindows?.let {
            for (i in it.indices) {
                it[i] = MqttCmdExecutor(mQueue, mListener)
                it[i]?.start()
            }
        }
    }

    /**
     * 停止队列,停止执行者方法
     */
    fun stopWork() {
        // exit() only sets the flag and interrupts, so this returns without waiting for the
        // threads to finish.
        executorWindows?.let { array ->
            array.forEach {
                it?.exit()
            }
        }
    }

    /**
     * 往任务队列中添加任务
     */
    fun addTask(task: MqttMsgBean?): Int {
        //如果等待队列为空或者队列中的指令与当前指令不同，否则不在添加新指令（不执行）
        mQueue?.apply {
            // contains relies on MqttMsgBean equality, so a message equal to one still waiting is
            // not queued again, and the size is returned either way.
            if (!this.contains(task)) {
                this.add(task!!)
            }
        }
        // Returns 0 if init was never called.
        return mQueue?.size ?: 0
    }

    /**
     * 获取MSG data 数据
     */
    fun getMsgData(key: String): MqttMsgBean? {
        return asyncData[key]
    }

    /**
     * 添加MsgData
     */
    fun addMsgData(key: String, msg: String) {
        // Pruning runs before the insert, so the new entry is never removed in the same call.
        checkAndClearMsgDataList()
        asyncData[key] = MqttMsgBean(key, msg)
    }

    /**
     * 移除MsgData
     */
    fun removeMsgData(key: String) {
        asyncData.remove(key)
    }

    /**
     * 检查MsgList 长度，大于20 条或者大于1分中没有解析完的数据，需要清除
     */
    private fun checkAndClearMsgDataList() {
        // For example, with 21 entries any entry created more than 60000 ms ago is removed, but
        // with 20 or fewer nothing is pruned, however old.
        if (asyncData.size > 20) {
            val iterator = asyncData.entries.iterator()
            val curNowTime = System.currentTimeMillis()
            while (iterator.hasNext()) {
                val nextMid = iterator.next()
                if (curNowTime - (nextMid.value?.createTime ?: 0) > 1000 * 60) {
                    iterator.remove()
                }
            }
        }
    }

    /**
     * 添加历史记录
     * TODO:检查是否是重复数据
     * @return false:表示重复数据
     */
    fun addHistoryMid(
        key: String,
        value: String,
        createTime: Long
    ): Boolean {
        // Empty input returns false, the same answer as a repeat.
        if (key.isEmpty() || value.isEmpty()) {
            return false
        }

        checkAndClearHistoryCmdList()

        // Returns true for a new key or a changed value, and false only when the stored entry has
        // this key and the same value.
        val mqttItem = cmdHistory[key]
        var isCheckData = true
        if (null == mqttItem) {
            cmdHistory[key] = MqttMsgBean(key, value, createTime)
        } else if (mqttItem.topic == key && mqttItem.msg == value) {
            isCheckData = false
        } else {
            // The caller's createTime is not passed on a changed value, so the stored age comes
            // from the two-argument constructor.
            cmdHistory[key] = MqttMsgBean(key, value)
        }

        return isCheckData
    }

    /**
     * 移除过期指令
     */
    private fun checkAndClearHistoryCmdList() {
        // Same age rule as the message cache, but it only starts once there are more than 30
        // entries.
        if (cmdHistory.size > 30) {
            val iterator = cmdHistory.entries.iterator()
            val curNowTime = System.currentTimeMillis()
            while (iterator.hasNext()) {
                val nextMid = iterator.next()
                if (curNowTime - (nextMid.value?.createTime ?: 0) > 1000 * 60) {
                    iterator.remove()
                }
            }
        }
    }


    /**
     * SYNCHRONIZED lazy makes concurrent first calls to instance share one MqttQueueManager.
     */
    companion object {
        /**
         * 单例对象
         */
        private val lazyInstance: Lazy<MqttQueueManager> =
            lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
                MqttQueueManager()
            }

        /**
         * 实例化对象
         */
        val instance: MqttQueueManager
            get() = lazyInstance.value
    }

}
