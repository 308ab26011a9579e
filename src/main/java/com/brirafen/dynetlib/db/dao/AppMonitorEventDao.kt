/*
 * Keeps monitoring aggregates and individual samples in two SQLite tables, reached through a
 * shared helper instance, and reads them back as upload objects. An aggregate row is inserted once
 * for each eventId and name pair, after which update rewrites only its counters and timings;
 * checkIsNeedSample reads those counters to decide whether another sample is wanted. The upflag
 * and lockNum columns link the upload reads: only rows with upflag 0 are offered by
 * getNeedUploadMonitor(nowTime), lockMonitorUpflag sets 10 on every row of an eventId, and
 * unlockMonitorUpflag resets every row holding 10 back to 0. Rows leave through deletes by eventId
 * or by a startTime cutoff.
 */
package com.brirafen.dynetlib.db.dao

import android.content.Context
import android.database.Cursor

import com.brirafen.dynetlib.bean.db.AppMonitorSampleVo
import com.brirafen.dynetlib.bean.db.AppMonitorVo
import com.brirafen.dynetlib.bean.request.MonitorEvent
import com.brirafen.dynetlib.bean.request.MonitorSample
import com.brirafen.dynetlib.db.MySQLiteOpenHelper

/**
 * Each call opens its database from the helper, so the DAO holds no open handle or cursor between
 * calls.
 */
class AppMonitorEventDao(mContext: Context) {
    companion object {
        private const val TABLE_MONITOR_EVENT = "a_app_monitor_event"
        private const val TABLE_MONITOR_SAMPLE = "a_app_monitor_sample"
    }

    /**
     * Nullable and used only through safe calls: if it is null, writes do nothing, list reads
     * return empty lists, the single-row read returns null and checkIsNeedSample returns 1.
     */
    private var helper: MySQLiteOpenHelper? =
        MySQLiteOpenHelper.getInstance(mContext.applicationContext)

    /**
     * 插入监控数据
     */
    fun insert(vo: AppMonitorVo) {
        val db = helper?.writableDatabase
        // Every bound value goes in as a string, so numbers are turned into text first; upflag and
        // lockNum are not set here and take what the table gives them.
        db?.execSQL(
            "insert into $TABLE_MONITOR_EVENT" +
                    "(eventId,name,monitorType,totalNum,errorNum,costTime,maxTime,minTime,startTime,endTime)" +
                    "values(?,?,?,?,?,?,?,?,?,?)",
            arrayOf(
                vo.eventId,
                vo.name,
                vo.monitorType.toString(),
                vo.totalNum.toString(),
                vo.errorNum.toString(),
                vo.costTime.toString(),
                vo.maxTime.toString(),
                vo.minTime.toString(),
                vo.startTime.toString(),
                vo.endTime.toString()
            ),
        )
    }

    /**
     * 更新监控数据
     */
    fun update(vo: AppMonitorVo) {
        val db = helper?.writableDatabase
        // Rows are matched on eventId and name together, so one eventId can hold several rows with
        // different names; monitorType, startTime and endTime stay as inserted.
        db?.execSQL(
            "update $TABLE_MONITOR_EVENT set totalNum=?,errorNum=?,costTime=?,maxTime=?,minTime=? " +
                    "where eventId=? and name=?",
            arrayOf(
                vo.totalNum.toString(),
                vo.errorNum.toString(),
                vo.costTime.toString(),
                vo.maxTime.toString(),
                vo.minTime.toString(),
                vo.eventId,
                vo.name
            )
        )
    }

    /**
     * 根据eventId删除 上报成功的
     */
    fun delete(eventId: String?) {
        val db = helper?.writableDatabase
        db?.execSQL("delete from $TABLE_MONITOR_EVENT where eventId = ?", arrayOf(eventId))
    }

    /**
     * 根据当前时间  删除不需要的
     */
    fun delete(startTime: Long) {
        val db = helper?.writableDatabase
        // A row goes if it started at or before the cutoff, or if its lockNum has reached 5
        // whatever its times are; for example, a row with lockNum 5 and a startTime after the
        // cutoff is still removed.
        db?.execSQL(
            "delete from $TABLE_MONITOR_EVENT where startTime <= ? or lockNum >= 5",
            arrayOf(startTime.toString())
        )
    }

    /**
     * 获取当前有效时间的上传数据
     */
    fun getMonitorVo(nowTime: Long): List<AppMonitorVo> {
        val db = helper?.readableDatabase
        // Both ends are inclusive: a row with startTime 1000 and endTime 2000 is returned for
        // nowTime 1000 and for nowTime 2000, but not for 2001.
        val cursor = db?.rawQuery(
            "select * from $TABLE_MONITOR_EVENT where startTime <= ? and endTime >= ?",
            arrayOf(nowTime.toString(), nowTime.toString())
        )
        val returnList = mutableListOf<AppMonitorVo>()
        // moveToFirst returns false on an empty cursor, so no rows, like a null cursor, gives an
        // empty list.
        if (cursor?.moveToFirst() == true) {
            do {
                returnList.add(parseMonitorVo(cursor))
            } while (cursor.moveToNext())
        }
        cursor?.close()
        return returnList
    }

    /**
     * 获取一条已结束且未锁定的需要上传的数据
     */
    fun getNeedUploadMonitor(nowTime: Long): AppMonitorVo? {
        val db = helper?.readableDatabase
        // Picks a row that is unlocked and whose endTime is at or before nowTime; with no ORDER
        // BY, any one matching row may be the one returned.
        val cursor = db?.rawQuery(
            "select * from $TABLE_MONITOR_EVENT where  upflag=0 and endTime <= ? limit 1",
            arrayOf(nowTime.toString())
        )
        var vo: AppMonitorVo? = null
        if (cursor?.moveToFirst() == true) {
            vo = parseMonitorVo(cursor)
        }
        cursor?.close()
        return vo
    }

    /**
     * Takes every row of the eventId, whatever its upflag or times, so rows locked by
     * lockMonitorUpflag are included.
     */
    fun getNeedUploadMonitor(eventId: String?): List<MonitorEvent> {
        val db = helper?.readableDatabase
        val cursor = db?.rawQuery(
            "select * from $TABLE_MONITOR_EVENT where eventId = ?",
            arrayOf(eventId)
        )
        val returnList = mutableListOf<MonitorEvent>()
        if (cursor?.moveToFirst() == true) {
            do {
                returnList.add(parseWithMonitorEvent(cursor))
            } while (cursor.moveToNext())
        }
        cursor?.close()
        return returnList
    }

    /**
     * 获取需要上传的采样日志
     */
    fun getNeedUploadMonitorSample(eventId: String?): List<MonitorSample> {
        val db = helper?.readableDatabase
        val cursor = db?.rawQuery(
            "select * from $TABLE_MONITOR_SAMPLE where eventId = ?",
            arrayOf(eventId)
        )
        val returnList = mutableListOf<MonitorSample>()
        if (cursor?.moveToFirst() == true) {
            do {
                returnList.add(parseMonitorSampleVo(cursor))
            } while (cursor.moveToNext())
        }
        cursor?.close()
        return returnList
    }

    /**
     * 锁定正在处理的数据
     * 将upflag标志修改，这样就不会被处理
     */
    fun lockMonitorUpflag(eventId: String?, lockNum: Int) {
        val db = helper?.writableDatabase
        // lockNum is overwritten with the caller's value, not incremented; once it is 5 or more,
        // delete(startTime) removes the row on its next run.
        db?.execSQL(
            "update $TABLE_MONITOR_EVENT set upflag = 10,lockNum = ? where eventId = ?",
            arrayOf(lockNum.toString(), eventId)
        )
    }

    /**
     * 解锁正在处理的数据
     */
    fun unlockMonitorUpflag() {
        val db = helper?.writableDatabase
        // Unlocks every locked row in the table at once, not only the rows of one eventId.
        db?.execSQL(
            "update $TABLE_MONITOR_EVENT set upflag = 0 where upflag = ?",
            arrayOf("10")
        )
    }

    /**
     * 添加采样
     */
    fun insertSample(vo: AppMonitorSampleVo) {
        val db = helper?.writableDatabase
        db?.execSQL(
            "insert into $TABLE_MONITOR_SAMPLE" +
                    "(eventId,name,traceId,requestId,dataTag,errorMsg,startTime,endTime,type)" +
                    "values(?,?,?,?,?,?,?,?,?)",
            arrayOf(
                vo.eventId,
                vo.name,
                vo.traceId,
                vo.requestId,
                vo.dataTag,
                vo.errorMsg,
                vo.startTime.toString(),
                vo.endTime.toString(),
                vo.type.toString()
            )
        )
    }

    /**
     * 判断是否需要采样
     * 成功次数未达到sampleNum时返回1，否则返回0
     */
    fun checkIsNeedSample(nowTime: Long, name: String, sampleNum: Int): Int {
        val db = helper?.readableDatabase
        // Only the first row whose window contains nowTime for this name is read; success count is
        // totalNum minus errorNum. With sampleNum 10, totalNum 12 and errorNum 3 give 9, so 1 is
        // returned; totalNum 13 gives 10, so 0. With no matching row the result stays 1.
        val cursor = db?.rawQuery(
            "select totalNum,errorNum from $TABLE_MONITOR_EVENT " +
                    "where name = ? and startTime <= ? and endTime >= ? Limit 1",
            arrayOf(name, nowTime.toString(), nowTime.toString())
        )
        var isNeedSample = 1
        if (cursor?.moveToFirst() == true) {
            if (cursor.getInt(0) - cursor.getInt(1) >= sampleNum) {
                isNeedSample = 0
            }
        }
        cursor?.close()
        return isNeedSample
    }

    /**
     * 根据eventId删除 上报成功的
     */
    fun deleteSample(eventId: String?) {
        val db = helper?.writableDatabase
        db?.execSQL("delete from $TABLE_MONITOR_SAMPLE where eventId = ?", arrayOf(eventId))
    }

    /**
     * 根据当前时间  删除不需要的
     */
    fun deleteSample(startTime: Long) {
        val db = helper?.writableDatabase
        // Unlike delete(startTime), samples are pruned by startTime alone, since this table is not
        // queried for lockNum here.
        db?.execSQL(
            "delete from $TABLE_MONITOR_SAMPLE where startTime <= ?",
            arrayOf(startTime.toString())
        )
    }

    /**
     * Columns are looked up by name, so the column order of select * does not matter; fields the
     * table does not hold are passed as empty strings.
     */
    private fun parseMonitorVo(cursor: Cursor): AppMonitorVo {
        val eventId = cursor.getString(cursor.getColumnIndex("eventId"))
        val name = cursor.getString(cursor.getColumnIndex("name"))
        val totalNum = cursor.getInt(cursor.getColumnIndex("totalNum"))
        val monitorType = cursor.getInt(cursor.getColumnIndex("monitorType"))
        val errorNum = cursor.getInt(cursor.getColumnIndex("errorNum"))
        val costTime = cursor.getLong(cursor.getColumnIndex("costTime"))
        val maxTime = cursor.getLong(cursor.getColumnIndex("maxTime"))
        val minTime = cursor.getLong(cursor.getColumnIndex("minTime"))
        val startTime = cursor.getLong(cursor.getColumnIndex("startTime"))
        val endTime = cursor.getLong(cursor.getColumnIndex("endTime"))
        val upflag = cursor.getInt(cursor.getColumnIndex("upflag"))
        return AppMonitorVo(
            eventId, name, "", "", monitorType,
            totalNum, errorNum, costTime,
            maxTime, minTime,
            startTime, endTime, "", upflag
        )
    }

    private fun parseWithMonitorEvent(cursor: Cursor): MonitorEvent {
        val eventId = cursor.getString(cursor.getColumnIndex("eventId"))
        val name = cursor.getString(cursor.getColumnIndex("name"))
        val totalNum = cursor.getInt(cursor.getColumnIndex("totalNum"))
        val errorNum = cursor.getInt(cursor.getColumnIndex("errorNum"))
        val costTime = cursor.getLong(cursor.getColumnIndex("costTime"))
        val maxTime = cursor.getLong(cursor.getColumnIndex("maxTime"))
        val minTime = cursor.getLong(cursor.getColumnIndex("minTime"))
        val startTime = cursor.getLong(cursor.getColumnIndex("startTime"))
        val endTime = cursor.getLong(cursor.getColumnIndex("endTime"))
        val lockNum = cursor.getInt(cursor.getColumnIndex("lockNum"))
        // The stored eventId is sent as EventId and name as Name. lockNum is included so it goes
        // out with the event.
        return MonitorEvent(
            eventId,
            name,
            startTime,
            endTime,
            totalNum,
            errorNum,
            costTime,
            maxTime,
            minTime,
            lockNum
        )
    }

    /**
     * eventId is not read from the row; callers get only the samples they asked for by eventId,
     * and the third argument is passed as an empty string.
     */
    private fun parseMonitorSampleVo(cursor: Cursor): MonitorSample {
        val name = cursor.getString(cursor.getColumnIndex("name"))
        val traceId = cursor.getString(cursor.getColumnIndex("traceId"))
        val requestId = cursor.getString(cursor.getColumnIndex("requestId"))
        val dataTag = cursor.getString(cursor.getColumnIndex("dataTag"))
        val errorMsg = cursor.getString(cursor.getColumnIndex("errorMsg"))
        val startTime = cursor.getLong(cursor.getColumnIndex("startTime"))
        val endTime = cursor.getLong(cursor.getColumnIndex("endTime"))
        val type = cursor.getInt(cursor.getColumnIndex("type"))
        return MonitorSample(
            requestId,
            name,
            "",
            traceId,
            dataTag,
            errorMsg,
            startTime,
            endTime,
            type
        )
    }
}
