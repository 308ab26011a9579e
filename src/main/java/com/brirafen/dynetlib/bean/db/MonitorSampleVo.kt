/*
 * One row of a_monitor_sample; MonitorController writes type 2 for http samples.
 */
package com.brirafen.dynetlib.bean.db

class MonitorSampleVo(
    var eventId: String?,
    var httpUrl: String?,
    var traceId: String?,
    var requestId: String?,
    var dataTag: String?,
    var errorMsg: String?,
    var startTime: Long,
    var endTime: Long,
    var type: Int
)
