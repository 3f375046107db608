package com.AT.PomodoroTimer.timer.database

/**
 * A row of task_report: one finished work session of a task, dated in epoch milliseconds.
 */
data class TaskReport(
    val id: Long = 0,
    val taskId: Long,
    val taskName: String,
    val workTime: Long,
    val date: Long
)
