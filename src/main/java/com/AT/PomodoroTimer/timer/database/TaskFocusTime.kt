package com.AT.PomodoroTimer.timer.database

/**
 * A task name with the summed work time of its reports, as ReportDaoImpl groups them.
 */
data class TaskFocusTime(val taskName: String, val totalTime: Long)
