/*
 * Defines the Room database for the system_set and gate_set_up tables and shares a single instance
 * of it. The first read of instance builds the database under a lock, in a folder below the
 * project root path, and later reads reuse it. A version-1 file is upgraded by creating
 * gate_set_up.
 */
package com.solbelix.libstorage.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.solbelix.libbasic.BaseApplication
import com.solbelix.libbasic.Constant
import com.solbelix.libstorage.dao.GateSetUpDao
import com.solbelix.libstorage.dao.SystemSetDao
import com.solbelix.libstorage.entity.GateSetUpEntity
import com.solbelix.libstorage.entity.SystemSetEntity
import java.io.File

@Database(entities = [SystemSetEntity::class, GateSetUpEntity::class],
    version = 2,
    exportSchema = false
)
abstract class RoomDatabaseHelper : RoomDatabase() {
    abstract fun getSystemSetDao(): SystemSetDao
    abstract fun getGateSetUpDao(): GateSetUpDao

    companion object {

        /**
         * Volatile, so a thread that skips the lock still sees the instance another thread
         * finished building.
         */
        @Volatile
        private var INSTANCE: RoomDatabaseHelper? = null

        private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Columns and nullability must match GateSetUpEntity, because Room checks the
                // migrated schema against the entity and throws if they differ; station_id is the
                // only nullable column.
                database.execSQL("CREATE TABLE IF NOT EXISTS `gate_set_up` "
                        + "(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, "
                        + "`name` TEXT NOT NULL, `gate_serial_port` TEXT NOT NULL, `scan_serial_port` TEXT NOT NULL, "
                        + "`is_open_out_side` INTEGER NOT NULL, `station_id` TEXT)")
            }
        }

        val instance: RoomDatabaseHelper
            get() {
                // Checked again inside the lock so that two threads arriving together build only
                // one database.
                if (INSTANCE == null) {
                    synchronized(this) {
                        if (INSTANCE == null) {
                            INSTANCE = buildDatabase(BaseApplication.instance.applicationContext)
                        }
                    }
                }
                return INSTANCE!!
            }

        private fun buildDatabase(context: Context): RoomDatabaseHelper {
            val dbPath = Constant.ProjectRootPath + "/database"
            // SQLite does not create missing parent folders, so the folder is made before the file
            // is opened.
            if (!File(dbPath).exists()) {
                File(dbPath).mkdirs()
            }

            // A full path as the name places the file outside the app's default database folder,
            // and main-thread queries are allowed, so DAO calls need no background thread.
            return Room.databaseBuilder(
                context.applicationContext,
                RoomDatabaseHelper::class.java,
                "$dbPath/dymeal.db"
            )
                .addCallback(object : Callback() {
                    //首次创建成功后回调方法
                    override fun onCreate(db: SupportSQLiteDatabase) {
                    }

                    //打开数据库
                    override fun onOpen(db: SupportSQLiteDatabase) {
                    }
                })
                .addMigrations(MIGRATION_1_2)
                .allowMainThreadQueries().build()
        }
    }
}
