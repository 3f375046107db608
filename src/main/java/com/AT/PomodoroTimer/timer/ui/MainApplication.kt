/*
 * Sets up process-wide state when the app starts: settings, the context holder, dark mode and,
 * below Android N, the locale. It then takes one of three paths by the stored first-launch flag
 * and version code: a first launch saves a default task, a newer built-in version goes to
 * VersionDelegate, and otherwise the last task is reloaded into TimerStateHolder. The remote
 * config refresh and the feature check run last. The default EventBus is built with the generated
 * subscriber index when the class is first loaded.
 */
package com.AT.PomodoroTimer.timer.ui

import android.os.Build
import androidx.multidex.MultiDexApplication
import app.core.DarkModeManager
import app.core.FeatureGate
import app.core.TimerStateHolder
import app.core.VersionDelegate
import app.prefs.AppSettings
import app.util.AppHelper
import app.util.AppLogger
import app.util.ExceptionReporter
import app.util.LanguageUtils
import app.util.ProFeatures
import app.viewmodel.TaskViewModel
import com.AT.PomodoroTimer.timer.R
import com.AT.PomodoroTimer.timer.database.Task
import com.AT.PomodoroTimer.timer.lock.AppContextHolder
import com.AT.PomodoroTimer.timer.eventbus.MainActivityEventBusIndex
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class MainApplication : MultiDexApplication() {
    private val startupChecker = FeatureGate()

    private fun initTracking() {
        // Day mode is forced only when the gate reports the feature as disabled for this context.
        if (!startupChecker.isFeatureEnabled(this)) {
            DarkModeManager.applyDayMode()
        }
    }

    private fun initFirebase() {
        // Only exceptions thrown at once by the call are caught here; the refresh result arrives
        // later through the callback.
        try {
            ProFeatures.refreshRemoteConfig(RemoteConfigRefreshCallback.instance)
        } catch (e: Exception) {
            ExceptionReporter.recordException(
                IllegalStateException("Failed to initialize FirebaseApp, reported by manual", e)
            )
        }
    }

    private fun loadLastTask() {
        // Show a default task until the saved one has been loaded
        TimerStateHolder.currentTask = Task(name = getString(R.string.default_task_name))
        val lastTaskId = AppSettings.lastTaskId
        // An id of 0 or less means no task was saved, so the default task stays current.
        if (lastTaskId > 0) {
            val taskViewModel = TaskViewModel(this)
            taskViewModel.getTask(lastTaskId, LastTaskCallback(lastTaskId))
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Runs before the AppSettings reads further down.
        AppSettings.init(this)
        AppContextHolder.init(this)
        DarkModeManager.applySavedMode()

        // From Android N on this block is skipped, so the locale is applied by hand only on older
        // versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            val locale = LanguageUtils.normalizeLocale(LanguageUtils.currentLocale())
            LanguageUtils.applyLocale(locale)
            LanguageUtils.updateResources(this)
        }

        val versionDelegate = VersionDelegate()
        val currentVersionCode = 45
        // The version code is stored here, so the next start compares 45 with 45 and takes the
        // loadLastTask path.
        if (AppSettings.isFirstLaunch) {
            AppSettings.versionCode = currentVersionCode
            // First launch: store a default task and make it the current one
            MainScope().launch {
                val viewModel = AppHelper.createViewModel(
                    this@MainApplication,
                    TaskViewModel::class.java
                )
                var task = Task(name = getString(R.string.default_task_name))

                // The insert is awaited on the main scope, and the returned id is copied into the
                // task so that lastTaskId points at the stored row.
                val id = viewModel.addTaskAsync(task).await()
                task = task.copy(id = id)
                TimerStateHolder.currentTask = task
                AppSettings.lastTaskId = task.id
            }
        } else {
            val lastVersionCode = AppSettings.versionCode
            // For example, a stored code of 44 runs onUpgrade(this, 44, 45), and in that branch
            // loadLastTask is not called.
            if (currentVersionCode > lastVersionCode) {
                versionDelegate.onUpgrade(this, lastVersionCode, currentVersionCode)
            } else {
                // Sets a default task and starts loading the saved one
                loadLastTask()
            }
        }

        initFirebase()
        initTracking()
    }

    /**
     * A single shared instance that only logs whether the refresh succeeded.
     */
    private class RemoteConfigRefreshCallback private constructor() : Function1<Boolean, Unit> {
        override fun invoke(success: Boolean) {
            if (success) {
                AppLogger.logInfo(TAG, "Succeed to refresh remote config")
            } else {
                AppLogger.logError(TAG, "Failed to refresh remote config")
            }
        }

        companion object {
            val instance: RemoteConfigRefreshCallback =
                RemoteConfigRefreshCallback()
        }
    }

    /**
     * The id is kept only for the error messages. A null result leaves the default task in place
     * and reports it.
     */
    private class LastTaskCallback(private val lastTaskId: Long) : Function1<Task?, Unit> {
        override fun invoke(task: Task?) {
            if (null == task) {
                AppLogger.logError(TAG, "Get task is null from lastTaskId: $lastTaskId")
                ExceptionReporter.recordException(
                    IllegalStateException("Get task is null from lastTaskId: $lastTaskId")
                )
                return
            }
            TimerStateHolder.currentTask = task
        }
    }

    companion object {
        init {
            // Once per process, before anything registers: subscribers are found through the index
            EventBus.builder().addIndex(MainActivityEventBusIndex()).installDefaultEventBus()
        }

        var isInitialized: Boolean = false
        private const val TAG = "MainApplication"
    }
}
