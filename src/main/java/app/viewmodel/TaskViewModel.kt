/*
 * Connects the task screens to the Room database. It exposes the task LiveData and runs inserts,
 * renames, updates and deletes on background dispatchers, returning results as Deferred values or
 * through callbacks. Before an insert or a rename, it looks up the name to make sure it is unique.
 * A delete removes the task's report records before the task itself. Updates also keep
 * TimerStateHolder's current task in step.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import app.core.TimerStateHolder
import app.timer.model.RenameResult
import app.repository.TaskRepository
import app.repository.TaskReportRepository
import app.util.AppLogger
import com.AT.PomodoroTimer.timer.database.BFRoomDatabase
import com.AT.PomodoroTimer.timer.database.Task
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TaskViewModel(application: Application) : AndroidViewModel(application) {
    private val taskRepository: TaskRepository
    val tasks: LiveData<List<Task>>
    /**
     * Wraps the task record DAO and is used only to clear a task's records in deleteTaskAsync.
     */
    private val statRepository: TaskReportRepository =
        TaskReportRepository(
            BFRoomDatabase.getDatabase(application)
                .taskRecordDao()
        )

    init {
        val taskDao = BFRoomDatabase.getDatabase(application).taskDao()
        taskRepository = TaskRepository(taskDao)
        // Fetched once, at construction; observers follow changes through this LiveData.
        tasks = taskRepository.getTasks()
    }

    /**
     * Nothing waits on the returned Job, so the write can finish after updateTask has already
     * returned.
     */
    private fun updateTaskAsync(task: Task): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            taskRepository.updateTask(task)
        }
    }

    fun addTaskAsync(task: Task): Deferred<Long> {
        return viewModelScope.async(Dispatchers.IO) {
            // Matches by exact name through getTaskByName; if no task has that name, the Deferred
            // holds whatever insertTask returns.
            val existTask = taskRepository.getTaskByName(task.name)
            if (existTask != null) {
                return@async -1 // return -1 means task name exist
            } else {
                return@async taskRepository.insertTask(task)
            }
        }
    }

    // delete task in a thread, return Boolean
    fun deleteTaskAsync(task: Task): Deferred<Boolean> {
        return viewModelScope.async(Dispatchers.IO) {
            // Report records are deleted by task.id before the task row, and the Deferred holds
            // deleteTask's Boolean.
            statRepository.deleteTask(task.id)
            taskRepository.deleteTask(task)
        }
    }

    fun getTask(id: Long, onResult: (Task?) -> Unit) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val task = taskRepository.getTaskById(id)
                // onResult is called inside withContext(Dispatchers.IO), so it runs on a
                // background thread and not on the caller's.
                onResult(task)
            }
        }
    }

    fun renameTaskAsync(
        old: Task, newName: String,
        callBack: (Boolean, Task?, RenameResult?)
        -> Unit
    ) {
        viewModelScope.launch {
            // The name check runs on the Default dispatcher, while the callbacks run back in the
            // launching coroutine.
            val existTask = withContext(Dispatchers.Default) {
                taskRepository.getTaskByName(newName)
            }
            if (existTask != null) {// need check db to confirm the name not conflict
                callBack(
                    false, null,
                    RenameResult.NameExist
                )
                return@launch
            }
            // after check, update the old task
            val newTask = old.copy(name = newName)

            val updated = withContext(Dispatchers.Default) {
                taskRepository.updateTask(newTask)
            }
            // False means no row matched old's id, which is reported as RenameResult.Other.
            if (updated)
                callBack(true, newTask, null)
            else {
                callBack(false, null, RenameResult.Other)
                AppLogger.logError(
                    TAG, "Failed to rename task, " +
                            "task: $old, newName: $newName"
                )
            }
        }
    }

    fun updateTask(task: Task, update: (Task) -> Unit) {
        // The change is applied to the object before the async write, so the saved row includes
        // it.
        update(task)
        updateTaskAsync(task)
        // If this is the current task, the holder takes the edited object; otherwise the holder's
        // cache is cleared.
        if (TimerStateHolder.isCurrentTask(task)) {// update the current task object in the timer state holder
            TimerStateHolder.currentTask = task
        } else {// other task object of current task changed, the cache is cleared
            TimerStateHolder.clearCache()
        }
    }

    companion object {
        private const val TAG: String = "TaskViewModel"
    }
}
