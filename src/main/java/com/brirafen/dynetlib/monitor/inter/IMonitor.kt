/*
 * Contract of a monitor: init takes a context, a base URL, a StarMonitorRequest and a debug flag,
 * and returns a nullable Int. Events are recorded per HTTP call, or per named app task with its
 * times and an error flag.
 */
package com.brirafen.dynetlib.monitor.inter

import android.content.Context
import com.brirafen.dynetlib.bean.db.MonitorVo
import com.brirafen.dynetlib.bean.request.MonitorParams
import com.brirafen.dynetlib.bean.request.StarMonitorRequest

interface IMonitor {
    fun init(mContext: Context, mBaseUrl: String, params: StarMonitorRequest, isDebug: Boolean): Int?

    fun unInit()

    fun resetBaseParam(params: MonitorParams)

    fun createHttpMonitorEvent(vo: MonitorVo)

    fun createAppMonitorEvent(name: String, startTime: Long, endTime: Long, isError: Int, errorMsg: String)
}
