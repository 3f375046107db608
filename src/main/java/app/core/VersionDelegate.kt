/*
 * Runs one-time migrations when the app's stored version changes. onUpgrade records both version
 * codes in AppSettings, then applies each step whose threshold is above the old version. An
 * upgrade from version 1, for example, runs both steps.
 */
package app.core

import android.app.Application
import androidx.lifecycle.ViewModelProvider
import app.prefs.AppSettings
import app.viewmodel.TaskViewModel
import com.AT.PomodoroTimer.timer.R
import com.AT.PomodoroTimer.timer.database.Task
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class VersionDelegate {

    fun onUpgrade(application: Application, oldVersion: Int, newVersion: Int) {
        AppSettings.lastVersionCode = oldVersion
        AppSettings.versionCode = newVersion
        // Users upgrading from a version before 3 don't see the tutorial guide.
        if (oldVersion < 3) {
            AppSettings.shouldShowTutorialGuide = false
        }
        if (oldVersion < 7) {
            // Builds a default task from the durations and toggles already held in AppSettings, so
            // the earlier global settings carry over into the first task.
            val task = Task(name = application.getString(R.string.default_task_name),
                    workTime = AppSettings.workTimeDurationMillis,
                    breakTime = AppSettings.breakTimeDurationMillis,
                    isLongBreakEnable = AppSettings.isLongBreakEnabled,
                    workSessionBeforeLongBreak = AppSettings.workSessionsBeforeLongBreak,
                    longBreakTime = AppSettings.longBreakTimeDurationMillis,
                    isSoundEnabled = AppSettings.isSoundEnabled,
                    isKeepScreenOnEnabled = AppSettings.shouldKeepScreenOn,
                    isDisableWifiEnabled = AppSettings.disableWifiDuringWorkSessionEnabled)
            val taskViewModel: TaskViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(application).create(TaskViewModel::class.java)
            // The insert runs in a main-thread coroutine, so onUpgrade returns before the task id
            // is known. currentTask and lastTaskId are set only after addTaskAsync completes, and
            // the copied task carries the generated id.
            MainScope().launch {
                val newTaskId = taskViewModel.addTaskAsync(task).await()
                TimerStateHolder.currentTask = task.copy(id = newTaskId)
                AppSettings.lastTaskId = newTaskId
            }
        }
    }
}
