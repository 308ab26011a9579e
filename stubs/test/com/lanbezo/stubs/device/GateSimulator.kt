// Stand-in for the gate board (turnstile lock controller) on a serial port. Run under socat on a
// pseudo-terminal (stubs/devices-sim.sh): reads command frames on stdin, answers on stdout with
// the frame format of the app's own GateCmdUtils, and logs each command and its state on stderr.
// Options: --pass-after MS (default 3000; 0 = never): MS after an open (not always-open) a person
// passes: the pass is counted, the lock shuts and a message (right_pass outside / left_pass
// inside) waits for the app to read it.
package com.lanbezo.stubs.device

import com.brirafen.devlib.gate.GateCmdUtils
import com.brirafen.devlib.gate.GateCmdUtils.CMD_CANCEL_ALWAYS_OPEN
import com.brirafen.devlib.gate.GateCmdUtils.CMD_CLEAR_PASS_COUNT
import com.brirafen.devlib.gate.GateCmdUtils.CMD_CLOSE_DOOR
import com.brirafen.devlib.gate.GateCmdUtils.CMD_CLOSE_INFRARED
import com.brirafen.devlib.gate.GateCmdUtils.CMD_DEVICE_INFO
import com.brirafen.devlib.gate.GateCmdUtils.CMD_OPEN_DOOR
import com.brirafen.devlib.gate.GateCmdUtils.CMD_OPEN_INFRARED
import com.brirafen.devlib.gate.GateCmdUtils.CMD_PASS_COUNT
import com.brirafen.devlib.gate.GateCmdUtils.CMD_READ_MESSAGE
import com.brirafen.devlib.gate.GateMessageEnum
import java.io.FileDescriptor
import java.io.FileOutputStream
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

object GateSimulator {
    private class Lock {
        val open = BooleanArray(2)
        val alwaysOpen = BooleanArray(2)
        val infrared = BooleanArray(2)
        val passes = IntArray(2)
    }

    private val names = mapOf(
        CMD_DEVICE_INFO to "DEVICE_INFO", CMD_OPEN_DOOR to "OPEN_DOOR", CMD_CLOSE_DOOR to "CLOSE_DOOR",
        CMD_PASS_COUNT to "PASS_COUNT", CMD_CLEAR_PASS_COUNT to "CLEAR_PASS_COUNT",
        CMD_CANCEL_ALWAYS_OPEN to "CANCEL_ALWAYS_OPEN", CMD_OPEN_INFRARED to "OPEN_INFRARED",
        CMD_CLOSE_INFRARED to "CLOSE_INFRARED", CMD_READ_MESSAGE to "READ_MESSAGE"
    )
    private val locks = HashMap<Int, Lock>()
    private val messages = ArrayDeque<Pair<Int, GateMessageEnum>>()
    private val timer = Executors.newSingleThreadScheduledExecutor { Thread(it).apply { isDaemon = true } }
    private val out = FileOutputStream(FileDescriptor.out)
    private var passAfter = 3000L

    @JvmStatic
    fun main(args: Array<String>) {
        val i = args.indexOf("--pass-after")
        if (i >= 0) passAfter = args[i + 1].toLong()
        log("ready (pass after ${passAfter} ms)")
        val window = ArrayList<Byte>()
        while (true) {
            val b = System.`in`.read()
            if (b < 0) break
            window.add(b.toByte())
            if (window.size > GateCmdUtils.FRAME_SIZE) window.removeAt(0)
            val frame = GateCmdUtils.parse(window.toByteArray()) ?: continue
            window.clear()
            answer(frame)
        }
    }

    private fun log(text: String) {
        System.err.println("[gate-sim] $text")
        System.err.flush()
    }

    private fun Boolean.toByte(): Byte = (if (this) 1 else 0).toByte()

    private fun side(dir: Int) = if (dir == 1) "outside" else "inside"

    private fun state(desk: Int, lock: Lock): String {
        val open = (0..1).joinToString(", ") {
            "${side(it)} ${if (lock.open[it]) "open" else "shut"}${if (lock.alwaysOpen[it]) " (always)" else ""}"
        }
        return "lock $desk: $open; passes inside/outside ${lock.passes[0]}/${lock.passes[1]}"
    }

    @Synchronized
    private fun answer(frame: ByteArray) {
        val cmd = frame[2].toInt()
        var desk = frame[3].toInt() and 0xFF
        val dir = if (frame[4].toInt() == 1) 1 else 0
        val arg = frame[5].toInt()
        val lock = locks.getOrPut(desk) { Lock() }
        var result = 1
        var data = ByteArray(0)
        when (cmd) {
            CMD_DEVICE_INFO -> data = byteArrayOf(lock.open[0].toByte(), lock.open[1].toByte(), lock.alwaysOpen.any { it }.toByte())
            CMD_OPEN_DOOR -> {
                result = if (lock.open[dir]) 0 else 1
                lock.open[dir] = true
                lock.alwaysOpen[dir] = arg == 1
                if (arg != 1 && passAfter > 0) timer.schedule({ pass(desk, dir) }, passAfter, TimeUnit.MILLISECONDS)
            }
            CMD_CLOSE_DOOR -> {
                result = if (lock.open[dir]) 1 else 0
                lock.open[dir] = false
                lock.alwaysOpen[dir] = false
            }
            CMD_PASS_COUNT -> data = byteArrayOf(
                (lock.passes[0] shr 8).toByte(), lock.passes[0].toByte(), (lock.passes[1] shr 8).toByte(), lock.passes[1].toByte()
            )
            CMD_CLEAR_PASS_COUNT -> lock.passes.fill(0)
            CMD_CANCEL_ALWAYS_OPEN -> {
                result = if (lock.alwaysOpen.any { it }) 1 else 0
                for (d in 0..1) if (lock.alwaysOpen[d]) {
                    lock.alwaysOpen[d] = false
                    lock.open[d] = false
                }
            }
            CMD_OPEN_INFRARED, CMD_CLOSE_INFRARED -> {
                val on = cmd == CMD_OPEN_INFRARED
                result = if (lock.infrared[dir] == on) 0 else 1
                lock.infrared[dir] = on
            }
            CMD_READ_MESSAGE -> {
                val message = messages.removeFirstOrNull()
                if (message == null) result = 0 else {
                    desk = message.first
                    data = byteArrayOf((message.second.ordinal + 1).toByte())
                    log("sent message ${message.second.type} of lock $desk")
                }
            }
            else -> {
                log("unknown command $cmd, no reply")
                return
            }
        }
        out.write(GateCmdUtils.formCmd(cmd, desk, dir == 1, result, data))
        out.flush()
        if (cmd != CMD_READ_MESSAGE) {
            log("received ${names[cmd]} lock=$desk ${side(dir)}${if (cmd == CMD_OPEN_DOOR && arg == 1) " always-open" else ""} -> $result | ${state(desk, lock)}")
        }
    }

    @Synchronized
    private fun pass(desk: Int, dir: Int) {
        val lock = locks.getValue(desk)
        if (!lock.open[dir] || lock.alwaysOpen[dir]) return
        lock.passes[dir]++
        lock.open[dir] = false
        val message = if (dir == 1) GateMessageEnum.RIGHT_PASS else GateMessageEnum.LEFT_PASS
        if (messages.size >= 32) messages.removeFirst()
        messages.addLast(desk to message)
        log("a person passed the ${side(dir)} lock (${message.type}), lock shut | ${state(desk, lock)}")
    }
}
