package com.brirafen.dynetlib.monitor

import java.net.URI
import java.util.Random

/** Trace ids and url names for the http monitor. */
object StarTraceTool {

    private val random = Random()

    /** The url's path without host and query, e.g. "https://a.b/User/Login?x=1" gives "/User/Login". */
    fun getUrlMethod(url: String): String =
        try {
            URI(url).rawPath ?: url.substringBefore("?")
        } catch (e: Exception) {
            url.substringBefore("?")
        }

    /** 32 hex digits: the time, then 16 random ones. */
    fun getRequestTraceId(time: Long): String = String.format("%016x%016x", time, random.nextLong())

    /** 16 hex digits: the time's low 32 bits, then 8 random ones. */
    fun getRequestId(time: Long): String = String.format("%08x%08x", time and 0xffffffffL, random.nextInt())

    /** True when the url contains one of the comma-separated excludes. */
    fun checkIsExclude(url: String, excludes: String?): Boolean =
        excludes?.split(",")?.any { it.isNotBlank() && url.contains(it.trim()) } ?: false
}
