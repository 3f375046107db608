/*
 * Room database exposing three DAOs. getDatabase builds it lazily under the "bf_database" name and
 * reuses one instance for the process.
 */
package com.AT.PomodoroTimer.timer.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * The app's database; Room builds BFRoomDatabase_Impl, which holds the schema (version 5).
 */
abstract class BFRoomDatabase : RoomDatabase() {
    abstract fun taskDao(): TaskDao

    abstract fun taskRecordDao(): ReportDao

    abstract fun appLockDao(): AppLockDao

    companion object {
        @Volatile
        private var instance: BFRoomDatabase? = null

        // One instance per process.
        fun getDatabase(context: Context): BFRoomDatabase {
            // The volatile read skips the lock once the instance is set. The second check inside
            // synchronized stops two threads from both building one. The application context keeps
            // the instance from holding an activity.
            return instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(
                    context.applicationContext, BFRoomDatabase::class.java, "bf_database"
                ).build().also { instance = it }
            }
        }
    }
}
