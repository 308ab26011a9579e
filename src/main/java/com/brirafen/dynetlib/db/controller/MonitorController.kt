package com.brirafen.dynetlib.db.controller

import com.brirafen.dynetlib.bean.db.MonitorSampleVo
import com.brirafen.dynetlib.bean.db.MonitorVo
import com.brirafen.dynetlib.bean.request.MonitorEvent
import com.brirafen.dynetlib.db.dao.MonitorEventDao
import com.brirafen.dynetlib.monitor.DyMonitor

/**
 * Http monitor records. Requests are summed per url into time windows of periodMs that start at a
 * multiple of periodMs; all rows of one window share its eventId, which uploads, locks and deletes
 * go by. Nothing is stored before DyMonitor.init has given a context.
 */
object MonitorController {

    private var dao: MonitorEventDao? = null

    private fun dao(): MonitorEventDao? {
        if (dao == null) dao = DyMonitor.instance.mContext?.let { MonitorEventDao(it) }
        return dao
    }

    /** 1 while the url has had fewer than sampleNum successful requests in the current window. */
    fun checkIsNeedSampleData(nowTime: Long, httpUrl: String, sampleNum: Int): Int? =
        dao()?.checkIsNeedSample(nowTime, httpUrl, sampleNum)

    @Synchronized
    fun insertMonitorVo(vo: MonitorVo, periodMs: Int) {
        val dao = dao() ?: return
        val url = vo.httpUrl ?: ""
        // A failed request, or a successful one below the sample count, is also kept as a sample.
        val isSample = vo.remark.isNotEmpty() || vo.errorNum > 0 ||
                dao.checkIsNeedSample(vo.startTime, url, DyMonitor.instance.defaultSamples) == 1
        val windows = dao.getMonitorVo(vo.startTime)
        val same = windows.firstOrNull { it.httpUrl == vo.httpUrl }
        val eventId: String?
        if (same != null) {
            eventId = same.eventId
            same.requestNum += vo.requestNum
            same.errorNum += vo.errorNum
            same.costTime += vo.costTime
            same.maxTime = maxOf(same.maxTime, vo.maxTime)
            same.minTime = minOf(same.minTime, vo.minTime)
            dao.update(same)
        } else {
            val window = windows.firstOrNull()
            val start = window?.startTime ?: (vo.startTime - vo.startTime % periodMs)
            eventId = window?.eventId ?: vo.eventId
            dao.insert(vo.copy(eventId = eventId, startTime = start, endTime = window?.endTime ?: (start + periodMs)))
        }
        if (isSample) {
            dao.insertSample(
                MonitorSampleVo(eventId, vo.httpUrl, vo.traceId, vo.requestId, "", vo.remark, vo.startTime, vo.endTime, 2)
            )
        }
    }

    /** The rows of one finished, unlocked window with their samples, or null when none is due. */
    val needUploadMonitorEvents: List<MonitorEvent>?
        get() {
            val dao = dao() ?: return null
            val due = dao.getNeedUploadMonitor(System.currentTimeMillis()) ?: return null
            val events = dao.getNeedUploadMonitor(due.eventId)
            val samples = dao.getNeedUploadMonitorSample(due.eventId)
            events.forEach { event -> event.Samples = samples.filter { it.Name == event.Name } }
            return events
        }

    fun lockMonitorUpflag(eventId: String?, lockNum: Int) {
        dao()?.lockMonitorUpflag(eventId, lockNum)
    }

    fun unlockMonitorUpflag() {
        dao()?.unlockMonitorUpflag()
    }

    /** After an upload: the window's rows and samples. */
    fun delete(eventId: String?) {
        dao()?.delete(eventId)
        dao()?.deleteSample(eventId)
    }

    /** Rows and samples started at or before startTime (and rows locked 5 times). */
    fun delete(startTime: Long) {
        dao()?.delete(startTime)
        dao()?.deleteSample(startTime)
    }
}
