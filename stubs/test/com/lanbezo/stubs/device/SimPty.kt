package com.lanbezo.stubs.device

import java.io.File

/**
 * Starts a device simulator (a main class of this folder) behind a pseudo-terminal with socat,
 * for tests: the pty appears at [link] and is the device path the app opens.
 */
object SimPty {

    /** The class path the simulators need: this folder's classes, the app's classes, Kotlin. */
    fun classPath(): String = listOf(
        "com/lanbezo/stubs/device/SimPty.class",
        "com/brirafen/devlib/board/CmdUtils.class",
        "kotlin/Unit.class"
    ).joinToString(File.pathSeparator) { res ->
        val url = SimPty::class.java.classLoader.getResource(res)!!.toString()
        if (url.startsWith("jar:")) File(java.net.URI(url.substring(4, url.indexOf("!/")))).path
        else File(java.net.URI(url)).path.removeSuffix(res)
    }

    /** Waits (up to 10 s) for the pty and, when [ready] is given, for that line on stderr. */
    fun start(link: String, command: String, ready: String? = null): Process {
        File(link).delete()
        val pb = ProcessBuilder("socat", "pty,raw,echo=0,link=$link", "EXEC:$command")
        // Given as CLASSPATH: socat takes the ':' of a -cp list as address separators.
        pb.environment()["CLASSPATH"] = classPath()
        val p = pb.start()
        val seen = java.util.concurrent.CountDownLatch(if (ready == null) 0 else 1)
        Thread {
            try {
                p.errorStream.bufferedReader().forEachLine {
                    System.err.println(it)
                    if (ready != null && it.contains(ready)) seen.countDown()
                }
            } catch (e: java.io.IOException) {
            }
        }.apply { isDaemon = true }.start()
        val end = System.currentTimeMillis() + 10000
        while (!File(link).exists() && System.currentTimeMillis() < end) Thread.sleep(50)
        seen.await(10, java.util.concurrent.TimeUnit.SECONDS)
        return p
    }

    fun startJava(link: String, mainClass: String, vararg args: String): Process =
        start(link, "java $mainClass ${args.joinToString(" ")}".trim(), "ready")

    /**
     * A simulator's main loop: says it is ready, then answers each read from standard input
     * (the pty) with what [feed] returns, until the input ends.
     */
    fun serve(name: String, feed: (ByteArray) -> ByteArray) {
        val buf = ByteArray(512)
        System.err.println("$name: ready")
        while (true) {
            val n = System.`in`.read(buf)
            if (n < 0) return
            val reply = feed(buf.copyOf(n))
            if (reply.isNotEmpty()) {
                System.out.write(reply)
                System.out.flush()
            }
        }
    }

    fun stop(p: Process) {
        p.descendants().forEach { it.destroy() }
        p.destroy()
        p.waitFor()
    }
}
