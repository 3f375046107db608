package app.repository

import androidx.lifecycle.LiveData
import com.AT.PomodoroTimer.timer.database.Task
import com.AT.PomodoroTimer.timer.database.TaskDao

// Responsible for storing, getting and deleting Tasks
class TaskRepository(private val taskDao: TaskDao) {

    // Observed LiveData will notify the observer when the data has changed
    private val tasks: LiveData<List<Task>> = taskDao.getAllTasks()

    /**
     * The same LiveData instance is returned on every call, so all observers share one query.
     */
    fun getTasks(): LiveData<List<Task>> {
        return tasks
    }

    fun getTaskById(id: Long): Task? {
        return taskDao.getTaskById(id)
    }

    fun getTaskByName(taskName: String): Task? {
        return taskDao.getTaskByName(taskName)
    }

    fun insertTask(task: Task): Long {
        return taskDao.insertTask(task)
    }

    /**
     * True only when the DAO reports at least one row changed.
     */
    fun updateTask(task: Task): Boolean {
        return taskDao.updateTask(task) > 0
    }

    fun deleteTask(task: Task): Boolean {
        return taskDao.deleteTask(task) > 0
    }
}
