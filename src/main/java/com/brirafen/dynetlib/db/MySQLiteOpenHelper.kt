/*
 * Opens the database file dy_monitor.db at schema version 1 and creates its four tables on first
 * use. getInstance returns one process-wide helper built from the application context, so every
 * caller uses the same helper and none holds an Activity. Event tables carry running totals per
 * window. Sample tables hold single requests or app events, linked to their window by eventId.
 */
package com.brirafen.dynetlib.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The monitor database: http events and samples, app events and samples. upflag and lockNum
 * start at 0 (not locked, never failed), since the DAOs' inserts do not set them.
 */
class MySQLiteOpenHelper private constructor(context: Context) :
    SQLiteOpenHelper(context, "dy_monitor.db", null, 1) {

    companion object {
        @Volatile
        private var instance: MySQLiteOpenHelper? = null

        fun getInstance(context: Context): MySQLiteOpenHelper =
            instance ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // building two helpers. The given context is used only when applicationContext is
                // null.
                instance ?: MySQLiteOpenHelper(context.applicationContext ?: context).also { instance = it }
            }
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "create table if not exists a_monitor_event(id integer primary key autoincrement," +
                    "eventId text,httpUrl text,requestNum integer,errorNum integer,costTime integer," +
                    "maxTime integer,minTime integer,startTime integer,endTime integer," +
                    "upflag integer default 0,lockNum integer default 0)"
        )
        db.execSQL(
            "create table if not exists a_monitor_sample(id integer primary key autoincrement," +
                    "eventId text,httpUrl text,traceId text,requestId text,dataTag text,errorMsg text," +
                    "startTime integer,endTime integer,type integer)"
        )
        db.execSQL(
            "create table if not exists a_app_monitor_event(id integer primary key autoincrement," +
                    "eventId text,name text,monitorType integer,totalNum integer,errorNum integer," +
                    "costTime integer,maxTime integer,minTime integer,startTime integer,endTime integer," +
                    "upflag integer default 0,lockNum integer default 0)"
        )
        db.execSQL(
            "create table if not exists a_app_monitor_sample(id integer primary key autoincrement," +
                    "eventId text,name text,traceId text,requestId text,dataTag text,errorMsg text," +
                    "startTime integer,endTime integer,type integer)"
        )
    }

    /**
     * Empty: with only version 1, nothing migrates. Raising the version without code here leaves
     * the old tables as they are, and onCreate is not run again.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}
