/*
 * Tests AppLockManager against Robolectric's usage stats. One test runs the full path from a
 * started CountDownService to a foreground change that starts the lock screen. The other feeds
 * foreground changes straight into the manager, with a callback that records each lock-screen
 * request. Both need real time as well as looper time.
 */
package com.AT.PomodoroTimer.timer.lock

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Intent
import android.os.Looper
import app.core.TimerStateHolder
import app.monitor.task.TaskInfo
import app.prefs.AppSettings
import com.AT.PomodoroTimer.timer.FreshProcess
import com.AT.PomodoroTimer.timer.database.AppLock
import com.AT.PomodoroTimer.timer.database.BFRoomDatabase
import com.AT.PomodoroTimer.timer.eventually
import com.AT.PomodoroTimer.timer.service.CountDownService
import com.AT.PomodoroTimer.timer.ui.activity.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppLockManagerTest {
    @get:Rule
    val process = FreshProcess()
    private val app = RuntimeEnvironment.getApplication()

    // Brings the app to the foreground and gives the monitor time to see it
    private fun open(packageName: String) {
        // Adds a MOVE_TO_FOREGROUND event stamped now, moves the looper clock a second, sleeps a
        // real second, then runs whatever was posted to the looper meanwhile.
        val usage = app.getSystemService(UsageStatsManager::class.java)
        shadowOf(usage).addEvent(packageName, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun lockedAppInUseDuringWorkSessionStartsLockScreen() {
        // FreshProcess sets the current task's id to -1, so this waits for a task with a positive
        // id before the timer starts.
        eventually(true) { TimerStateHolder.currentTask.id > 0 }
        AppSettings.appLockEnabled = true
        val dao = BFRoomDatabase.getDatabase(app).appLockDao()
        // Locks are stored for a game, for the system package and for this app itself; only the
        // game is expected to bring up the lock screen.
        val locks = listOf("com.example.game", "android", app.packageName)
        runBlocking(Dispatchers.IO) { locks.forEach { dao.insert(AppLock(packageName = it)) } }
        val service = Robolectric.buildService(CountDownService::class.java).create()
        service.get().onStartCommand(Intent("start"), 0, 1)

        open(app.packageName)
        open("android")
        // nextStartedActivity also removes the intent it returns, so null here means neither this
        // app nor the system package started anything.
        assertNull(shadowOf(app).nextStartedActivity)
        open("com.example.game")
        eventually(true) { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        service.destroy()
    }

    @Test
    fun leavingALockedAppTellsTheLockScreenWhichAppWasLeft() {
        val manager = AppLockManager.getInstance(app)
        val shown = mutableListOf<Pair<String?, String?>>()
        manager.stop()
        manager.setLockCallback(object : AppLockManager.LockScreenCallback {
            override fun shouldLock(topPackage: String?) = true
            override fun showLockScreen(fromPackage: String?, toPackage: String?) { shown += fromPackage to toPackage }
            override fun isLockScreenShowing() = false
        })
        manager.setWhitelist(listOf("com.example.game"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        manager.accept(TaskInfo().apply { topPackageName = "com.example.game" })
        manager.accept(TaskInfo().apply { topPackageName = "com.example.notes" })
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one request is expected, naming the game as the app left and notes as the one
        // entered.
        assertEquals(listOf("com.example.game" to "com.example.notes"), shown)
    }
}
