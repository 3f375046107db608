package com.AT.PomodoroTimer.timer.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.content.ContextCompat
import app.core.NotificationHelper
import app.prefs.AppSettings
import app.util.AppHelper
import app.viewmodel.AppLockViewModel
import com.AT.PomodoroTimer.timer.R
import com.AT.PomodoroTimer.timer.lock.AppLockManager
import com.AT.PomodoroTimer.timer.lock.CollectionUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RefreshConfigService : Service() {
    private val appLockManager: AppLockManager by lazy { AppLockManager.getInstance(this) }
    private val appLockViewModel: AppLockViewModel by lazy {
        AppHelper.createViewModel(
            application, AppLockViewModel::class.java
        )
    }
    /** Each service instance gets its own NotificationHelper. */
    private val notificationHelper: NotificationHelper by lazy { NotificationHelper() }

    private fun refreshLockedApps() {
        // A new MainScope is created on each start command and never cancelled; each call of
        // refreshLockedApps runs its own coroutine.
        MainScope().launch {
            withContext(Dispatchers.IO) {
                val lockedAppLocks = appLockViewModel.lockedApps
                // An empty or null list clears the locked packages by passing null, rather than
                // passing an empty list.
                if (!CollectionUtils.isCollectionEmpty(lockedAppLocks)) {
                    val packageNames = ArrayList<String>()
                    for (appLock in lockedAppLocks) {
                        packageNames.add(appLock.packageName)
                    }
                    appLockManager.setWhitelist(packageNames)
                } else {
                    appLockManager.setWhitelist(null)
                }

                // Blocking starts only with a work session (CountDownService starts the engine);
                // turning app lock off stops it at once.
                if (!AppSettings.appLockEnabled) {
                    appLockManager.stop()
                }

                // The work is done, so leave the foreground state and end the service
                stopForeground(true)
                stopSelf()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        notificationHelper.createChannels(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notificationText = getString(R.string.update_config)
        val notification =
            notificationHelper.buildNotificationWithText(this, notificationText)
        // Android requires a service started through startForegroundService to call
        // startForeground soon after starting, or the system stops it; so this runs before any
        // work.
        startForeground(2, notification)

        refreshLockedApps()
        // START_STICKY asks the system to recreate the service after it is killed, which posts the
        // notification and runs the refresh again.
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    companion object {
        /**
         * Starts the service as a foreground service, so onStartCommand must reach
         * startForeground.
         */
        fun start(context: Context) {
            val starter = Intent(context, RefreshConfigService::class.java)
            ContextCompat.startForegroundService(context, starter)
        }
    }
}
