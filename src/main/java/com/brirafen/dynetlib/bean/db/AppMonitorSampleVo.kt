/*
 * One row of a_app_monitor_sample; AppMonitorController writes type 1 for app samples.
 */
package com.brirafen.dynetlib.bean.db

class AppMonitorSampleVo(
    var eventId: String?,
    var name: String?,
    var traceId: String?,
    var requestId: String?,
    var dataTag: String?,
    var errorMsg: String?,
    var startTime: Long,
    var endTime: Long,
    var type: Int
)
