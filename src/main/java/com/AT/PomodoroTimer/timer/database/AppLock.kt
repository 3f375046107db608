package com.AT.PomodoroTimer.timer.database

/**
 * A row of app_lock_table: the package of an app locked during work sessions.
 */
data class AppLock(val id: Long = 0, val packageName: String)
