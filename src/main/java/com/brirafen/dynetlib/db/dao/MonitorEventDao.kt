/*
 * Stores network monitoring data in two SQLite tables through a shared MySQLiteOpenHelper:
 * a_monitor_event holds aggregate rows for a time window per eventId and url, and a_monitor_sample
 * holds individual samples. Callers insert aggregates, update their counters while the window is
 * open, and query rows whose window contains or has already passed a given time. Upload tracking
 * uses upflag and lockNum: a row with upflag 0 and a closed window is offered for upload,
 * lockMonitorUpflag sets an event to 10 so it is skipped, and unlockMonitorUpflag sets every such
 * row back to 0. The time-based delete overloads purge old rows, and the event-table one also
 * purges rows locked repeatedly. When the helper is null, each write does nothing and each read
 * returns an empty list, null or 1.
 */
package com.brirafen.dynetlib.db.dao

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.brirafen.dynetlib.bean.db.MonitorSampleVo
import com.brirafen.dynetlib.bean.db.MonitorVo
import com.brirafen.dynetlib.bean.request.MonitorEvent
import com.brirafen.dynetlib.bean.request.MonitorSample
import com.brirafen.dynetlib.db.MySQLiteOpenHelper

class MonitorEventDao constructor(mContext: Context) {
    /**
     * Nullable because it is assigned in init; every method reaches the database through safe
     * calls on it, so a null helper turns writes into no-ops.
     */
    private var helper: MySQLiteOpenHelper? = null

    init {
        // Using the application context keeps the shared helper from holding on to the caller's
        // own context.
        helper = MySQLiteOpenHelper.getInstance(mContext.applicationContext)
    }

    /**
     * Numbers are bound as strings to fit the String array passed to execSQL. upflag and lockNum
     * are not set, so a new row takes the table's column defaults for them.
     */
    fun insert(vo: MonitorVo) {
        val db = helper?.writableDatabase
        db?.execSQL(
            "insert into a_monitor_event(eventId,httpUrl,requestNum,errorNum,costTime,maxTime,minTime,startTime,endTime)" +
                    "values(?,?,?,?,?,?,?,?,?)",
            arrayOf(
                vo.eventId,
                vo.httpUrl,
                vo.requestNum.toString(),
                vo.errorNum.toString(),
                vo.costTime.toString(),
                vo.maxTime.toString(),
                vo.minTime.toString(),
                vo.startTime.toString(),
                vo.endTime.toString()
            )
        )
    }

    /**
     * Rows match on eventId and httpUrl together, so one event can hold a row per url. Only the
     * counters and timings change; the window, upflag and lockNum keep their current values.
     */
    fun update(vo: MonitorVo) {
        val db = helper?.writableDatabase
        db?.execSQL(
            "update a_monitor_event set requestNum=?,errorNum=?,costTime=?,maxTime=?,minTime=?" +
                    " where eventId=? and httpUrl=?",
            arrayOf(
                vo.requestNum.toString(),
                vo.errorNum.toString(),
                vo.costTime.toString(),
                vo.maxTime.toString(),
                vo.minTime.toString(),
                vo.eventId,
                vo.httpUrl
            )
        )
    }

    /**
     * Removes the event's rows for every url. A null eventId matches nothing, because SQL equality
     * with NULL is never true.
     */
    fun delete(eventId: String?) {
        val db = helper?.writableDatabase
        db?.execSQL("delete from a_monitor_event where eventId = ?", arrayOf(eventId))
    }

    /**
     * Deletes rows whose window started at or before startTime, and also any row whose lockNum has
     * reached 5, whatever its age. Samples are removed separately by deleteSample(Long).
     */
    fun delete(startTime: Long) {
        val db = helper?.writableDatabase
        db?.execSQL(
            "delete from a_monitor_event where startTime <= ?" +
                    " or lockNum >= 5", arrayOf(startTime.toString())
        )
    }

    /**
     * Both bounds are inclusive: with nowTime 1000, a row spanning 1000..1500 and a row spanning
     * 500..1000 are both returned.
     */
    fun getMonitorVo(nowTime: Long): MutableList<MonitorVo> {
        val db = helper?.readableDatabase
        var cursor: Cursor? = null
        if (helper != null && db != null) {
            cursor = db.rawQuery(
                "select * from a_monitor_event where startTime <= ? and endTime >= ?",
                arrayOf(nowTime.toString(), nowTime.toString())
            )
        }
        val monitors: ArrayList<MonitorVo> = ArrayList()
        if (cursor != null && cursor.moveToFirst()) {
            do {
                monitors.add(parseMonitorVo(cursor))
            } while (cursor.moveToNext())
        }
        cursor?.close()
        return monitors
    }

    /**
     * Returns one row still at upflag 0 whose window ended by nowTime. limit 1 has no order by, so
     * when several rows qualify, which one comes back is unspecified. Returns null when no row
     * qualifies or the helper is missing.
     */
    fun getNeedUploadMonitor(nowTime: Long): MonitorVo? {
        val db = helper?.readableDatabase
        var cursor: Cursor? = null
        if (helper != null && db != null) {
            cursor = db.rawQuery(
                "select * from a_monitor_event where  upflag=0 and endTime <= ? limit 1",
                arrayOf(nowTime.toString())
            )
        }
        var vo: MonitorVo? = null
        if (cursor != null && cursor.moveToFirst()) {
            vo = parseMonitorVo(cursor)
        }
        cursor?.close()
        return vo
    }

    /**
     * Unlike the nowTime overload, this ignores upflag and the window and returns every row of the
     * event, lockNum included.
     */
    fun getNeedUploadMonitor(eventId: String?): MutableList<MonitorEvent> {
        val db = helper?.readableDatabase
        var cursor: Cursor? = null
        if (helper != null && db != null) {
            cursor = db.rawQuery(
                "select * from a_monitor_event where eventId = ?",
                arrayOf(eventId)
            )
        }
        val monitors: ArrayList<MonitorEvent> = ArrayList()
        if (cursor != null && cursor.moveToFirst()) {
            do {
                monitors.add(parseWithMonitorEvent(cursor))
            } while (cursor.moveToNext())
        }
        cursor?.close()
        return monitors
    }

    /**
     * Reads samples regardless of time. The parsed objects do not carry eventId back.
     */
    fun getNeedUploadMonitorSample(eventId: String?): MutableList<MonitorSample> {
        val db = helper?.readableDatabase
        var cursor: Cursor? = null
        if (helper != null && db != null) {
            cursor = db.rawQuery(
                "select * from a_monitor_sample where eventId = ?",
                arrayOf(eventId)
            )
        }
        val monitors: ArrayList<MonitorSample> = ArrayList()
        if (cursor != null && cursor.moveToFirst()) {
            do {
                monitors.add(parseMonitorSampleVo(cursor))
            } while (cursor.moveToNext())
        }
        cursor?.close()
        return monitors
    }

    /**
     * Sets upflag to 10 on all of the event's rows, which hides them from
     * getNeedUploadMonitor(Long). lockNum is stored as given; a value of 5 or more makes the next
     * delete(Long) call remove these rows.
     */
    fun lockMonitorUpflag(eventId: String?, lockNum: Int) {
        val db = helper?.writableDatabase
        db?.execSQL(
            "update a_monitor_event set upflag = 10,lockNum = ? where eventId = ?",
            arrayOf(lockNum.toString(), eventId)
        )
    }

    /**
     * Clears the lock on every event at once, not just one, which makes those rows eligible again
     * for getNeedUploadMonitor(Long). lockNum is left as it was.
     */
    fun unlockMonitorUpflag() {
        val db = helper?.writableDatabase
        db?.execSQL(
            "update a_monitor_event set upflag = 0 where upflag = ?",
            arrayOf("10")
        )
    }

    /**
     * Appends a row with no duplicate check, so inserting the same request twice stores two rows.
     */
    fun insertSample(vo: MonitorSampleVo) {
        val db = helper?.writableDatabase
        db?.execSQL(
            "insert into a_monitor_sample(eventId,httpUrl,traceId,requestId,dataTag,errorMsg,startTime,endTime,type)" +
                    "values(?,?,?,?,?,?,?,?,?)",
            arrayOf(
                vo.eventId,
                vo.httpUrl,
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

    // Returns 1 when the url has fewer than sampleNum successful requests in the current window (or no row yet), else 0.
    fun checkIsNeedSample(nowTime: Long, httpUrl: String, sampleNum: Int): Int {
        val db = helper?.readableDatabase
        var cursor: Cursor? = null
        if (helper != null && db != null) {
            // The code below reads by column index 0 and 1, so the select list must keep
            // requestNum before errorNum. Limit 1 takes any one row if several windows for the url
            // contain nowTime.
            cursor = db.rawQuery(
                "select requestNum,errorNum from a_monitor_event where httpUrl = ? and startTime <= ?" +
                        " and endTime >= ? Limit 1",
                arrayOf(httpUrl, nowTime.toString(), nowTime.toString())
            )
        }
        // Starts at 1, so a url with no open window row, or a missing helper, is sampled. With
        // sampleNum 10: requestNum 12 and errorNum 3 give 9 successes, fewer than 10, so the
        // result is 1; requestNum 15 and errorNum 2 give 13, so the result is 0.
        var isSample = 1
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                isSample =
                    if (cursor.getInt(0)
                            .minus(cursor.getInt(1)) < sampleNum
                    ) 1 else 0
            }
        }
        cursor?.close()
        return isSample
    }

    fun deleteSample(eventId: String?) {
        val db = helper?.writableDatabase
        db?.execSQL("delete from a_monitor_sample where eventId = ?", arrayOf(eventId))
    }

    /**
     * Only age is checked here, unlike delete(Long). Samples of events removed for their lockNum
     * stay until their own startTime falls at or before the cutoff.
     */
    fun deleteSample(startTime: Long) {
        val db = helper?.writableDatabase
        db?.execSQL("delete from a_monitor_sample where startTime <= ?", arrayOf(startTime.toString()))
    }

    /**
     * Columns are looked up by name, so the table's column order does not matter. The three empty
     * strings fill MonitorVo fields that this method does not read from the row.
     */
    private fun parseMonitorVo(cursor: Cursor): MonitorVo {
        val eventId = cursor.getString(cursor.getColumnIndex("eventId"))
        val httpUrl = cursor.getString(cursor.getColumnIndex("httpUrl"))
        val requestNum = cursor.getInt(cursor.getColumnIndex("requestNum"))
        val errorNum = cursor.getInt(cursor.getColumnIndex("errorNum"))
        val costTime = cursor.getLong(cursor.getColumnIndex("costTime"))
        val maxTime = cursor.getLong(cursor.getColumnIndex("maxTime"))
        val minTime = cursor.getLong(cursor.getColumnIndex("minTime"))
        val startTime = cursor.getLong(cursor.getColumnIndex("startTime"))
        val endTime = cursor.getLong(cursor.getColumnIndex("endTime"))
        val upflag = cursor.getInt(cursor.getColumnIndex("upflag"))
        return MonitorVo(
            eventId,
            httpUrl,
            "",
            "",
            requestNum,
            errorNum,
            costTime,
            maxTime,
            minTime,
            startTime,
            endTime,
            "",
            upflag
        )
    }

    private fun parseWithMonitorEvent(cursor: Cursor): MonitorEvent {
        val eventId = cursor.getString(cursor.getColumnIndex("eventId"))
        val httpUrl = cursor.getString(cursor.getColumnIndex("httpUrl"))
        val requestNum = cursor.getInt(cursor.getColumnIndex("requestNum"))
        val errorNum = cursor.getInt(cursor.getColumnIndex("errorNum"))
        val costTime = cursor.getLong(cursor.getColumnIndex("costTime"))
        val maxTime = cursor.getLong(cursor.getColumnIndex("maxTime"))
        val minTime = cursor.getLong(cursor.getColumnIndex("minTime"))
        val startTime = cursor.getLong(cursor.getColumnIndex("startTime"))
        val endTime = cursor.getLong(cursor.getColumnIndex("endTime"))
        val lockNum = cursor.getInt(cursor.getColumnIndex("lockNum"))

        // MonitorEvent takes startTime and endTime before the counters, which is not the order
        // used for MonitorVo. Keep the argument positions in step if either constructor changes.
        return MonitorEvent(
            eventId,
            httpUrl,
            startTime,
            endTime,
            requestNum,
            errorNum,
            costTime,
            maxTime,
            minTime,
            lockNum,
        )
    }

    /**
     * eventId is not read. requestId is passed first, ahead of httpUrl, and the empty string fills
     * the third argument of MonitorSample.
     */
    private fun parseMonitorSampleVo(cursor: Cursor): MonitorSample {
        val httpUrl = cursor.getString(cursor.getColumnIndex("httpUrl"))
        val traceId = cursor.getString(cursor.getColumnIndex("traceId"))
        val requestId = cursor.getString(cursor.getColumnIndex("requestId"))
        val dataTag = cursor.getString(cursor.getColumnIndex("dataTag"))
        val errorMsg = cursor.getString(cursor.getColumnIndex("errorMsg"))
        val startTime = cursor.getLong(cursor.getColumnIndex("startTime"))
        val endTime = cursor.getLong(cursor.getColumnIndex("endTime"))
        val type = cursor.getInt(cursor.getColumnIndex("type"))
        return MonitorSample(
            requestId,
            httpUrl,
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
