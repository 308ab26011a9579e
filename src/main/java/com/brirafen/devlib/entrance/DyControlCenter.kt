package com.brirafen.devlib.entrance

import android.content.Context
import com.brirafen.devlib.api.IGate
import com.brirafen.devlib.api.IScanner
import com.brirafen.devlib.gate.GateControl
import com.brirafen.devlib.gate.ScanControl
import java.io.File
import java.io.IOException
import java.nio.file.Files

/**
 * The devices of this machine. mGate is mGates[0] and mScanner is mScanners[0].
 */
class DyControlCenter private constructor() {
    var context: Context? = null
        private set

    /**
     * true: the gate commands return "1" without touching the port (GateIO).
     */
    var isAuto = false
        private set

    var mGates: List<IGate>? = listOf(GateControl())
        private set
    var mScanners: List<IScanner>? = listOf(ScanControl())
        private set

    val mGate: IGate?
        get() = mGates?.getOrNull(0)
    val mScanner: IScanner?
        get() = mScanners?.getOrNull(0)

    /**
     * n + 1 scanners (callers pass the count - 1); entries that exist keep their listeners.
     */
    fun setScannerControls(n: Int) {
        val old = mScanners.orEmpty()
        mScanners = List(n + 1) { old.getOrNull(it) ?: ScanControl() }
    }

    /**
     * n + 1 gates (callers pass the count - 1); entries that exist are kept.
     */
    fun setGateControls(n: Int) {
        val old = mGates.orEmpty()
        mGates = List(n + 1) { old.getOrNull(it) ?: GateControl() }
    }

    /**
     * The serial device paths: for each driver of type "serial" in /proc/tty/drivers, the /dev
     * entries under its device root (e.g. /dev/ttyS0); then every symbolic link named tty* in the
     * folder named by the system property "devlib.serial.dir" (default /dev), where the
     * simulators' pseudo-terminal links go.
     */
    fun getDeviceDriverComList(): Array<String> {
        val devices = ArrayList<String>()
        val roots = try {
            File("/proc/tty/drivers").readLines().map { it.trim().split(Regex(" +")) }
                .filter { it.size >= 5 && it.last() == "serial" }.map { it[it.size - 4] }
        } catch (e: IOException) {
            emptyList()
        }
        File("/dev").listFiles()?.sortedBy { it.name }?.forEach { file ->
            if (roots.any { file.absolutePath.startsWith(it) }) devices.add(file.absolutePath)
        }
        File(System.getProperty("devlib.serial.dir") ?: "/dev").listFiles()?.sortedBy { it.name }?.forEach { file ->
            if (file.name.startsWith("tty") && Files.isSymbolicLink(file.toPath()) && file.absolutePath !in devices) {
                devices.add(file.absolutePath)
            }
        }
        return devices.toTypedArray()
    }

    companion object {
        private val center by lazy { DyControlCenter() }

        /**
         * May be called more than once; the last call sets context and isAuto.
         */
        @JvmStatic
        fun init(context: Context, isAuto: Boolean) {
            center.context = context.applicationContext ?: context
            center.isAuto = isAuto
        }

        @JvmStatic
        fun getInstance(): DyControlCenter = center
    }
}
