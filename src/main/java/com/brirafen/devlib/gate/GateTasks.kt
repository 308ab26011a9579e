/*
 * Builds gate commands as lambdas for GateIO.commandLockExecute, each sending one frame made by
 * GateCmdUtils.formCmd and reading one reply within defaultTimeOut. exchange accepts a reply only
 * when GateCmdUtils.parse yields a frame whose byte 2 echoes the command sent, so a reply to some
 * other command counts as none. Most tasks return byte 5 of the reply as a decimal string, or
 * "-1". Device info and pass counts read further bytes, and the message poll returns the whole
 * frame as hex only when byte 5 is 1.
 */
package com.brirafen.devlib.gate

import com.brirafen.devlib.bean.GateInfo
import com.brirafen.devlib.board.DataConvertUtil
import com.brirafen.devlib.gate.GateCmdUtils.CMD_CANCEL_ALWAYS_OPEN
import com.brirafen.devlib.gate.GateCmdUtils.CMD_CLEAR_PASS_COUNT
import com.brirafen.devlib.gate.GateCmdUtils.CMD_CLOSE_DOOR
import com.brirafen.devlib.gate.GateCmdUtils.CMD_CLOSE_INFRARED
import com.brirafen.devlib.gate.GateCmdUtils.CMD_DEVICE_INFO
import com.brirafen.devlib.gate.GateCmdUtils.CMD_OPEN_DOOR
import com.brirafen.devlib.gate.GateCmdUtils.CMD_OPEN_INFRARED
import com.brirafen.devlib.gate.GateCmdUtils.CMD_PASS_COUNT
import com.brirafen.devlib.gate.GateCmdUtils.CMD_READ_MESSAGE

/*
 * The gate commands run by GateIO.commandLockExecute (frames: GateCmdUtils). Results: the reply's
 * argument ("1" done, "0" already so), "-1" no valid reply.
 */

/**
 * Sends one command and returns the board's reply frame to it, or null.
 */
private fun GateIO.exchange(cmd: Int, devDesk: Int, isOutside: Boolean, arg: Int = 0): ByteArray? {
    send(GateCmdUtils.formCmd(cmd, devDesk, isOutside, arg))
    // A missing or malformed reply within defaultTimeOut gives null at once.
    val reply = GateCmdUtils.parse(recv(defaultTimeOut)) ?: return null
    return if (reply[2].toInt() == cmd) reply else null
}

private fun GateIO.result(cmd: Int, devDesk: Int, isOutside: Boolean, arg: Int = 0): String {
    return exchange(cmd, devDesk, isOutside, arg)?.let { "${it[5]}" } ?: "-1"
}

internal fun getDeviceInfosTask(devDesk: Int?, io: GateIO, result: ArrayList<GateInfo>): () -> String = {
    val reply = io.exchange(CMD_DEVICE_INFO, devDesk ?: 0, false)
    if (reply == null) "-1" else {
        // Byte 3 is read unsigned (0 to 255), and bytes 6, 7 and 8 count as true only when exactly
        // 1. The GateInfo is added to the caller's list before byte 5 is returned, so the list
        // grows only on a valid reply.
        result.add(GateInfo(reply[3].toInt() and 0xFF, reply[6].toInt() == 1, reply[7].toInt() == 1, reply[8].toInt() == 1))
        "${reply[5]}"
    }
}

/**
 * Always-open mode is sent as argument 1, a normal open as 0.
 */
internal fun openDoorTask(isOutside: Boolean, devDesk: Int, isAlwaysOpen: Boolean, io: GateIO): () -> String =
    { io.result(CMD_OPEN_DOOR, devDesk, isOutside, if (isAlwaysOpen) 1 else 0) }

internal fun closeDoorTask(devDesk: Int, isOutside: Boolean, io: GateIO): () -> String =
    { io.result(CMD_CLOSE_DOOR, devDesk, isOutside) }

/**
 * "inside,outside" pass counts.
 */
internal fun getPassCountTask(devDesk: Int, io: GateIO): () -> String = {
    io.exchange(CMD_PASS_COUNT, devDesk, false)?.let {
        "${(it[6].toInt() and 0xFF shl 8) + (it[7].toInt() and 0xFF)},${(it[8].toInt() and 0xFF shl 8) + (it[9].toInt() and 0xFF)}"
    } ?: "-1"
}

internal fun clearPassCountTask(devDesk: Int, io: GateIO): () -> String =
    { io.result(CMD_CLEAR_PASS_COUNT, devDesk, false) }

internal fun cancelIsAlwaysOpenModeTask(devDesk: Int, io: GateIO): () -> String =
    { io.result(CMD_CANCEL_ALWAYS_OPEN, devDesk, false) }

internal fun openInfraredLightTriggerOpenDoorTask(devDesk: Int, isOutside: Boolean, io: GateIO): () -> String =
    { io.result(CMD_OPEN_INFRARED, devDesk, isOutside) }

internal fun closeInfraredLightTriggerOpenDoorTask(devDesk: Int, isOutside: Boolean, io: GateIO): () -> String =
    { io.result(CMD_CLOSE_INFRARED, devDesk, isOutside) }

/**
 * The board's next message as the hex of its reply frame, "" when there is none.
 */
internal fun receiveThreadResult(io: GateIO): () -> String = {
    val reply = io.exchange(CMD_READ_MESSAGE, 0, false)
    if (reply != null && reply[5].toInt() == 1) DataConvertUtil.byteArrToHex(reply) else ""
}
