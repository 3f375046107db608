/*
 * Declares task storage: insert, update and delete single tasks, look one up by name or id, and
 * observe all of them as LiveData.
 */
package com.AT.PomodoroTimer.timer.database

import androidx.lifecycle.LiveData

interface TaskDao {
    fun deleteTask(task: Task): Int

    fun insertTask(task: Task): Long

    fun updateTask(task: Task): Int

    fun getAllTasks(): LiveData<List<Task>>

    fun getTaskByName(name: String): Task?

    fun getTaskById(taskId: Long): Task?
}
