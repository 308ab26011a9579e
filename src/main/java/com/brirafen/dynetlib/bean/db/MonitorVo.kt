package com.brirafen.dynetlib.bean.db

/** One row of a_monitor_event (a url's counters in one time window). */
data class MonitorVo(
    var eventId: String?,
    var httpUrl: String?,
    var traceId: String?,
    var requestId: String?,
    var requestNum: Int,
    var errorNum: Int,
    var costTime: Long,
    var maxTime: Long,
    var minTime: Long,
    var startTime: Long,
    var endTime: Long,
    var remark: String,
    var upflag: Int
)
