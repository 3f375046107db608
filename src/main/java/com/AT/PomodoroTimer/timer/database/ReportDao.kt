/*
 * Declares the report store's operations: add a finished session, drop a task's reports, and sum
 * or count work time, overall or between two bounds.
 */
package com.AT.PomodoroTimer.timer.database

interface ReportDao {
    fun insertReport(taskReport: TaskReport): Long

    fun deleteReportsByTaskId(taskId: Long)

    fun getTotalWorkTime(): Long

    fun getWorkTimeBetween(start: Long, end: Long): Long

    fun getTaskTotalsBetween(start: Long, end: Long): List<TaskFocusTime>

    fun countReportsBetween(start: Long, end: Long): Long

    fun countReports(): Long
}
