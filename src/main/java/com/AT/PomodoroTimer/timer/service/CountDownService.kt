/*
 * Runs the countdown for the current timer phase as a foreground service, driven by action strings
 * that the companion functions send. onStartCommand moves the integer state between idle, started,
 * paused, resumed and stopped, and on resume it builds a new CountDownTimer from the remaining
 * seconds. Each tick and each command posts a CountDownEvent on EventBus and refreshes the single
 * foreground notification. When a countdown ends, onFinish updates the session and finished
 * counts, stores a task report for work phases, resets the shared TimerStateHolder status and
 * brings MainActivity back. Alongside the timer, the service drives the white-noise player and,
 * during work phases with app lock on, the app lock manager.
 */
package com.AT.PomodoroTimer.timer.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.os.IBinder
import androidx.core.content.ContextCompat
import com.AT.PomodoroTimer.timer.lock.AppContextHolder
import com.AT.PomodoroTimer.timer.lock.AppLockManager
import com.AT.PomodoroTimer.timer.lock.CollectionUtils
import app.core.NotificationHelper
import app.core.TimerStateHolder
import app.core.WhiteNoisePlayer
import app.timer.state.CountDownEvent
import app.timer.model.TimerState
import app.prefs.AppSettings
import app.util.AppHelper
import app.util.AppHelper.startActivitySafely
import app.util.AppLogger
import app.util.ExceptionReporter
import app.viewmodel.AppLockViewModel
import app.viewmodel.NotificationRingtoneViewModel
import app.viewmodel.TaskReportViewModel
import com.AT.PomodoroTimer.timer.R
import com.AT.PomodoroTimer.timer.ui.activity.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class CountDownService : Service() {

    // -1 idle, 1 started, 2 paused, 3 resumed, 4 stopped, 5 finished
    private var state: Int = -1

    private var timer: CountDownTimer? = null
    /**
     * This is only a default; start replaces it with the phase duration before any timer is
     * created.
     */
    private var totalMillis: Long = 1800000
    /**
     * Holds whole seconds left, truncated from each tick's milliseconds, so 1499 ms gives 1;
     * resume rebuilds the timer from this value times 1000.
     */
    private var leftSeconds: Long = -1

    private lateinit var whiteNoisePlayer: WhiteNoisePlayer
    private lateinit var notificationHelper: NotificationHelper

    private val appLockManager by lazy { AppLockManager.getInstance(this) }

    private val appLockViewModel by lazy { AppHelper.createViewModel(application, AppLockViewModel::class.java) }

    private val taskReportViewModel by lazy { AppHelper.createViewModel(application, TaskReportViewModel::class.java) }

    /**
     * Handed to the app lock manager while app lock is enabled. It never reports a lock screen as
     * showing, and for any package it is asked about it posts MainActivity's lock screen to the
     * main thread and answers true.
     */
    private val lockScreenCallback = object : AppLockManager.LockScreenCallback {

        override fun isLockScreenShowing(): Boolean {
            return false
        }

        override fun showLockScreen(fromPackage: String?, toPackage: String?) {
            // No-op
        }

        override fun shouldLock(packageName: String?): Boolean {
            AppContextHolder.postToMainThread {
                AppLogger.logInfo("CountDownService", "Show locking screen")

                MainActivity.showLockScreen(this@CountDownService)
            }

            return true
        }
    }

    private fun createCountDownTimer(totalMillis: Long): CountDownTimer {
        return object : CountDownTimer(totalMillis, 1000) {

            override fun onFinish() {
                AppLogger.logInfo("CountDownService", "Count down finish")

                state = 5

                // Update status
                if (TimerStateHolder.status == TimerState.Work &&
                    TimerStateHolder.currentTask.isLongBreakEnable
                ) {
                    TimerStateHolder.sessionCount = TimerStateHolder.sessionCount + 1
                }

                if (TimerStateHolder.status == TimerState.Work) {
                    AppSettings.finishedCount = AppSettings.finishedCount + 1
                    // The report is added asynchronously; a negative id in the callback means it
                    // was not stored, and this is only logged.
                    taskReportViewModel.addTaskReport(TimerStateHolder.currentTask) { id ->
                        if (id < 0) {
                            AppLogger.logWarning("CountDownService", "Failed to add task report after work finished, task: "
                                    + TimerStateHolder.currentTask + ", time: " + System.currentTimeMillis())
                        } else {
                            AppLogger.logInfo("CountDownService", "Succeed to add task report, task: "
                                    + TimerStateHolder.currentTask + ", time: " + System.currentTimeMillis())
                        }
                    }
                }

                // Posts state 5 before the reset, so listeners still see the status of the phase
                // that finished; the task's sound setting is passed through as showsTimer.
                startForegroundNotification(0, state, TimerStateHolder.currentTask.isSoundEnabled)
                EventBus.getDefault().post(CountDownEvent(state, TimerStateHolder.status, leftSeconds))

                resetState()
                // After the finish event, a second event reports idle (-1), with status Idl and
                // zero seconds left.
                state = -1
                EventBus.getDefault().post(CountDownEvent(state, TimerStateHolder.status, leftSeconds))

                // Whichever phase ended, app lock and white noise are stopped here and the player
                // is released.
                appLockManager.stop()
                whiteNoisePlayer.stop()
                whiteNoisePlayer.release()

                // Back to MainActivity
                val intent = Intent(this@CountDownService, MainActivity::class.java)
                // NEW_TASK is required to start an activity from a service context; a failure goes
                // to the lambda, which logs and reports it instead of letting it be thrown.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                this@CountDownService.startActivitySafely(intent) {
                    AppLogger.logErrorWithThrowable("CountDownService", "Failed to start MainActivity when count down finished", it)
                    ExceptionReporter.recordException(it)
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                leftSeconds = millisUntilFinished / 1000

                AppLogger.logInfo("CountDownService", "mLeftSeconds: $leftSeconds")
                // Each tick posts the remaining seconds for listeners and rewrites the foreground
                // notification.
                EventBus.getDefault().post(CountDownEvent(state, TimerStateHolder.status, leftSeconds))

                startForegroundNotification(leftSeconds, state)
            }
        }
    }

    private fun refreshLockedApps() {
        // The locked apps are read on the IO dispatcher, and their package names become the lock
        // manager's whitelist; an empty list sets the whitelist to null.
        MainScope().launch {
            withContext(Dispatchers.IO) {
                val list = appLockViewModel.lockedApps
                if (!CollectionUtils.isCollectionEmpty(list)) {
                    val packages = ArrayList<String>()

                    for (appLock in list) {
                        packages.add(appLock.packageName)
                    }

                    appLockManager.setWhitelist(packages)
                } else {
                    appLockManager.setWhitelist(null)
                }
            }
        }
    }

    /**
     * Only the shared status and the seconds are reset; the caller sets the state code itself.
     */
    private fun resetState() {
        TimerStateHolder.status = TimerState.Idl
        leftSeconds = 0
    }

    /**
     * Every call reuses notification id 1, so the running notification is replaced instead of a
     * new one being added; only onFinish passes showsTimer.
     */
    private fun startForegroundNotification(leftSeconds: Long, state: Int, showsTimer: Boolean = false) {
        val n = notificationHelper.buildNotification(
            this,
            TimerStateHolder.status,
            state,
            leftSeconds,
            showsTimer
        )
        startForeground(1, n)
    }

    private fun showInitialNotification() {
        // startForegroundService requires the service to call startForeground soon after, so a
        // plain app-name notification is shown before any command is handled.
        startForeground(1, notificationHelper.buildNotificationWithText(this, getString(R.string.app_name)))
    }

    override fun onCreate() {
        super.onCreate()

        notificationHelper = NotificationHelper()

        notificationHelper.createChannels(this)

        whiteNoisePlayer = WhiteNoisePlayer(this)

        showInitialNotification()

        AppHelper.createViewModel(application, NotificationRingtoneViewModel::class.java)

        refreshLockedApps()
    }

    override fun onDestroy() {
        appLockManager.stop()
        super.onDestroy()
    }

    override fun onStart(intent: Intent?, startId: Int) {
        // Repeats the initial notification for the legacy start callback, which
        // super.onStartCommand calls for every command; a started, paused or resumed timer keeps
        // its own notification.
        if (state !in 1..3) showInitialNotification()
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        // The lock callback is registered on every command while app lock is enabled, before the
        // action decides whether the manager starts.
        if (AppSettings.appLockEnabled) {
            appLockManager.setLockCallback(lockScreenCallback)
        }

        fun stopService() {
            stopForeground(true) // true -> remove notification
            stopSelf()
        }

        // A null intent, such as a sticky service gets when the system restarts it, has no action
        // and falls into the unknown-action branch.
        val action = intent?.action

        when (action) {
            "start" -> {
                // A repeated "start" while running (started or resumed) is ignored, so the timer is
                // not restarted.
                if (state != 1 && state != 3) {
                    state = 1


                    // Start
                    // The duration is read before status is set to phase below.
                    totalMillis = TimerStateHolder.getPhaseDuration()
                    leftSeconds = totalMillis / 1000

                    timer = createCountDownTimer(totalMillis)
                    timer?.start()

                    // Update status to be phase
                    TimerStateHolder.status = TimerStateHolder.phase
                    // A long break ends the cycle, so the sessions count from zero again
                    if (TimerStateHolder.status == TimerState.LongBreak) {
                        TimerStateHolder.sessionCount = 0
                    }

                    startForegroundNotification(leftSeconds, state)

                    whiteNoisePlayer.play(whiteNoisePlayer.findWhiteNoiseByCode(
                        TimerStateHolder.currentTask.whiteNoiseCode))

                    // App lock runs only during work phases; starting a break stops any monitoring
                    // left over from an earlier work phase.
                    if (AppSettings.appLockEnabled && TimerStateHolder.status == TimerState.Work) {
                        refreshLockedApps()
                        appLockManager.start()
                    } else {
                        appLockManager.stop()
                    }
                }
            }
            "pause" -> {
                // Any state other than paused can move to paused; the timer is cancelled, but
                // leftSeconds is kept for resume.
                if (state != 2) {
                    state = 2
                    timer?.cancel()

                    startForegroundNotification(leftSeconds, state)

                    appLockManager.pause()

                    whiteNoisePlayer.pause()
                }
            }
            "resume" -> {
                // Only a paused timer can resume. A new CountDownTimer is built from the saved
                // seconds, because starting a cancelled one would begin again from its full
                // duration.
                if (state == 2) {
                    state = 3

                    timer?.cancel()

                    timer = createCountDownTimer(leftSeconds * 1000)
                    timer?.start()

                    startForegroundNotification(leftSeconds, state)

                    if (AppSettings.appLockEnabled && TimerStateHolder.status == TimerState.Work) {
                        refreshLockedApps()
                        appLockManager.resume()
                    } else {
                        appLockManager.stop()
                    }

                    whiteNoisePlayer.start()
                }
            }
            "stop" -> {
                // Stop posts its own event with state 4 before resetting, so listeners see the
                // phase that was cut short; the service stops even when already idle.
                if (state != -1) {
                    state = 4

                    timer?.cancel()

                    // Send broadcast
                    EventBus.getDefault().post(CountDownEvent(state, TimerStateHolder.status, leftSeconds))

                    resetState()

                    appLockManager.stop()

                    whiteNoisePlayer.stop()
                }

                stopService()
            }
            "resume_white_noise" -> {
                // The white-noise toggles only apply while the timer is running, not while it is
                // paused or idle.
                if (state == 1 || state == 3) {
                    whiteNoisePlayer.start()
                }
            }
            "pause_white_noise" -> {
                if (state == 1 || state == 3) {
                    whiteNoisePlayer.pause()
                }
            }
            else -> {
                // An unrecognised or missing action is logged, reported as an exception and ends
                // the service.
                val errorMessage = "Unknown action: $action"
                AppLogger.logWarning("CountDownService", errorMessage)
                ExceptionReporter.recordException(IllegalStateException(errorMessage))

                stopService()
                whiteNoisePlayer.stop()
            }
        }

        // Send broadcast
        EventBus.getDefault().post(CountDownEvent(state, TimerStateHolder.status, leftSeconds))

        // Every command ends by posting the current state, so a stop is announced a second time,
        // with the reset status. START_STICKY asks the system to recreate the service after
        // killing it.
        return Service.START_STICKY
    }

    companion object {
        /**
         * Each timer function first adjusts Wi-Fi when the task has that option, then sends its
         * action through startForegroundService: pause and stop turn Wi-Fi back on, while start
         * and resume turn it off.
         */
        fun pause(context: Context) {
            if (TimerStateHolder.currentTask.isDisableWifiEnabled) {
                AppHelper.enableWifi(context)
            }

            val intent = Intent(context, CountDownService::class.java)
            intent.setAction("pause")

            ContextCompat.startForegroundService(context, intent)
        }

        fun resume(context: Context) {
            if (TimerStateHolder.currentTask.isDisableWifiEnabled) {
                AppHelper.disableWifi(context)
            }

            val intent = Intent(context, CountDownService::class.java)
            intent.setAction("resume")
            ContextCompat.startForegroundService(context, intent)
        }

        fun start(context: Context) {
            if (TimerStateHolder.currentTask.isDisableWifiEnabled) {
                AppHelper.disableWifi(context)
            }

            val intent = Intent(context, CountDownService::class.java)
            intent.setAction("start")
            ContextCompat.startForegroundService(context, intent)
        }

        fun stop(context: Context) {
            if (TimerStateHolder.currentTask.isDisableWifiEnabled) {
                AppHelper.enableWifi(context)
            }

            val intent = Intent(context, CountDownService::class.java)
            intent.setAction("stop")
            ContextCompat.startForegroundService(context, intent)
        }

        fun resumeWhiteNoise(context: Context) {
            val intent = Intent(context, CountDownService::class.java)
            intent.setAction("resume_white_noise")
            ContextCompat.startForegroundService(context, intent)
        }

        fun pauseWhiteNoise(context: Context) {
            val intent = Intent(context, CountDownService::class.java)
            intent.setAction("pause_white_noise")
            ContextCompat.startForegroundService(context, intent)
        }
    }
}
