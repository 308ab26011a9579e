/*
 * The DAO is built lazily once DyMonitor has a context; until then calls do nothing or return
 * null. needUploadMonitorEvents, lockMonitorUpflag and delete(eventId) all address one window by
 * its shared eventId.
 */
package com.brirafen.dynetlib.db.controller

import com.brirafen.dynetlib.bean.db.AppMonitorSampleVo
import com.brirafen.dynetlib.bean.db.AppMonitorVo
import com.brirafen.dynetlib.bean.request.MonitorEvent
import com.brirafen.dynetlib.db.dao.AppMonitorEventDao
import com.brirafen.dynetlib.monitor.DyMonitor

/** App event records, kept like MonitorController's, by event name. */
object AppMonitorController {

    private var dao: AppMonitorEventDao? = null

    private fun dao(): AppMonitorEventDao? {
        if (dao == null) dao = DyMonitor.instance.mContext?.let { AppMonitorEventDao(it) }
        return dao
    }

    fun checkIsNeedSampleData(nowTime: Long, name: String, sampleNum: Int): Int? =
        dao()?.checkIsNeedSample(nowTime, name, sampleNum)

    @Synchronized
    fun insertMonitorVo(vo: AppMonitorVo, periodMs: Int) {
        val dao = dao() ?: return
        val name = vo.name ?: ""
        // A sample is also kept for any event with a description or an error, or whenever
        // checkIsNeedSample reports 1 for this name.
        val isSample = vo.description.isNotEmpty() || vo.errorNum > 0 ||
                dao.checkIsNeedSample(vo.startTime, name, DyMonitor.instance.defaultSamples) == 1
        val windows = dao.getMonitorVo(vo.startTime)
        // Among the rows that getMonitorVo returns for startTime, one with the same name is merged
        // into. Otherwise the new row takes the first row's eventId and bounds, so it joins that
        // window.
        val same = windows.firstOrNull { it.name == vo.name }
        val eventId: String?
        if (same != null) {
            eventId = same.eventId
            same.totalNum += vo.totalNum
            same.errorNum += vo.errorNum
            same.costTime += vo.costTime
            same.maxTime = maxOf(same.maxTime, vo.maxTime)
            same.minTime = minOf(same.minTime, vo.minTime)
            dao.update(same)
        } else {
            val window = windows.firstOrNull()
            // With no rows yet, the window starts at the period boundary. For example, startTime
            // 125000 with periodMs 60000 gives 120000 to 180000, and the event's own eventId
            // becomes the window's.
            val start = window?.startTime ?: (vo.startTime - vo.startTime % periodMs)
            eventId = window?.eventId ?: vo.eventId
            dao.insert(vo.copy(eventId = eventId, startTime = start, endTime = window?.endTime ?: (start + periodMs)))
        }
        if (isSample) {
            dao.insertSample(
                AppMonitorSampleVo(eventId, vo.name, vo.traceId, vo.traceParent, "", vo.description, vo.startTime, vo.endTime, 1)
            )
        }
    }

    val needUploadMonitorEvents: List<MonitorEvent>?
        get() {
            val dao = dao() ?: return null
            val due = dao.getNeedUploadMonitor(System.currentTimeMillis()) ?: return null
            val events = dao.getNeedUploadMonitor(due.eventId)
            val samples = dao.getNeedUploadMonitorSample(due.eventId)
            // Samples are matched to rows by Name, so each row carries only its own event's
            // samples.
            events.forEach { event -> event.Samples = samples.filter { it.Name == event.Name } }
            return events
        }

    fun lockMonitorUpflag(eventId: String?, lockNum: Int) {
        dao()?.lockMonitorUpflag(eventId, lockNum)
    }

    fun unlockMonitorUpflag() {
        dao()?.unlockMonitorUpflag()
    }

    fun delete(eventId: String?) {
        dao()?.delete(eventId)
        dao()?.deleteSample(eventId)
    }

    fun delete(startTime: Long) {
        dao()?.delete(startTime)
        dao()?.deleteSample(startTime)
    }
}
