package com.brirafen.devlib

import java.io.File

/**
 * Runs stubs/devices-sim.sh (the gate and scanner simulators on a pty link) with this JVM's class
 * path.
 */
object DeviceSim {
    private val script = listOf("../stubs/devices-sim.sh", "stubs/devices-sim.sh").map { File(it) }.first { it.exists() }

    fun start(kind: String, link: String, vararg args: String) {
        val pb = ProcessBuilder(listOf(script.path, "start", kind, link) + args).inheritIO()
        pb.environment()["SIM_CP"] = System.getProperty("java.class.path")
        check(pb.start().waitFor() == 0) { File("$link.log").readText() }
    }

    fun stop(link: String) {
        ProcessBuilder(script.path, "stop", link).inheritIO().start().waitFor()
    }
}
