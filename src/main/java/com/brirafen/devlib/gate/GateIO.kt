package com.brirafen.devlib.gate

import com.brirafen.devlib.api.IGateAutoUploadMessageListener
import com.brirafen.devlib.bean.GateInfo
import com.brirafen.devlib.board.BoardUtils
import com.brirafen.devlib.board.DataConvertUtil
import com.brirafen.devlib.entrance.DyControlCenter
import com.solbelix.devices.serialport.BaseIOInterface
import java.util.concurrent.locks.ReentrantLock

/**
 * Wraps one serial link to the gate board. Every public command runs through commandLockExecute,
 * and while DyControlCenter reports auto mode the commands return "1" without touching the port.
 */
class GateIO(_ioTool: BaseIOInterface?) {
    var ioTool: BaseIOInterface?

    companion object {
        /**
         * 发送命令头
         */
        val HEAD: ByteArray = DataConvertUtil.hexToByteArr("7E80")

        /**
         * 发送命令尾
         */
        val END: Byte = DataConvertUtil.hex2Byte("7E")
    }

    /**
     * 构造函数
     */
    init {
        ioTool = _ioTool
    }

    /**
     * 发送数据
     * @param data 要发送的数据
     */
    internal fun send(data: ByteArray) {
        // Buffered bytes are dropped first so the reply read afterwards does not start with
        // leftovers from an earlier exchange.
        ioTool?.clearBuffer()
        ioTool?.sendData(data, data.size)
    }

    /**
     * 接收数据
     * @param delay 等待超时时间
     * @return 返回命令体
     */
    @Synchronized
    internal fun recv(delay: Long): ByteArray? {
        // Replies are framed by HEAD, so the search always starts from it.
        return recv(HEAD, delay)
    }

    /**
     * 接收数据
     * @param head 等待获取头
     * @param delay 等待超时时间
     * @return 返回命令头
     */
    @Synchronized
    private fun recv(head: ByteArray, delay: Long): ByteArray? {
        // 当前读取到的数据
        var curBytes = ByteArray(30)
        // 备份的读取到的数据
        var backBytes = ByteArray(30)
        // index is the offset of HEAD in the received bytes, or -1 until found. success becomes 1
        // once the frame start has been moved to offset 0.
        var index = -1
        // 记录起始时间
        val startTime = System.currentTimeMillis()
        // 读取到的数据长度
        var totalSize = 0
        var success = 0
        // 循环读取数据
        while (System.currentTimeMillis() - startTime < delay) {
            // A null port reads as zero bytes, so the loop sleeps 10 ms per try until delay runs
            // out instead of spinning.
            val size = ioTool?.recvData(curBytes, totalSize) ?: 0
            if (size <= 0) {
                try {
                    Thread.sleep(10)
                } catch (e: InterruptedException) {
                    // Kept for the caller: an interrupted poller stops (stopReceiveMessage).
                    Thread.currentThread().interrupt()
                    break
                }
                continue
            }
            totalSize += size
            // HEAD is two bytes, so the search waits for at least three bytes and runs only until
            // the frame start is aligned.
            if (success == 0 && totalSize > 2) {
                index = BoardUtils.checkIndexOf(curBytes, head)
                if (index < 0) {
                    // 未找到命令头，只保留最后一个字节
                    System.arraycopy(curBytes, totalSize - 1, curBytes, 0, 1)
                    totalSize = 1
                }
                else {
                    // Example: 10 bytes with HEAD at index 3 leave 7 bytes, copied to offset 0 of
                    // backBytes. From here curBytes and backBytes are the same array.
                    totalSize -= index
                    System.arraycopy(curBytes, index, backBytes, 0, totalSize)
                    curBytes = backBytes
                    success = 1
                }
            }
            // An aligned frame of at least 13 bytes ends the wait early. Otherwise the loop runs
            // until delay elapses.
            if (success != 0 && index >= 0 && totalSize >= GateCmdUtils.FRAME_SIZE) {
                break
            }
        }
        // Nothing at all arrived within delay.
        if (totalSize == 0) {
            return null
        }
        if (totalSize >= 3 && success != 0) {
            // The bytes still missing from a whole frame.
            var missingSize = GateCmdUtils.FRAME_SIZE - totalSize
            while (System.currentTimeMillis() - startTime < delay && missingSize > 0) {
                val size = ioTool?.recvData(backBytes, totalSize) ?: 0
                if (size <= 0) {
                    try {
                        Thread.sleep(10)
                    } catch (e: InterruptedException) {
                        Thread.currentThread().interrupt()
                        break
                    }
                    continue
                }
                totalSize += size
                missingSize -= size
            }
            if (missingSize != 0) {
                return backBytes
            }
            val data = ByteArray(totalSize)
            System.arraycopy(backBytes, 0, data, 0, totalSize)
            return data
        }
        // Unaligned or short data is returned trimmed to the bytes actually read.
        if (totalSize in 1..30) {
            val data = ByteArray(totalSize)
            System.arraycopy(curBytes, 0, data, 0, totalSize)
            return data
        }
        return curBytes
    }

    /**
     * 获取设备信息
     * @return 返回命令体
     */
    fun getDeviceInfos(devDesk: Int? = 0, result : ArrayList<GateInfo>): String {
        // In auto mode the board is not queried and "1" is returned as the result.
        if(DyControlCenter.getInstance().isAuto)
            return "" + 1
        return commandLockExecute(getDeviceInfosTask(devDesk, this, result))
    }

    /**
     * 开门
     * @param devDesk 门锁编号
     * @param isOutside 是否为外锁
     * @param isAlwaysOpen 是否常开
     * @return 返回命令体
     */
    fun openDoor(devDesk: Int, isOutside: Boolean, isAlwaysOpen: Boolean): String {
        if(DyControlCenter.getInstance().isAuto)
            return "" + 1
        return commandLockExecute(openDoorTask(isOutside, devDesk, isAlwaysOpen, this))
    }

    /**
     * 关门
     * @param devDesk 门锁编号
     * @param isOutside 是否为外锁
     * @return 返回命令头
     */
    fun closeDoor(devDesk: Int, isOutside: Boolean): String {
        if(DyControlCenter.getInstance().isAuto)
            return "" + 1
        return commandLockExecute(closeDoorTask(devDesk, isOutside, this))
    }

    /**
     * 获取门锁通过次数
     * @param devDesk 门锁编号
     * @return 返回命令头
     */
    fun getPassCount(devDesk: Int): String {
        if(DyControlCenter.getInstance().isAuto)
            return "" + 1
        return commandLockExecute(getPassCountTask(devDesk, this))
    }

    /**
     * 清除指定门锁的通过次数
     * @param devDesk 门锁编号
     * @return 返回命令头
     */
    fun clearPassCount(devDesk: Int): String {
        if(DyControlCenter.getInstance().isAuto)
            return "" + 1
        return commandLockExecute(clearPassCountTask(devDesk, this))
    }

    /**
     * 取消指定门锁常开模式
     * @param devDesk 门锁编号
     * @return 返回命令头
     */
    fun cancelIsAlwaysOpenMode(devDesk: Int): String {
        if(DyControlCenter.getInstance().isAuto)
            return "" + 1
        return commandLockExecute(cancelIsAlwaysOpenModeTask(devDesk, this))
    }

    /*
     * 设置光电开门
     * @param devDesk 门锁编号
     * @param isOutside 是否为外锁
     */
    fun openInfraredLightTriggerOpenDoor(devDesk: Int, isOutside: Boolean): String {
        if(DyControlCenter.getInstance().isAuto)
            return "" + 1
        return commandLockExecute(openInfraredLightTriggerOpenDoorTask(devDesk, isOutside, this))
    }

    /*
     * 取消光电开门
     * @param devDesk  门锁编号
     * @param isOutside 是否为外锁
     */
    fun closeInfraredLightTriggerOpenDoor(devDesk: Int, isOutside: Boolean): String {
        if(DyControlCenter.getInstance().isAuto)
            return "" + 1
        return commandLockExecute(closeInfraredLightTriggerOpenDoorTask(devDesk, isOutside, this))
    }


    /*
     * 光电门检测异常回调监听
     */
    private var gateAutoUploadMessageListener : IGateAutoUploadMessageListener? = null

    /*
     * 光电门检测异常回调监听设置
     */
    fun setGateAutoUploadMessageListener(_gateAutoUploadMessageListener : IGateAutoUploadMessageListener?) {
        gateAutoUploadMessageListener = _gateAutoUploadMessageListener
    }

    /*
     * 异常检测线程
     */
    private var receiveMessageThread : Thread? = null

    /**
     * A new poller is started only when none exists or the previous one is marked interrupted, so
     * repeated calls do not start a second poller.
     */
    fun receiveThread() {
        if(receiveMessageThread == null || receiveMessageThread!!.isInterrupted)
            receiveMessageThread = Thread {
                while (!Thread.currentThread().isInterrupted) {
                    try {
                        // Polling goes through commandLockExecute so its reads are serialized with
                        // user commands. Non-empty results go to the listener, and an exception is
                        // printed before the loop carries on.
                        val message = commandLockExecute(receiveThreadResult(this))
                        if(message.isNotEmpty())
                            GateCmdUtils.autoUploadMessage(message, gateAutoUploadMessageListener)
                        Thread.sleep(500)
                    } catch (e : InterruptedException) {
                        // stopReceiveMessage: the flag is set again so that the loop ends.
                        Thread.currentThread().interrupt()
                    } catch (e : Exception) {
                        e.printStackTrace()
                    } finally {
                        // 入队出队计数重置，排队结束
                        queueState = 0
                    }
                }
            }.apply { start() }
    }

    /*
     * 异常检测线程中止
     */
    fun stopReceiveMessage() {
        // Results polled after this point are passed on with a null listener.
        gateAutoUploadMessageListener = null
        receiveMessageThread?.interrupt()
    }

    internal val defaultTimeOut = 500L

    // 锁
    private val lock = ReentrantLock()

    @Volatile
    private var queueState = 0 // 标记异步任务， 1为排队状态，0为不排队或排队结束
    /**
     * Runs one command at a time. The method is synchronized on this instance and queueState is 1
     * while execute runs. The finally releases the lock and resets queueState, so a throwing
     * command does not leave later callers waiting in the 50 ms loop.
     */
    @Synchronized
    private fun <T> commandLockExecute(execute: () -> T): T {
        try {
            lock.tryLock()
            while (queueState != 0) {
                Thread.sleep(50)
            }
            queueState = 1
            return execute.invoke()
        } finally {
            // Released on every path, so a throwing command leaves the lock free for other threads.
            lock.unlock()
            queueState = 0
        }
    }
}
