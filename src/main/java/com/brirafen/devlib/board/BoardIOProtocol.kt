/*
 * Drives a serial-port board protocol: each public method turns its arguments into a hex command
 * through CmdUtils, NewCmdUtils or CarsCmdUtils, converts it to bytes and writes it with send.
 * Request/response commands then read one framed reply with recv and hand the CRC-checked hex to a
 * BoardUtils or Board2ResultUtils parser. recv finds a reply by scanning the input for one of the
 * head byte patterns in the companion object and reading a length byte after it, while the car
 * readers wait for fixed 26- or 42-byte frames. Many commands resend the same bytes once when the
 * first parse fails, and the WithMonitor and ForMeal variants return "error:" plus the raw reply
 * hex in place of a bare -1. All methods share the one ioTool and hold no lock, so each command's
 * send and read must finish before the next command is sent.
 */
package com.brirafen.devlib.board

import android.util.Log

import com.brirafen.devlib.board2.Board2ResultUtils
import com.brirafen.devlib.board2.NewCmdUtils
import com.solbelix.devices.serialport.BaseIOInterface

/**
 * ioTool is mutable and nullable; while it is null, send writes nothing and every read sees zero
 * bytes, so request methods wait out their full timeout and then report -3 (or "-3").
 */
class BoardIOProtocol(var ioTool: BaseIOInterface?) {
    /**
     * Wait in milliseconds for most single replies; each retry gets its own fresh 500 ms.
     */
    private val defaultTimeOut = 500L
    /**
     * Reply wait in milliseconds for the desk compile commands and checkBoxGoodsStatusCoding; it
     * is public and mutable, so callers can change those waits without touching the other
     * commands.
     */
    var deskCompileWithMatchTimeOut = 6000L

    /**
     * ioTool's buffer is cleared before every write, so the read that follows starts after this
     * call; with a null ioTool both calls are skipped.
     */
    private fun send(data: ByteArray) {
        ioTool?.clearBuffer()
        ioTool?.sendData(data, data.size)
    }

    /**
     * Reads a reply framed by HEAD, the head used for the CmdUtils commands.
     */
    private fun recv(timeOut: Long): ByteArray? {
        return recv(HEAD, timeOut)
    }
    /**
     * Reads a reply framed by HEAD2; used by the NewCmdUtils commands whose replies go to
     * Board2ResultUtils.
     */
    private fun recv2(timeOut: Long): ByteArray? {
        return recv(HEAD2, timeOut)
    }

    private fun recv3(timeOut: Long): ByteArray? {
        return recv(HEAD3, timeOut)
    }

    /**
     * Reads a fixed 26-byte frame starting at HEAD4 through recvCar(head), which has its own 1000
     * ms limit.
     */
    private fun recvCars1(): ByteArray {
        return recvCar(HEAD4)
    }

    /**
     * Reads a fixed 42-byte frame starting at HEAD5 through recvYiKaCar, which has its own 1000 ms
     * limit.
     */
    private fun recvCars2(): ByteArray {
        return recvYiKaCar(HEAD5)
    }

    /**
     * Reads one reply in two phases that share one time budget. Phase one polls until head is
     * found and at least one byte past it is held; the byte right after the head gives the frame
     * length as its value plus 6. Phase two reads until that many bytes are held. Returns null
     * when nothing arrived, the bytes held when no head was found or fewer than 3 were held, a
     * trimmed copy when the count came out exact, and otherwise the whole 30-byte working buffer.
     */
    private fun recv(head: ByteArray, timeOut: Long): ByteArray? {
        // Both buffers hold 30 bytes; once the head is found rtnRecvBuffer is pointed at
        // recvBuffer2, so from then on the two names refer to one array.
        var rtnRecvBuffer = ByteArray(30)
        var recvBuffer2 = ByteArray(30)

        var recvLen = 0
        // allIndex is where the head was found, cmdStartIndex becomes 0 once the head sits at the
        // front, and retCmdLen is the total frame length read from the length byte.
        var allIndex = -1;
        var cmdStartIndex = -1;
        var retCmdLen = 0;

        // startTime is never reset, so phase two only gets whatever is left of timeOut after phase
        // one.
        var startTime = System.currentTimeMillis();
        var endTime = startTime;
        val whileTimeOut = timeOut;
        var whileOverTime = 0L;
        while (true) {
            endTime = System.currentTimeMillis();
            whileOverTime = endTime - startTime;
            // Checked before every poll, so a timeOut of zero or less leaves at once with nothing
            // read and recv returns null.
            if (whileOverTime >= whileTimeOut) {
                break;
            }
            // recvData is given the buffer and the count held so far; a null ioTool counts as zero
            // bytes read.
            var rLenTemp = ioTool?.recvData(rtnRecvBuffer, recvLen) ?: 0;
            // Nothing read: pause 50 ms and poll again, so the 500 ms default allows about ten
            // polls; an interrupt during the pause is swallowed and polling goes on.
            if (rLenTemp <= 0) {
                try {
                    Thread.sleep(50);
                } catch (e: InterruptedException) {
                }
                // continue skips the head scan, so the timeout test at the top runs before each
                // new poll.
                continue;
            }
            recvLen += rLenTemp;
            // The head is searched only until it is first found; after that this block is skipped.
            if (cmdStartIndex < 0 && recvLen >= 1) {
                // A negative index is treated as head not found.
                allIndex = BoardUtils.checkIndexOf(rtnRecvBuffer, head)
                if (allIndex >= 0) {
                    // Worked: 7 bytes held with the head at index 2 leaves 7 - 2 = 5 bytes, copied
                    // to the front of recvBuffer2 so the head starts at index 0.
                    var newRecv = recvLen - allIndex;
                    System.arraycopy(rtnRecvBuffer, allIndex, recvBuffer2, 0, newRecv)
                    recvLen = newRecv;
                    rtnRecvBuffer = recvBuffer2;
                    cmdStartIndex = 0;
                } else {
                    // No head yet: only the first byte is dropped, so each read slides the window
                    // forward by one byte; with recvLen 1 nothing is copied and recvLen becomes 0.
                    System.arraycopy(rtnRecvBuffer, 1, rtnRecvBuffer, 0, recvLen - 1)
                    recvLen -= 1;
                }
            }
            if ((cmdStartIndex >= 0) && allIndex >= 0) {
                // The length byte sits right after the head, at index head.size, so more than
                // head.size bytes must be held before it can be read.
                if (recvLen > head.size) {
                    var byte = rtnRecvBuffer.get(head.size);
                    var lenStr = DataConvertUtil.byte2Hex(byte);
                    // Frame length is the length byte plus 6. Worked with the 3-byte HEAD: a
                    // length byte of 0x0C gives 12 + 6 = 18 bytes in all.
                    retCmdLen = lenStr.toInt(16) + 6;
                    break;
                }
            }
        }
        // Receiving no bytes at all is the only case that returns null, which every caller reports
        // as -3.
        if (recvLen == 0) {
            return null;
        } else if (recvLen < 3 || cmdStartIndex < 0) {
            if (recvLen >= 1 && recvLen <= 30) {
                val temp = ByteArray(recvLen)
                System.arraycopy(rtnRecvBuffer, 0, temp, 0, recvLen)
                rtnRecvBuffer = temp
            }
            return rtnRecvBuffer;
        }
        // Bytes still owed; worked: 18 needed with 4 held leaves 14 to read.
        var countLen = retCmdLen - recvLen
        // Reads into recvBuffer2, which rtnRecvBuffer now also names, passing recvLen as the count
        // already held.
        while (System.currentTimeMillis() - startTime < whileTimeOut && countLen > 0) {
            var tempRecvLen = ioTool?.recvData(recvBuffer2, recvLen) ?: 0;
            if (tempRecvLen <= 0) {
                try {
                    Thread.sleep(50);
                } catch (e: InterruptedException) {
                }
                continue;
            }
            // A read larger than what is owed drives countLen below zero, which ends the loop and
            // leads to the full-buffer return below.
            recvLen += tempRecvLen;
            countLen -= tempRecvLen;
        }
        // Only an exact count gives a copy trimmed to recvLen; any other count returns the whole
        // 30-byte buffer, bytes past the frame included.
        if (countLen == 0) {
            val temp = ByteArray(recvLen)
            System.arraycopy(recvBuffer2, 0, temp, 0, recvLen)
            return temp
        } else {
            return recvBuffer2
        }
    }
    private fun recvCar(timeOut: Long): ByteArray? {
        var rtnRecvBuffer = ByteArray(30)
        var recvBuffer2 = ByteArray(30)

        var recvLen = 0
        var allIndex = -1;
        var cmdStartIndex = -1;
        var retCmdLen = 0;

        var startTime = System.currentTimeMillis();
        var endTime = startTime;
        val whileTimeOut = timeOut;
        var whileOverTime = 0L;
        while (true) {
            endTime = System.currentTimeMillis();
            whileOverTime = endTime - startTime;
            if (whileOverTime >= whileTimeOut) {
                break;
            }
            var rLenTemp = ioTool?.recvData(rtnRecvBuffer, recvLen) ?: 0;
            if (rLenTemp <= 0) {
                try {
                    Thread.sleep(10);
                } catch (e: InterruptedException) {
                }
                continue;
            }
            recvLen += rLenTemp;
            if (cmdStartIndex < 0 && recvLen >= 1) {
                allIndex = BoardUtils.checkIndexOf(rtnRecvBuffer, HEAD4)
                if (allIndex >= 0) {
                    var newRecv = recvLen - allIndex;
                    System.arraycopy(rtnRecvBuffer, allIndex, recvBuffer2, 0, newRecv)
                    recvLen = newRecv;
                    rtnRecvBuffer = recvBuffer2;
                    cmdStartIndex = 0;
                } else {
                    System.arraycopy(rtnRecvBuffer, 1, rtnRecvBuffer, 0, recvLen - 1)
                    recvLen -= 1;
                }
            }
            if ((cmdStartIndex >= 0) && allIndex >= 0) {
                if (recvLen > HEAD4.size) {
                    retCmdLen = 26;
                    break;
                }
            }
        }
        if (recvLen == 0) {
            return null;
        } else if (recvLen < 3 || cmdStartIndex < 0) {
            if (recvLen >= 1 && recvLen <= 30) {
                val temp = ByteArray(recvLen)
                System.arraycopy(rtnRecvBuffer, 0, temp, 0, recvLen)
                rtnRecvBuffer = temp
            }
            return rtnRecvBuffer;
        }
        var countLen = retCmdLen - recvLen
        while (System.currentTimeMillis() - startTime < whileTimeOut && countLen > 0) {
            var tempRecvLen = ioTool?.recvData(recvBuffer2, recvLen) ?: 0;
            if (tempRecvLen <= 0) {
                try {
                    Thread.sleep(50);
                } catch (e: InterruptedException) {
                }
                continue;
            }
            recvLen += tempRecvLen;
            countLen -= tempRecvLen;
        }
        if (countLen == 0) {
            val temp = ByteArray(recvLen)
            System.arraycopy(recvBuffer2, 0, temp, 0, recvLen)
            return temp
        } else {
            return recvBuffer2
        }
    }

    /**
     * Polls every 5 ms for up to 1000 ms until 26 bytes are held counted from the head. Unlike
     * recv it moves the head to the front of the same array, reads no length byte and always
     * returns the whole 26-byte array, even after a timeout; positions not yet filled keep their
     * earlier contents, which are zero if never written.
     */
    private fun recvCar(head: ByteArray): ByteArray {
        val rtnRecvBuffer = ByteArray(26)
        val startTime = System.currentTimeMillis()
        val whileTimeOut = 1000L
        var recvLen = 0
        var allIndex = -1;
        var cmdStartIndex = -1;
        while ((System.currentTimeMillis() - startTime) < whileTimeOut) {
            val rLenTemp = ioTool?.recvData(rtnRecvBuffer, recvLen) ?: 0;
            if (rLenTemp <= 0) {
                try {
                    Thread.sleep(5);
                } catch (e: InterruptedException) {
                }
                continue;
            }
            recvLen += rLenTemp;
            if (cmdStartIndex < 0 && recvLen >= 1) {
                allIndex = BoardUtils.checkIndexOf(rtnRecvBuffer, head)
                if (allIndex >= 0) {
                    cmdStartIndex = 0;
                    // Head found: it and what follows are shifted to index 0 in place; worked, 10
                    // bytes with the head at 3 leaves 10 - 3 = 7 bytes starting at 0.
                    recvLen -= allIndex
                    System.arraycopy(rtnRecvBuffer, allIndex, rtnRecvBuffer, 0, recvLen);
                } else {
                    System.arraycopy(rtnRecvBuffer, 1, rtnRecvBuffer, 0, recvLen - 1)
                    recvLen -= 1;
                }
            }
            if ((cmdStartIndex >= 0) && allIndex >= 0) {
                // A full 26-byte frame counted from the head ends the wait early.
                if (recvLen >= 26) {
                    break
                }
            }
        }

        return rtnRecvBuffer;
    }

    /**
     * Same scan as recvCar(head) but for a 42-byte frame; the whole 42-byte array comes back
     * whether or not it filled.
     */
    private fun recvYiKaCar(head: ByteArray): ByteArray {
        val rtnRecvBuffer = ByteArray(42)
        val startTime = System.currentTimeMillis()
        val whileTimeOut = 1000L
        var recvLen = 0
        var allIndex = -1;
        var cmdStartIndex = -1;
        while ((System.currentTimeMillis() - startTime) < whileTimeOut) {
            val rLenTemp = ioTool?.recvData(rtnRecvBuffer, recvLen) ?: 0;
            if (rLenTemp <= 0) {
                try {
                    Thread.sleep(5);
                } catch (e: InterruptedException) {
                }
                continue;
            }
            recvLen += rLenTemp;
            if (cmdStartIndex < 0 && recvLen >= 1) {
                allIndex = BoardUtils.checkIndexOf(rtnRecvBuffer, head)
                if (allIndex >= 0) {
                    cmdStartIndex = 0;
                    recvLen -= allIndex
                    System.arraycopy(rtnRecvBuffer, allIndex, rtnRecvBuffer, 0, recvLen);
                } else {
                    System.arraycopy(rtnRecvBuffer, 1, rtnRecvBuffer, 0, recvLen - 1)
                    recvLen -= 1;
                }
            }
            if ((cmdStartIndex >= 0) && allIndex >= 0) {
                if (recvLen >= 42) {
                    break
                }
            }
        }

        return rtnRecvBuffer;
    }

    /**
     * Sends command "07" with 0xEF in both fields and reads no reply.
     */
    fun initDeskCompile() {
        var cmd = CmdUtils.formCmd("07", 0xEF, 0xEF);
        var cmdAry = DataConvertUtil.hexToByteArr(cmd);
        send(cmdAry);
    }

    /**
     * Sends command "05" for one board and waits deskCompileWithMatchTimeOut. Returns -3 only when
     * no byte at all arrived. Otherwise the reply hex goes through BoardUtils.checkCRC, falls back
     * to CmdUtils.checkErrorCRC when that gives null or empty, and parseDeskCompileResultOld turns
     * it into the Int result; the CmdUtils methods below all check replies this way.
     */
    fun deskCompile(deskBoardNo: Int): Int {
        var cmd = CmdUtils.formCmd("05", deskBoardNo, 0x100)
        var cmdAry = DataConvertUtil.hexToByteArr(cmd);
        send(cmdAry);
        var recvAry = recv(deskCompileWithMatchTimeOut)
        if (recvAry == null || recvAry.isEmpty()) {
            return -3
        } else {
            var res = DataConvertUtil.byteArrToHex(recvAry);
            var crcRes = BoardUtils.checkCRC(res)
            if (crcRes.isNullOrEmpty()) {
                crcRes = CmdUtils.checkErrorCRC(res)
            }
            return BoardUtils.parseDeskCompileResultOld(deskBoardNo, crcRes);
        }
    }

    /**
     * 获取桌子编码,包含匹配
     */
    fun deskCompileWithMatch(deskBoardNo: Int): String {
        // Uses command "0B" with 0x01 in the second field instead of "05"; "-3" means no reply,
        // anything else is what parseDeskCompileResult returns.
        var cmd = CmdUtils.formCmd("0B", deskBoardNo, 0x01)
        var cmdAry = DataConvertUtil.hexToByteArr(cmd);
        send(cmdAry);
        var recvAry = recv(deskCompileWithMatchTimeOut)
        if (recvAry == null || recvAry.isEmpty()) {
            return "-3"
        } else {
            var res = DataConvertUtil.byteArrToHex(recvAry);
            var crcRes = BoardUtils.checkCRC(res)
            if (crcRes.isNullOrEmpty()) {
                crcRes = CmdUtils.checkErrorCRC(res)
            }
            return BoardUtils.parseDeskCompileResult(deskBoardNo, crcRes);
        }
    }
    //获取桌子编码,失败时返回原始数据
    fun deskCompileWithMatchWithMonitor(deskBoardNo: Int): String{
        // Same exchange as deskCompileWithMatch; only a parse result of "-1" is replaced, by
        // "error:" followed by the raw reply hex from before any CRC handling, so callers can log
        // what the board sent.
        var cmd = CmdUtils.formCmd("0B", deskBoardNo, 0x01)
        var cmdAry = DataConvertUtil.hexToByteArr(cmd);
        send(cmdAry);
        var recvAry = recv(deskCompileWithMatchTimeOut)
        if (recvAry == null || recvAry.isEmpty()) {
            return "-3"
        } else {
            var res = DataConvertUtil.byteArrToHex(recvAry);
            var crcRes = BoardUtils.checkCRC(res)
            if (crcRes.isNullOrEmpty()) {
                crcRes = CmdUtils.checkErrorCRC(res)
            }
            var result = BoardUtils.parseDeskCompileResult(deskBoardNo, crcRes);
            if(result == "-1"){
                result = "error:" + res
            }
            return result
        }
    }

    /**
     * 桌子锁板匹配
     */
    fun deskBoxMatch(deskBoardNo: Int): String {
        // Sends command "01" for every lock from 1 through 0x20 (32 commands), waiting up to 300
        // ms after each and discarding the reply, then asks for the desk status with "02". Worst
        // case: 32 × 300 = 9600 ms plus 500 ms for the final reply.
        var lockNo = 1;
        while (lockNo <= 0x20) {
            var lockCmd = CmdUtils.formCmd("01", deskBoardNo, lockNo)
            var lockCmdAry = DataConvertUtil.hexToByteArr(lockCmd);
            send(lockCmdAry);
            recv(300);
            lockNo++
        }
        var matchCmd = CmdUtils.formCmd("02", deskBoardNo, 0x100)
        var matchCmdAry = DataConvertUtil.hexToByteArr(matchCmd);
        send(matchCmdAry);
        var recvAry = recv(defaultTimeOut)
        if (recvAry == null || recvAry.isEmpty()) {
            return "-3"
        } else {
            var res = DataConvertUtil.byteArrToHex(recvAry);
            var crcRes = BoardUtils.checkCRC(res)
            if (crcRes.isNullOrEmpty()) {
                crcRes = CmdUtils.checkErrorCRC(res)
            }
            return BoardUtils.parseDeskBoxMatchResult(deskBoardNo, crcRes);
        }
    }

    /**
     * 桌子获取编码并验证
     */
    fun deskCompileAndMatch(deskBoardNo: Int): String? {
        // Chains deskCompile's "05" exchange with the "02" request used by deskBoxMatch, sending
        // the second only when parseDeskCompileResultOld gives anything but -1. "-3" means the
        // first command got no reply; "-1" covers both a compile result of -1 and a silent second
        // command, so those two cases share one code.
        var cmd = CmdUtils.formCmd("05", deskBoardNo, 0x100)
        var cmdAry = DataConvertUtil.hexToByteArr(cmd);
        send(cmdAry);
        var recvAry = recv(deskCompileWithMatchTimeOut)
        if (recvAry == null || recvAry.isEmpty()) {
            return "-3"
        } else {
            var res = DataConvertUtil.byteArrToHex(recvAry);
            var crcRes = BoardUtils.checkCRC(res)
            if (crcRes.isNullOrEmpty()) {
                crcRes = CmdUtils.checkErrorCRC(res)
            }
            var compileRtn = BoardUtils.parseDeskCompileResultOld(deskBoardNo, crcRes);
            if (compileRtn != -1) {
                var matchCmd = CmdUtils.formCmd("02", deskBoardNo, 0x100)
                var matchCmdAry = DataConvertUtil.hexToByteArr(matchCmd);
                send(matchCmdAry);
                var recvAry = recv(defaultTimeOut)
                if (recvAry == null || recvAry.isEmpty()) {
                    return "-1"
                } else {
                    var res = DataConvertUtil.byteArrToHex(recvAry);
                    crcRes = BoardUtils.checkCRC(res)
                    if (crcRes.isNullOrEmpty()) {
                        crcRes = CmdUtils.checkErrorCRC(res)
                    }
                    return BoardUtils.parseDeskBoxMatchResult(deskBoardNo, crcRes);
                }
            } else {
                return "-1"
            }
        }
    }

    fun deskCompileAndMatchWithMonitor(deskBoardNo: Int): String? {
        // Same chain as deskCompileAndMatch with distinct failures: a failed compile returns
        // "error:" with the first reply hex, a silent second command returns a fixed string of 32
        // '1' characters, and a second parse of "-1" returns "error1:" with the second reply hex,
        // so the prefix tells which step failed.
        var cmd = CmdUtils.formCmd("05", deskBoardNo, 0x100)
        var cmdAry = DataConvertUtil.hexToByteArr(cmd);
        send(cmdAry);
        var recvAry = recv(deskCompileWithMatchTimeOut)
        if (recvAry == null || recvAry.isEmpty()) {
            return "-3"
        } else {
            var res = DataConvertUtil.byteArrToHex(recvAry);
            var crcRes = BoardUtils.checkCRC(res)
            if (crcRes.isNullOrEmpty()) {
                crcRes = CmdUtils.checkErrorCRC(res)
            }
            var compileRtn = BoardUtils.parseDeskCompileResultOld(deskBoardNo, crcRes);
            if (compileRtn != -1) {
                var matchCmd = CmdUtils.formCmd("02", deskBoardNo, 0x100)
                var matchCmdAry = DataConvertUtil.hexToByteArr(matchCmd);
                send(matchCmdAry);
                var result = ""
                var recvAry = recv(defaultTimeOut)
                if (recvAry == null || recvAry.isEmpty()) {
                    result = "11111111111111111111111111111111"
                } else {
                    // This res is a new local for the second reply; the "error:" branch below
                    // still uses the first reply's hex.
                    var res = DataConvertUtil.byteArrToHex(recvAry);
                    crcRes = BoardUtils.checkCRC(res)
                    if (crcRes.isNullOrEmpty()) {
                        crcRes = CmdUtils.checkErrorCRC(res)
                    }
                    result = BoardUtils.parseDeskBoxMatchResult(deskBoardNo, crcRes);
                    if(result == "-1"){
                        result =  "error1:" + res
                    }
                }
                return result
            } else {
                return "error:" + res
            }
        }
    }

    /**
     * Sends command "06" with 0xEF in both fields and reads no reply.
     */
    fun initBoxCompile() {
        var cmd = CmdUtils.formCmd("06", 0xEF, 0xEF);
        var cmdAry = DataConvertUtil.hexToByteArr(cmd);
        send(cmdAry);
    }

    fun boxCompile(deskBoxNo: Int): Int {
        // Here 0x100 goes in the first field and the box number in the second, the reverse of the
        // desk commands; the reply gets the 500 ms default and -3 means nothing arrived.
        var cmd = CmdUtils.formCmd("04", 0x100, deskBoxNo)
        var cmdAry = DataConvertUtil.hexToByteArr(cmd);
        send(cmdAry);
        var recvAry = recv(defaultTimeOut)
        if (recvAry == null || recvAry.isEmpty()) {
            return -3
        } else {
            var res = DataConvertUtil.byteArrToHex(recvAry);
            var crcRes = BoardUtils.checkCRC(res)
            if (crcRes.isNullOrEmpty()) {
                crcRes = CmdUtils.checkErrorCRC(res)
            }
            return BoardUtils.parseBoxCompileResult(deskBoxNo, crcRes);
        }
    }

    /**
     * 获取板子的Uid
     */
    fun getBoardUid(deskBoardNo: Int): String? {
        // Builds the "0C" request with CmdUtils.forUidCmdNew rather than formCmd.
        var cmd = CmdUtils.forUidCmdNew("0C", deskBoardNo)
        var cmdAry = DataConvertUtil.hexToByteArr(cmd);
        send(cmdAry);
        var recvAry = recv(defaultTimeOut)
        // Stays empty on no reply or a checked reply of any length but 40, so an empty string is
        // the only failure signal.
        var rtnUid = "";
        if (recvAry == null || recvAry.isEmpty()) {
        } else {
            var res = DataConvertUtil.byteArrToHex(recvAry);
            var crcRes = BoardUtils.checkCRC(res)
            if (crcRes.isNullOrEmpty()) {
                crcRes = CmdUtils.checkErrorCRC(res)
            }
            if (!crcRes.isNullOrEmpty() && crcRes.length == 40) {
                // Of a 40-character checked reply, characters 12 through 35 are kept: 24 hex
                // characters, that is 12 bytes.
                rtnUid = crcRes.substring(12, 36);
            }
        }
        return rtnUid;
    }

    /**
     * 打开仓门,未打开时重试一次
     * return  处理结果 0：打开 -3：无响应
     */
    fun openBox(deskBoardNo: Int, deskBoxNo: Int): Int {
        // Resends the identical bytes once when the first parse is not 0. If the retry gets no
        // reply the first result is returned instead of -3, so -3 only ever means the first send
        // went unanswered.
        var cmd = CmdUtils.formCmd("01", deskBoardNo, deskBoxNo)
        var cmdAry = DataConvertUtil.hexToByteArr(cmd);
        send(cmdAry);
        var recvAry = recv(defaultTimeOut)
        if (recvAry == null || recvAry.isEmpty()) {
            return -3
        } else {
            var res = DataConvertUtil.byteArrToHex(recvAry);
            var crcRes = BoardUtils.checkCRC(res)
            if (crcRes.isNullOrEmpty()) {
                crcRes = CmdUtils.checkErrorCRC(res)
            }
            var retValue = BoardUtils.parseBoxOpenResult(deskBoardNo, deskBoxNo, crcRes)
            if (retValue != 0) {
                var cmdAry = DataConvertUtil.hexToByteArr(cmd);
                send(cmdAry);
                var recvAry = recv(defaultTimeOut)
                if (recvAry == null || recvAry.isEmpty()) {
                    return retValue;
                } else {
                    res = DataConvertUtil.byteArrToHex(recvAry);
                    crcRes = BoardUtils.checkCRC(res)
                    if (crcRes.isNullOrEmpty()) {
                        crcRes = CmdUtils.checkErrorCRC(res)
                    }
                    return BoardUtils.parseBoxOpenResult(deskBoardNo, deskBoxNo, crcRes);
                }
            } else {
                return retValue;
            }
        }
    }

    fun openBoxWithMonitor(deskBoardNo: Int, deskBoxNo: Int): String{
        // Same retry as openBox with string results; a -1 is replaced by "error:" and the hex of
        // the reply it came from.
        var cmd = CmdUtils.formCmd("01", deskBoardNo, deskBoxNo)
        var cmdAry = DataConvertUtil.hexToByteArr(cmd);
        send(cmdAry);
        var recvAry = recv(defaultTimeOut)
        if (recvAry == null || recvAry.isEmpty()) {
            return "-3"
        } else {
            var res = DataConvertUtil.byteArrToHex(recvAry);
            var crcRes = BoardUtils.checkCRC(res)
            if (crcRes.isNullOrEmpty()) {
                crcRes = CmdUtils.checkErrorCRC(res)
            }
            var retValue = BoardUtils.parseBoxOpenResult(deskBoardNo, deskBoxNo, crcRes)
            var result = ""
            if (retValue != 0) {
                var cmdAry = DataConvertUtil.hexToByteArr(cmd);
                send(cmdAry);
                var recvAry = recv(defaultTimeOut)
                // The retry got nothing: a first result of -1 becomes "error:" with the first
                // reply's hex, any other non-zero result is returned as its number.
                if (recvAry == null || recvAry.isEmpty()) {
                    if(retValue == -1){
                        result = "error:" + res
                    } else {
                        result = retValue.toString()
                    }
                    return result
                } else {
                    res = DataConvertUtil.byteArrToHex(recvAry);
                    crcRes = BoardUtils.checkCRC(res)
                    if (crcRes.isNullOrEmpty()) {
                        crcRes = CmdUtils.checkErrorCRC(res)
                    }
                    var realRtn =  BoardUtils.parseBoxOpenResult(deskBoardNo, deskBoxNo, crcRes);
                    if(realRtn == -1){
                        result = "error:" + res
                    } else {
                        result = realRtn.toString()
                    }
                    return result
                }
            } else {
                result = "0"
                return result;
            }
        }
    }
    /**
     * 获取设备仓门状态,返回-1时重试一次
     * return  处理结果 -3：无响应
     */
    fun checkBoxStatus(deskBoardNo: Int, deskBoxNo: Int): Int {
        // Retries only when the first parse is exactly -1; other non-zero results are returned at
        // once, unlike openBox, which retries on any non-zero.
        var cmd = CmdUtils.formCmd("03", deskBoardNo, deskBoxNo)
        var cmdAry = DataConvertUtil.hexToByteArr(cmd);
        send(cmdAry);
        var recvAry = recv(defaultTimeOut)
        if (recvAry == null || recvAry.isEmpty()) {
            return -3
        } else {
            var res = DataConvertUtil.byteArrToHex(recvAry);
            var crcRes = BoardUtils.checkCRC(res)
            if (crcRes.isNullOrEmpty()) {
                crcRes = CmdUtils.checkErrorCRC(res)
            }
            var retValue = BoardUtils.parseBoxCheckResult(deskBoardNo, deskBoxNo, crcRes)
            if (retValue == -1) {
                var cmdAry = DataConvertUtil.hexToByteArr(cmd);
                send(cmdAry);
                var recvAry = recv(defaultTimeOut)
                if (recvAry == null || recvAry.isEmpty()) {
                    return retValue;
                } else {
                    res = DataConvertUtil.byteArrToHex(recvAry);
                    crcRes = BoardUtils.checkCRC(res)
                    if (crcRes.isNullOrEmpty()) {
                        crcRes = CmdUtils.checkErrorCRC(res)
                    }
                    return BoardUtils.parseBoxCheckResult(deskBoardNo, deskBoxNo, crcRes);
                }
            } else {
                return retValue;
            }
        }
    }

    fun checkBoxStatusWithMonitor(deskBoardNo: Int, deskBoxNo: Int): String {
        // Like checkBoxStatus with string results; a -1 from either attempt becomes "error:" plus
        // the hex of the latest reply received.
        var cmd = CmdUtils.formCmd("03", deskBoardNo, deskBoxNo)
        var cmdAry = DataConvertUtil.hexToByteArr(cmd);
        send(cmdAry);
        var recvAry = recv(defaultTimeOut)
        var res = ""
        if (recvAry == null || recvAry.isEmpty()) {
            return "-3"
        } else {
            res = DataConvertUtil.byteArrToHex(recvAry);
            var crcRes = BoardUtils.checkCRC(res)
            if (crcRes.isNullOrEmpty()) {
                crcRes = CmdUtils.checkErrorCRC(res)
            }
            var retValue = BoardUtils.parseBoxCheckResult(deskBoardNo, deskBoxNo, crcRes)
            if (retValue == -1) {
                var cmdAry = DataConvertUtil.hexToByteArr(cmd);
                send(cmdAry);
                var recvAry = recv(defaultTimeOut)
                if (recvAry == null || recvAry.isEmpty()) {
                    if(retValue == -1){
                        return "error:" + res
                    } else {
                        return retValue.toString();
                    }
                } else {
                    res = DataConvertUtil.byteArrToHex(recvAry);
                    crcRes = BoardUtils.checkCRC(res)
                    if (crcRes.isNullOrEmpty()) {
                        crcRes = CmdUtils.checkErrorCRC(res)
                    }
                    var expectVal = BoardUtils.parseBoxCheckResult(deskBoardNo, deskBoxNo, crcRes)
                    if(expectVal == -1){
                        return "error:" + res
                    } else {
                        return expectVal.toString();
                    }
                }
            } else {
                return retValue.toString();
            }
        }
    }

    fun checkDeskAllBoxStatus(deskBoardNo: Int): String {
        // Sends the same "02" command that deskBoxMatch ends with and retries once when
        // parseDeskStatusCheckResult gives "-1"; a silent retry returns that "-1".
        var cmd = CmdUtils.formCmd("02", deskBoardNo, 0x100)
        var cmdAry = DataConvertUtil.hexToByteArr(cmd);
        send(cmdAry);
        var recvAry = recv(defaultTimeOut)
        if (recvAry == null || recvAry.isEmpty()) {
            return "-3"
        } else {
            var res = DataConvertUtil.byteArrToHex(recvAry);
            var crcRes = BoardUtils.checkCRC(res)
            if (crcRes.isNullOrEmpty()) {
                crcRes = CmdUtils.checkErrorCRC(res)
            }
            var retValue = BoardUtils.parseDeskStatusCheckResult(deskBoardNo, crcRes)
            if (retValue == "-1") {
                var cmdAry = DataConvertUtil.hexToByteArr(cmd);
                send(cmdAry);
                var recvAry = recv(defaultTimeOut)
                if (recvAry == null || recvAry.isEmpty()) {
                    return retValue;
                } else {
                    res = DataConvertUtil.byteArrToHex(recvAry);
                    crcRes = BoardUtils.checkCRC(res)
                    if (crcRes.isNullOrEmpty()) {
                        crcRes = CmdUtils.checkErrorCRC(res)
                    }
                    return BoardUtils.parseDeskStatusCheckResult(deskBoardNo, crcRes);
                }
            } else {
                return retValue;
            }
        }
    }
    //查询全部仓门状态,失败时返回原始数据
    fun checkDeskAllBoxStatusWithMonitor(deskBoardNo: Int): String {
        // When the retry is silent the first reply's hex follows "error:"; when the retry also
        // parses to "-1", the retry's hex does.
        var cmd = CmdUtils.formCmd("02", deskBoardNo, 0x100)
        var cmdAry = DataConvertUtil.hexToByteArr(cmd);
        send(cmdAry);
        var recvAry = recv(defaultTimeOut)
        if (recvAry == null || recvAry.isEmpty()) {
            return "-3"
        } else {
            var res = DataConvertUtil.byteArrToHex(recvAry);
            var crcRes = BoardUtils.checkCRC(res)
            if (crcRes.isNullOrEmpty()) {
                crcRes = CmdUtils.checkErrorCRC(res)
            }
            var result = BoardUtils.parseDeskStatusCheckResult(deskBoardNo, crcRes)
            if (result == "-1") {
                var cmdAry = DataConvertUtil.hexToByteArr(cmd);
                send(cmdAry);
                var recvAry = recv(defaultTimeOut)
                if (recvAry == null || recvAry.isEmpty()) {
                    return "error:" + res
                } else {
                    res = DataConvertUtil.byteArrToHex(recvAry);
                    crcRes = BoardUtils.checkCRC(res)
                    if (crcRes.isNullOrEmpty()) {
                        crcRes = CmdUtils.checkErrorCRC(res)
                    }
                    var rltRst = BoardUtils.parseDeskStatusCheckResult(deskBoardNo, crcRes);
                    if(rltRst == "-1"){
                        return "error:" + res
                    } else{
                        return rltRst
                    }
                }
            } else {
                return result;
            }
        }
    }

    fun openDeskLight(deskBoardNo: Int): Int {
        // Sends "09" with 0xEF in the second field. A board number of 0xEF or more is sent and
        // reported as 0 at once without reading; openOrCloseAllDeskLight relies on that.
        var cmd = CmdUtils.formCmd("09", deskBoardNo, 0xEF)
        var cmdAry = DataConvertUtil.hexToByteArr(cmd);
        send(cmdAry);
        if (deskBoardNo >= 0xEF) {
            return 0;
        }
        var recvAry = recv(defaultTimeOut)
        if (recvAry == null || recvAry.isEmpty()) {
            return -3
        } else {
            var res = DataConvertUtil.byteArrToHex(recvAry);
            var crcRes = BoardUtils.checkCRC(res)
            if (crcRes.isNullOrEmpty()) {
                crcRes = CmdUtils.checkErrorCRC(res)
            }
            // The reply must be exactly 18 checked hex characters; characters 10–11 are read as
            // hex and 1 is added, and only a match with deskBoardNo gives 0. Worked: "04" there
            // gives 4 + 1 = 5, which succeeds for board 5.
            if (!crcRes.isNullOrEmpty() && crcRes.length == 18) {
                var num = String(charArrayOf(crcRes[10], crcRes[11])).toInt(16) + 1;
                if (num == deskBoardNo) {
                    return 0;
                }
            }
            return -1;
        }
    }

    fun closeDeskLight(deskBoardNo: Int): Int {
        // Mirror of openDeskLight using command "0A" and 0xDE, with 0xDE as the no-wait threshold.
        var cmd = CmdUtils.formCmd("0A", deskBoardNo, 0xDE)
        var cmdAry = DataConvertUtil.hexToByteArr(cmd);
        send(cmdAry);
        if (deskBoardNo >= 0xDE) {
            return 0;
        }
        var recvAry = recv(defaultTimeOut)
        if (recvAry == null || recvAry.isEmpty()) {
            return -3
        } else {
            var res = DataConvertUtil.byteArrToHex(recvAry);
            var crcRes = BoardUtils.checkCRC(res)
            if (crcRes.isNullOrEmpty()) {
                crcRes = CmdUtils.checkErrorCRC(res)
            }
            if (!crcRes.isNullOrEmpty() && crcRes.length == 18) {
                var num = String(charArrayOf(crcRes[10], crcRes[11])).toInt(16) + 1;
                if (num == deskBoardNo) {
                    return 0;
                }
            }
            return -1;
        }
    }

    fun openOrCloseAllDeskLight(openOrClose: Boolean): Int {
        // Passing the threshold values makes each call return right after sending, so this always
        // returns 0, whatever the boards do.
        if (openOrClose) {
            openDeskLight(0xEF)
        } else {
            closeDeskLight(0xDE)
        }
        return 0;
    }

    /**
     * 发送看门狗心跳,无响应时返回0,响应长度不对时返回-1
     */
    fun watchDogAliveHear(aliveTime: Int): Int {
        // aliveTime goes into CmdUtils.formWatchDogCmd; a valid reply is 22 checked hex
        // characters, that is 11 bytes, and both no reply and a valid reply give 0.
        var cmd = CmdUtils.formWatchDogCmd(aliveTime)
        var cmdAry = DataConvertUtil.hexToByteArr(cmd);
        send(cmdAry);

        var recvAry = recv(defaultTimeOut)
        var retValue = 0;
        if (recvAry == null || recvAry.isEmpty()) {
        } else {
            var res = DataConvertUtil.byteArrToHex(recvAry);
            var crcRes = BoardUtils.checkCRC(res)
            if (crcRes.isNullOrEmpty()) {
                crcRes = CmdUtils.checkErrorCRC(res)
            }
            if (crcRes.isNullOrEmpty() || crcRes.length != 22) {
                retValue = -1;
            }
        }
        return retValue;
    }


    /**
     * 打开或关闭加热风机
     */
    fun openOrCloseHeating(openOrClose: Boolean, deskNum: Int): String {
        // Send-only: no reply is read and "0" is returned in every case. Here the 0xEF or 0xDE
        // constant takes the first field and deskNum the second, the reverse of the fan and
        // ultraviolet commands.
        if (openOrClose) {
            var cmd = CmdUtils.formCmd("1B", 0xEF, deskNum)
            var cmdAry = DataConvertUtil.hexToByteArr(cmd);
            send(cmdAry);
        } else {
            var cmd = CmdUtils.formCmd("1C", 0xDE, deskNum)
            var cmdAry = DataConvertUtil.hexToByteArr(cmd);
            send(cmdAry);
        }
        return "0";
    }

    /**
     * 打开或关闭散热风扇功能
     */
    fun openOrCloseFanFunction(openOrClose: Boolean, deskNum: Int): String {
        // Send-only like openOrCloseHeating, with deskNum first and 0xEF or 0xDE second; "11" is
        // also the command boxControllerFan builds with four fields.
        if (openOrClose) {
            var cmd = CmdUtils.formCmd("11", deskNum, 0xEF)
            var cmdAry = DataConvertUtil.hexToByteArr(cmd);
            send(cmdAry);
        } else {
            var cmd = CmdUtils.formCmd("12", deskNum, 0xDE)
            var cmdAry = DataConvertUtil.hexToByteArr(cmd);
            send(cmdAry);
        }
        return "0";
    }


    /**
     * 打开或关闭紫外线功能
     */
    fun openOrCloseUltraviolet(openOrClose: Boolean, deskNum: Int): String {
        // Send-only; "13" switches on and "14" switches off, with deskNum in the first field.
        if (openOrClose) {
            var cmd = CmdUtils.formCmd("13", deskNum, 0xEF);
            var cmdAry = DataConvertUtil.hexToByteArr(cmd);
            send(cmdAry);
        } else {
            var cmd = CmdUtils.formCmd("14", deskNum, 0xDE)
            var cmdAry = DataConvertUtil.hexToByteArr(cmd);
            send(cmdAry);
        }
        return "0";
    }


    /**
     * 打开或关闭所有灯光
     */
    fun openOrCloseFullLight(openOrClose: Boolean): String {
        // Send-only with no board number: both fields carry 0xEF to switch on and 0xDE to switch
        // off.
        if (openOrClose) {
            var cmd = CmdUtils.formCmd("1D", 0xEF, 0xEF)
            var cmdAry = DataConvertUtil.hexToByteArr(cmd);
            send(cmdAry);
        } else {
            var cmd = CmdUtils.formCmd("1E", 0xDE, 0xDE)
            var cmdAry = DataConvertUtil.hexToByteArr(cmd);
            send(cmdAry);
        }
        return "0";
    }

    /**
     * 打开或者关闭顶灯
     */
    fun openOrCloseTopLight(openOrClose: Boolean): String {
        // Same send-only pattern as openOrCloseFullLight, with commands "17" and "18".
        if (openOrClose) {
            var cmd = CmdUtils.formCmd("17", 0xEF, 0xEF)
            var cmdAry = DataConvertUtil.hexToByteArr(cmd);
            send(cmdAry);
        } else {
            var cmd = CmdUtils.formCmd("18", 0xDE, 0xDE)
            var cmdAry = DataConvertUtil.hexToByteArr(cmd);
            send(cmdAry);
        }
        return "0";
    }

    /**
     * 打开或关闭广告灯
     */
    fun openOrCloseAdvLight(openOrClose: Boolean): String {
        // Same send-only pattern, with commands "19" and "1A".
        if (openOrClose) {
            var cmd = CmdUtils.formCmd("19", 0xEF, 0xEF)
            var cmdAry = DataConvertUtil.hexToByteArr(cmd);
            send(cmdAry);
        } else {
            var cmd = CmdUtils.formCmd("1A", 0xDE, 0xDE)
            var cmdAry = DataConvertUtil.hexToByteArr(cmd);
            send(cmdAry);
        }
        return "0";
    }

    /**
     * 标识或取消故障
     */
    fun markOrCancelFailed(openOrClose: Boolean, num: Int): String {
        // Send-only; the first field is 0xEF both for marking ("15") and for cancelling ("16"),
        // and num goes in the second.
        if (openOrClose) {
            var cmd = CmdUtils.formCmd("15", 0xEF, num)
            var cmdAry = DataConvertUtil.hexToByteArr(cmd);
            send(cmdAry);
        } else {
            var cmd = CmdUtils.formCmd("16", 0xEF, num)
            var cmdAry = DataConvertUtil.hexToByteArr(cmd);
            send(cmdAry);
        }
        return "0";
    }


    /**
     * 打开仓门,等待响应3秒,未打开时重试一次
     */
    fun openBoxForMeal(deskBoardNo: Int, deskBoxNo: Int): String {
        // Same retry as openBoxWithMonitor with 3000 ms per wait, so a board that never answers
        // costs about 3 s, and one that answers with a failure and then stays silent about 6 s.
        var cmd = CmdUtils.formCmd("01", deskBoardNo, deskBoxNo)
        var cmdAry = DataConvertUtil.hexToByteArr(cmd);
        send(cmdAry);
        var recvAry = recv(3000)
        if (recvAry == null || recvAry.isEmpty()) {
            return "-3"
        } else {
            var res = DataConvertUtil.byteArrToHex(recvAry);
            var crcRes = BoardUtils.checkCRC(res)
            if (crcRes.isNullOrEmpty()) {
                crcRes = CmdUtils.checkErrorCRC(res)
            }
            var retValue = BoardUtils.parseBoxOpenResult(deskBoardNo, deskBoxNo, crcRes)
            if (retValue != 0) {
                var cmdAry = DataConvertUtil.hexToByteArr(cmd);
                send(cmdAry);
                var recvAry = recv(3000)
                if (recvAry == null || recvAry.isEmpty()) {
                    if(retValue == -1){
                        return "error:" + res
                    } else {
                        return retValue.toString();
                    }
                } else {
                    res = DataConvertUtil.byteArrToHex(recvAry);
                    crcRes = BoardUtils.checkCRC(res)
                    if (crcRes.isNullOrEmpty()) {
                        crcRes = CmdUtils.checkErrorCRC(res)
                    }
                    var expectVal = BoardUtils.parseBoxOpenResult(deskBoardNo, deskBoxNo, crcRes)
                    if(expectVal == -1){
                        return "error:" + res
                    } else {
                        return expectVal.toString();
                    }
                }
            } else {
                return retValue.toString()
            }
        }
    }

    /**
     * 检查仓门状态,返回-1时重试一次
     */
    fun checkBoxStatusForMeal(deskBoardNo: Int, deskBoxNo: Int): String {
        // Same flow as checkBoxStatusWithMonitor, but both replies are parsed with
        // parseBoxCheckResultForMeal.
        var cmd = CmdUtils.formCmd("03", deskBoardNo, deskBoxNo)
        var cmdAry = DataConvertUtil.hexToByteArr(cmd);
        send(cmdAry);
        var recvAry = recv(defaultTimeOut)
        if (recvAry == null || recvAry.isEmpty()) {
            return "-3"
        } else {
            var res = DataConvertUtil.byteArrToHex(recvAry);
            var crcRes = BoardUtils.checkCRC(res)
            if (crcRes.isNullOrEmpty()) {
                crcRes = CmdUtils.checkErrorCRC(res)
            }
            var retValue = BoardUtils.parseBoxCheckResultForMeal(deskBoardNo, deskBoxNo, crcRes)
            if (retValue == -1) {
                var cmdAry = DataConvertUtil.hexToByteArr(cmd);
                send(cmdAry);
                var recvAry = recv(defaultTimeOut)
                if (recvAry == null || recvAry.isEmpty()) {
                    if(retValue == -1){
                        return "error:" + res
                    } else {
                        return retValue.toString();
                    }
                } else {
                    res = DataConvertUtil.byteArrToHex(recvAry);
                    crcRes = BoardUtils.checkCRC(res)
                    if (crcRes.isNullOrEmpty()) {
                        crcRes = CmdUtils.checkErrorCRC(res)
                    }
                    var expectVal = BoardUtils.parseBoxCheckResultForMeal(deskBoardNo, deskBoxNo, crcRes)
                    if(expectVal == -1){
                        return "error:" + res
                    } else {
                        return expectVal.toString();
                    }
                }
            } else {
                return retValue.toString();
            }
        }
    }

    /**
     * 设置货道灯颜色
     */
    fun boxControllerLightColor(deskBoardNo: Int, deskBoxNo: Int, lightColorNo: Int): Int {
        // The four-argument formCmd adds lightColorNo after the board and box numbers; a board
        // number of 0xFF or more is sent and reported as 0 without waiting.
        var cmd = CmdUtils.formCmd(
            "10",
            deskBoardNo,
            deskBoxNo,
            lightColorNo
        )
        var cmdAry = DataConvertUtil.hexToByteArr(cmd);
        send(cmdAry);
        if (deskBoardNo >= 0xFF) {
            return 0;
        }

        var recvAry = recv(defaultTimeOut)
        if (recvAry == null || recvAry.isEmpty()) {
            return -3;
        } else {
            var res = DataConvertUtil.byteArrToHex(recvAry);
            var crcRes = BoardUtils.checkCRC(res)
            if (crcRes.isNullOrEmpty()) {
                crcRes = CmdUtils.checkErrorCRC(res)
            }
            // Only the board number in chars 10–11 decides the result; a reply too short to hold
            // chars 10–13 is no valid reply.
            if (!crcRes.isNullOrEmpty() && crcRes.length >= 14) {
                var num = String(charArrayOf(crcRes[10], crcRes[11])).toInt(16) + 1;
                var lockNum = String(charArrayOf(crcRes[12], crcRes[13])).toInt(16)
                if (num == deskBoardNo) {
                    return 0;
                }
            }
            return -1;
        }
    }

    /**
     * 初始化货道状态检查
     */
    fun checkBoxGoodsStatusInit(): String {
        // Builds command "4B" with the same head hex as HEAD3 and returns the command hex itself,
        // not a reply; nothing is read.
        var cmd = CmdUtils.formCmd("88309D", "4B", 0xEF, 0xEF)
        var cmdAry = DataConvertUtil.hexToByteArr(cmd);
        send(cmdAry);
        return cmd;
    }


    /**
     * 检查货道状态编码
     */
    fun checkBoxGoodsStatusCoding(deskBoardNo: Int): String {
        // Reads a HEAD3 frame through recv with the long deskCompileWithMatchTimeOut, checks it
        // with the "88309D" variant of checkCRC and returns the checked hex unparsed, with no
        // retry.
        var cmd = CmdUtils.formCmd("88309D", "5B", deskBoardNo, 0x00)
        var cmdAry = DataConvertUtil.hexToByteArr(cmd);
        send(cmdAry);

        var recvAry = recv(HEAD3, deskCompileWithMatchTimeOut)
        if (recvAry == null || recvAry.isEmpty()) {
            return "-3"
        } else {
            var res = DataConvertUtil.byteArrToHex(recvAry);
            var crcRes = BoardUtils.checkCRC(res, "88309D")
            if (crcRes.isNullOrEmpty()) {
                crcRes = CmdUtils.checkErrorCRC(res)
            }
            return crcRes
        }
    }


    /**
     * 检查货道状态全部信息
     */
    fun checkBoxGoodsStatus(deskBoardNo: Int, deskBoxNo: Int): String {
        // Retries once when parseGoodsStatusCheckResult gives "-1"; a failure carries the latest
        // reply hex after "error:", which is the first reply's hex when the retry is silent.
        var cmd = CmdUtils.formCmd("88309D", "2B", deskBoardNo, deskBoxNo)
        var cmdAry = DataConvertUtil.hexToByteArr(cmd);
        send(cmdAry);
        var recvAry = recv(HEAD3, defaultTimeOut)
        if (recvAry == null || recvAry.isEmpty()) {
            return "-3"
        } else {
            var res = DataConvertUtil.byteArrToHex(recvAry);
            var crcRes = BoardUtils.checkCRC(res, "88309D")
            if (crcRes.isNullOrEmpty()) {
                crcRes = CmdUtils.checkErrorCRC(res)
            }
            var retValue = BoardUtils.parseGoodsStatusCheckResult(deskBoardNo, crcRes)
            if (retValue == "-1") {
                var cmdAry = DataConvertUtil.hexToByteArr(cmd);
                send(cmdAry);
                var recvAry = recv(HEAD3, defaultTimeOut)
                if (recvAry == null || recvAry.isEmpty()) {
                    return "error:" + res;
                } else {
                    res = DataConvertUtil.byteArrToHex(recvAry);
                    crcRes = BoardUtils.checkCRC(res, "88309D")
                    if (crcRes.isNullOrEmpty()) {
                        crcRes = CmdUtils.checkErrorCRC(res)
                    }
                    var retStr = BoardUtils.parseGoodsStatusCheckResult(deskBoardNo, crcRes);
                    if(retStr == "-1"){
                        return "error:" + res;
                    } else {
                        return retStr
                    }
                }
            } else {
                return retValue;
            }
        }
    }


    /**
     * 设置风机转速
     */
    fun boxControllerFan(deskBoardNo: Int, deskBoxNo: Int, fanSpeedCmd: Int): Int {
        // Same flow as boxControllerLightColor with command "11" and fanSpeedCmd, but the checked
        // reply must be exactly 18 hex characters to count.
        var cmd = CmdUtils.formCmd(
            "11",
            deskBoardNo,
            deskBoxNo,
            fanSpeedCmd
        )
        var cmdAry = DataConvertUtil.hexToByteArr(cmd);
        send(cmdAry);
        if (deskBoardNo >= 0xFF) {
            return 0;
        }

        var recvAry = recv(defaultTimeOut)
        if (recvAry == null || recvAry.isEmpty()) {
            return -3;
        } else {
            var res = DataConvertUtil.byteArrToHex(recvAry);
            var crcRes = BoardUtils.checkCRC(res)
            if (crcRes.isNullOrEmpty()) {
                crcRes = CmdUtils.checkErrorCRC(res)
            }
            if (!crcRes.isNullOrEmpty() && crcRes.length == 18) {
                var num = String(charArrayOf(crcRes[10], crcRes[11])).toInt(16) + 1;
                if (num == deskBoardNo) {
                    return 0;
                }
            }
            return -1;
        }
    }

    /**
     * 获取板子的bin程序版本
     */
    fun getBoardBinVersionCmd(deskBoardNo: Int): String {
        // NewCmdUtils builds the request; the reply is framed by HEAD2 and checked by
        // Board2ResultUtils.checkCRC, with NewCmdUtils.checkErrorCRC as fallback. There is one
        // retry on "-1", and a silent retry returns that "-1".
        var cmd = NewCmdUtils.getBoardVersionCmd(deskBoardNo);

        var cmdAry = DataConvertUtil.hexToByteArr(cmd);
        send(cmdAry);

        var recvAry = recv2(defaultTimeOut)
        if (recvAry == null || recvAry.isEmpty()) {
            return "-3"
        } else {
            var res = DataConvertUtil.byteArrToHex(recvAry);
            var crcRes = Board2ResultUtils.checkCRC(res)
            if (crcRes.isNullOrEmpty()) {
                crcRes = NewCmdUtils.checkErrorCRC(res)
            }
            var retValue = Board2ResultUtils.parseBoardVerResult(crcRes)
            if (retValue == "-1") {
                var cmdAry = DataConvertUtil.hexToByteArr(cmd);
                send(cmdAry);
                var recvAry = recv2(defaultTimeOut)
                if (recvAry == null || recvAry.isEmpty()) {
                    return retValue;
                } else {
                    res = DataConvertUtil.byteArrToHex(recvAry);
                    crcRes = Board2ResultUtils.checkCRC(res)
                    if (crcRes.isNullOrEmpty()) {
                        crcRes = NewCmdUtils.checkErrorCRC(res)
                    }
                    return Board2ResultUtils.parseBoardVerResult(crcRes);
                }
            } else {
                return retValue;
            }
        }
    }

    /**
     * 下载Bin文件的Cmd
     */
    @Throws(InterruptedException::class)
    fun getDownloadBinCmd(deskNo: Int, arrBin: ByteArray): String {
        // Sends every packet from NewCmdUtils.getBinPackCmd in list order with a 50 ms pause after
        // each and reads no replies, so "0" only means all packets were written; worked, 40
        // packets take at least 2000 ms. An interrupt during a pause propagates and stops the
        // remaining packets. Nothing here orders this call against getCleanOtaDataCmd,
        // getBinCrcCmd or getUpdateRebootCmd; callers must call them in sequence.
        var lstBinCmd = NewCmdUtils.getBinPackCmd(deskNo, arrBin);
        for (cmd in lstBinCmd) {
            var cmdAry = DataConvertUtil.hexToByteArr(cmd);
            send(cmdAry);
            Thread.sleep(50);
        }
        return "0"
    }


    /**
     * 读取返回bin文件的校验和
     */
    fun getBinCrcCmd(deskNo: Int): String {
        // Same request, check and single-retry shape as getBoardBinVersionCmd, with the reply
        // parsed by parseBinCrcResult.
        var cmd = NewCmdUtils.getBinCrcCmd(deskNo);

        var cmdAry = DataConvertUtil.hexToByteArr(cmd);
        send(cmdAry);

        var recvAry = recv2(defaultTimeOut)
        if (recvAry == null || recvAry.isEmpty()) {
            return "-3"
        } else {
            var res = DataConvertUtil.byteArrToHex(recvAry);
            var crcRes = Board2ResultUtils.checkCRC(res)
            if (crcRes.isNullOrEmpty()) {
                crcRes = NewCmdUtils.checkErrorCRC(res)
            }
            var retValue = Board2ResultUtils.parseBinCrcResult(crcRes)
            if (retValue == "-1") {
                var cmdAry = DataConvertUtil.hexToByteArr(cmd);
                send(cmdAry);
                var recvAry = recv2(defaultTimeOut)
                if (recvAry == null || recvAry.isEmpty()) {
                    return retValue;
                } else {
                    res = DataConvertUtil.byteArrToHex(recvAry);
                    crcRes = Board2ResultUtils.checkCRC(res)
                    if (crcRes.isNullOrEmpty()) {
                        crcRes = NewCmdUtils.checkErrorCRC(res)
                    }
                    return Board2ResultUtils.parseBinCrcResult(crcRes);
                }
            } else {
                return retValue;
            }
        }
    }


    /**
     * 发送数据完成后,重启板子更新
     */
    fun getUpdateRebootCmd(deskNo: Int): String {
        // The first reply gets 1000 ms and the retry only the 500 ms default. Unlike the version
        // and CRC reads, any result other than "0" from parseCompileResult with "93" triggers the
        // retry.
        var cmd = NewCmdUtils.getUpdateRebootCmd(deskNo);

        var cmdAry = DataConvertUtil.hexToByteArr(cmd);
        send(cmdAry);

        var recvAry = recv2(1000)
        if (recvAry == null || recvAry.isEmpty()) {
            return "-3"
        } else {
            var res = DataConvertUtil.byteArrToHex(recvAry);
            var crcRes = Board2ResultUtils.checkCRC(res)
            if (crcRes.isNullOrEmpty()) {
                crcRes = NewCmdUtils.checkErrorCRC(res)
            }
            var retValue = Board2ResultUtils.parseCompileResult("93", crcRes)
            if (retValue != "0") {
                var cmdAry = DataConvertUtil.hexToByteArr(cmd);
                send(cmdAry);
                var recvAry = recv2(defaultTimeOut)
                if (recvAry == null || recvAry.isEmpty()) {
                    return retValue;
                } else {
                    res = DataConvertUtil.byteArrToHex(recvAry);
                    crcRes = Board2ResultUtils.checkCRC(res)
                    if (crcRes.isNullOrEmpty()) {
                        crcRes = NewCmdUtils.checkErrorCRC(res)
                    }
                    return Board2ResultUtils.parseCompileResult("93", crcRes);
                }
            } else {
                return retValue;
            }
        }
    }

    /**
     * 擦除OTA数据
     */
    fun getCleanOtaDataCmd(deskNo: Int): String {
        // Same flow as getUpdateRebootCmd, passing "94" to parseCompileResult and waiting 500 ms
        // both times.
        var cmd = NewCmdUtils.getCleanOtaDataCmd(deskNo);

        var cmdAry = DataConvertUtil.hexToByteArr(cmd);
        send(cmdAry);

        var recvAry = recv2(defaultTimeOut)
        if (recvAry == null || recvAry.isEmpty()) {
            return "-3"
        } else {
            var res = DataConvertUtil.byteArrToHex(recvAry);
            var crcRes = Board2ResultUtils.checkCRC(res)
            if (crcRes.isNullOrEmpty()) {
                crcRes = NewCmdUtils.checkErrorCRC(res)
            }
            var retValue = Board2ResultUtils.parseCompileResult("94", crcRes)
            if (retValue != "0") {
                var cmdAry = DataConvertUtil.hexToByteArr(cmd);
                send(cmdAry);
                var recvAry = recv2(defaultTimeOut)
                if (recvAry == null || recvAry.isEmpty()) {
                    return retValue;
                } else {
                    res = DataConvertUtil.byteArrToHex(recvAry);
                    crcRes = Board2ResultUtils.checkCRC(res)
                    if (crcRes.isNullOrEmpty()) {
                        crcRes = NewCmdUtils.checkErrorCRC(res)
                    }
                    return Board2ResultUtils.parseCompileResult("94", crcRes);
                }
            } else {
                return retValue;
            }
        }
    }

    /**
     * Sequence counter for setDriverLessCarsBoxParam, public and kept across calls. The reset test
     * runs before the increment, so values run 1, 2, … 256 and then 1 again.
     */
    var seriaNum = 0;
    /**
     * 打开Cars柜的仓门
     */
    fun driverLessCarsBox(piBoardNo: Int, isBatch: Boolean): String {
        // Passes a fixed 0xFF where the set command passes seriaNum, and only sends; any reply is
        // read separately with jdReadCarResponse.
        var cmd = CarsCmdUtils.formOpenCmdCars(0xFF, "01", piBoardNo, isBatch)
        var cmdAry = DataConvertUtil.hexToByteArr(cmd);
        send(cmdAry);
        return ""
    }


    /**
     * 设置Cars柜的参数
     */
    fun setDriverLessCarsBoxParam(cmd: String, piBoardNo: Int, count: Int, length: Int, wide: Int, height: Int, level_01: Int, level_02: Int): String {
        if (seriaNum > 255) {
            seriaNum = 0
        }
        seriaNum++;
        Log.d("设置信息", "setDriverLessCarsBoxParam " + cmd + "deskBoxNo " + piBoardNo + "lockNo " + count);
        var cmd = CarsCmdUtils.formSetOrCheckCmdCars(seriaNum, cmd, piBoardNo, count, length, wide, height, level_01, level_02)
        var cmdAry = DataConvertUtil.hexToByteArr(cmd);
        send(cmdAry);
        return ""
    }


    /**
     * 读取无人车响应信息
     */
    fun jdReadCarResponse(): String? {
        // recvCars1 always returns a 26-byte array, even after a timeout, so the result is 52 hex
        // characters and callers must inspect its content to see whether a frame arrived. It reads
        // without sending, so it is called after driverLessCarsBox or setDriverLessCarsBoxParam.
        var recvAry = recvCars1()
        if (recvAry == null || recvAry.isEmpty()) {
            return null
        } else {
            var res = DataConvertUtil.byteArrToHex(recvAry);
            return res;
        }

    }

    /**
     * Separate counter shared by yiKaDriverLessCarsBox and setYiKaDriverLessCarsBoxParam; it wraps
     * the same way as seriaNum, 1 through 256 and then 1.
     */
    var ykSeriaNum = 0;

    /**
     * Unlike driverLessCarsBox, this open command carries ykSeriaNum, so every call advances the
     * shared counter.
     */
    fun yiKaDriverLessCarsBox(piBoardNo: Int, isBatch: Boolean): String {
        if (ykSeriaNum > 255) {
            ykSeriaNum = 0
        }
        ykSeriaNum++;
        var cmd = CarsCmdUtils.ykFormOpenCmdCars(ykSeriaNum, "01", piBoardNo, isBatch)
        var cmdAry = DataConvertUtil.hexToByteArr(cmd);
        send(cmdAry);
        return ""

    }

    /**
     * Same as setDriverLessCarsBoxParam, with pillarNum added and the sequence number taken from
     * ykSeriaNum.
     */
    fun setYiKaDriverLessCarsBoxParam(cmd: String, piBoardNo: Int, count: Int, length: Int, wide: Int, height: Int, level_01: Int, level_02: Int, pillarNum: Int): String {
        if (ykSeriaNum > 255) {
            ykSeriaNum = 0
        }
        ykSeriaNum++;
        Log.d("设置信息", "setDriverLessCarsBoxParam " + cmd + "deskBoxNo " + piBoardNo + "lockNo " + count);
        var cmd = CarsCmdUtils.ykFormSetOrCheckCmdCars(ykSeriaNum, cmd, piBoardNo, count, length, wide, height, level_01, level_02, pillarNum)
        var cmdAry = DataConvertUtil.hexToByteArr(cmd);
        send(cmdAry);
        return ""
    }


    /**
     * 读取无人车响应信息
     */
    fun ykReadCarResponse(): String? {
        // The 42-byte array from recvCars2 gives 84 hex characters whether or not a full frame
        // arrived.
        var recvAry = recvCars2()
        if (recvAry == null || recvAry.isEmpty()) {
            return null
        } else {
            var res = DataConvertUtil.byteArrToHex(recvAry);
            return res;
        }

    }



    /**
     * Head byte patterns the readers search for: HEAD for recv, HEAD2 for recv2, HEAD3 for the
     * goods-status commands, HEAD4 for the 26-byte car frames and HEAD5 for the 42-byte ones.
     * HEAD, HEAD3 and HEAD4 are 3 bytes long and HEAD2 and HEAD5 are 2, which sets the index where
     * recv reads the length byte.
     */
    companion object {
        val HEAD: ByteArray = DataConvertUtil.hexToByteArr("408096");
        val HEAD2: ByteArray = DataConvertUtil.hexToByteArr("5AA5");
        val HEAD3: ByteArray = DataConvertUtil.hexToByteArr("88309D");
        val HEAD4: ByteArray = DataConvertUtil.hexToByteArr("AFFAAA");
        val HEAD5: ByteArray = DataConvertUtil.hexToByteArr("AFFA");
    }
}
