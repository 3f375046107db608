/*
 * Inserts, deletes by package name and lists app lock rows.
 */
package com.AT.PomodoroTimer.timer.database

interface AppLockDao {
    fun insert(appLock: AppLock): Long

    fun deleteByPackageName(packageName: String): Int

    fun getAll(): List<AppLock>
}
