package com.brirafen.dynetlib.bean.db

/** One row of a_app_monitor_event (an app event's counters in one time window). */
data class AppMonitorVo(
    var eventId: String?,
    var name: String?,
    var traceId: String?,
    var traceParent: String?,
    var monitorType: Int,
    var totalNum: Int,
    var errorNum: Int,
    var costTime: Long,
    var maxTime: Long,
    var minTime: Long,
    var startTime: Long,
    var endTime: Long,
    var description: String,
    var upflag: Int
)
