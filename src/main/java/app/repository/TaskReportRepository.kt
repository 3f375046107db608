package app.repository

import com.AT.PomodoroTimer.timer.database.ReportDao
import com.AT.PomodoroTimer.timer.database.Task
import com.AT.PomodoroTimer.timer.database.TaskFocusTime
import com.AT.PomodoroTimer.timer.database.TaskReport

// Task report operations
class TaskReportRepository(private val taskReportDao: ReportDao) {
    fun insertTask(task: Task): Long {
        // The report copies the task's name, time and period, stamped with the finish time in
        // epoch milliseconds.
        val taskReport = TaskReport(
            taskName = task.name,
            taskTime = task.time,
            taskPeriod = task.period,
            taskFinished = System.currentTimeMillis()
        )
        return taskReportDao.insert(taskReport)
    }

    fun deleteTask(id: Long) {
        taskReportDao.deleteById(id)
    }

    /**
     * The start and end bounds are in the same milliseconds as taskFinished; the DAO's query
     * decides whether they are inclusive.
     */
    fun getDurationBetween(start: Long, end: Long): Long {
        return taskReportDao.getDurationBetween(start, end)
    }

    fun countTasksBetween(start: Long, end: Long): Long {
        return taskReportDao.countBetween(start, end)
    }

    fun getReportsBetween(start: Long, end: Long): List<TaskFocusTime> {
        return taskReportDao.getReportsBetween(start, end)
    }

    fun getTotalTime(): Long {
        return taskReportDao.getTotalTime()
    }

    fun getTaskCount(): Long {
        return taskReportDao.getCount()
    }
}
