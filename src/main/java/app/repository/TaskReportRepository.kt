package app.repository

import com.AT.PomodoroTimer.timer.database.ReportDao
import com.AT.PomodoroTimer.timer.database.Task
import com.AT.PomodoroTimer.timer.database.TaskFocusTime
import com.AT.PomodoroTimer.timer.database.TaskReport

// Task report operations
class TaskReportRepository(private val taskReportDao: ReportDao) {
    fun insertTask(task: Task): Long {
        // The report copies the task's id, name and work time, stamped with the finish time in
        // epoch milliseconds.
        val taskReport = TaskReport(
            taskId = task.id,
            taskName = task.name,
            workTime = task.workTime,
            date = System.currentTimeMillis()
        )
        return taskReportDao.insertReport(taskReport)
    }

    fun deleteTask(id: Long) {
        taskReportDao.deleteReportsByTaskId(id)
    }

    /**
     * The start and end bounds are in the same milliseconds as the report date; the DAO's query
     * decides whether they are inclusive.
     */
    fun getDurationBetween(start: Long, end: Long): Long {
        return taskReportDao.getWorkTimeBetween(start, end)
    }

    fun countTasksBetween(start: Long, end: Long): Long {
        return taskReportDao.countReportsBetween(start, end)
    }

    fun getReportsBetween(start: Long, end: Long): List<TaskFocusTime> {
        return taskReportDao.getTaskTotalsBetween(start, end)
    }

    fun getTotalTime(): Long {
        return taskReportDao.getTotalWorkTime()
    }

    fun getTaskCount(): Long {
        return taskReportDao.countReports()
    }
}
