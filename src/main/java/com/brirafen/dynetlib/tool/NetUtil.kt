/*
 * Answers two questions about connectivity: whether the system reports an active connected
 * network, and whether the host in pingHost can actually be reached. isNetworkConnected asks
 * ConnectivityManager only, isNetworkOnline runs the ping command, and hasNetworkConnection
 * combines the system check with a TCP connect. The two reachability checks block the calling
 * thread until they finish.
 */
package com.brirafen.dynetlib.tool

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket

/**
 * 网络连接判断
 */
object NetUtil {
    /** The address probed for internet access; the system property "dynetlib.ping.host" replaces it. */
    private val pingHost: String
        get() = System.getProperty("dynetlib.ping.host", "223.5.5.5")

    /**
     * 判断当前的网络连接是否成功
     */
    fun isNetworkConnected(context: Context?): Boolean {
        // A null context makes the cast to ConnectivityManager throw, and the catch turns that
        // into false.
        try {
            val mConnectivityManager = context?.getSystemService(
                Context.CONNECTIVITY_SERVICE
            ) as ConnectivityManager
            val mNetworkInfo = mConnectivityManager.activeNetworkInfo
            return (mNetworkInfo != null && mNetworkInfo.isConnected
                    && mNetworkInfo.state == NetworkInfo.State.CONNECTED)
        } catch (e: Exception) {
            return false
        }
    }

    fun isNetworkOnline(): Boolean {
        val runtime = Runtime.getRuntime()
        var ipProcess: Process? = null
        try {
            // Sends three echo requests; ping exits with 0 only when a reply came back.
            ipProcess = runtime.exec("ping -c 3 $pingHost")
            val exitValue = ipProcess.waitFor()
            return exitValue == 0
        } catch (e: IOException) {
            return false
        } catch (e: InterruptedException) {
            return false
        } finally {
            // Runs on every path, so the ping process is ended even after an interruption.
            ipProcess?.destroy()
        }
    }

    fun hasNetworkConnection(context: Context): Boolean {
        val cm: ConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // 检查网络是否连接
        val netInfo = cm.activeNetworkInfo
        // Skips the socket attempt when the system already reports no connected network.
        if (netInfo == null || !netInfo.isConnected) {
            // 网络未连接
            return false
        }

        // 检查网络是否可以访问互联网
        try {
            val socket = Socket()
            val sockAddr = InetSocketAddress(InetAddress.getByName(pingHost), 80)
            // Connects to port 80 with a 5000 ms timeout; getByName may add its own lookup delay
            // when the property holds a host name.
            socket.connect(sockAddr, 5000)
            socket.close()
            return true
        } catch (e: IOException) {
            // 网络不可用或无法访问互联网
            return false
        }
    }
}
