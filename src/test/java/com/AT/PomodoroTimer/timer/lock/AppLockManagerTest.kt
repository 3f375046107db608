package com.AT.PomodoroTimer.timer.lock

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Intent
import android.os.Looper
import app.core.TimerStateHolder
import app.prefs.AppSettings
import app.timer.model.TimerState
import com.AT.PomodoroTimer.timer.database.AppLock
import com.AT.PomodoroTimer.timer.database.BFRoomDatabase
import com.AT.PomodoroTimer.timer.database.Task
import com.AT.PomodoroTimer.timer.service.CountDownService
import com.AT.PomodoroTimer.timer.ui.activity.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppLockManagerTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    // Brings the app to the foreground and gives the monitor time to see it
    private fun open(packageName: String) {
        val usage = app.getSystemService(UsageStatsManager::class.java)
        shadowOf(usage).addEvent(packageName, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun lockedAppInUseDuringWorkSessionStartsLockScreen() {
        TimerStateHolder.currentTask = Task(-2)
        waitFor { TimerStateHolder.currentTask.id != -2L }
        TimerStateHolder.status = TimerState.Idl
        TimerStateHolder.phase = TimerState.Work
        AppSettings.appLockEnabled = true
        val dao = BFRoomDatabase.getDatabase(app).appLockDao()
        val locks = listOf("com.example.game", "android", app.packageName)
        runBlocking(Dispatchers.IO) { locks.forEach { dao.insert(AppLock(packageName = it)) } }
        val service = Robolectric.buildService(CountDownService::class.java).create()
        service.get().onStartCommand(Intent("start"), 0, 1)

        open(app.packageName)
        open("android")
        assertNull(shadowOf(app).nextStartedActivity)
        open("com.example.game")
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        service.destroy()
        runBlocking(Dispatchers.IO) { locks.forEach { dao.deleteByPackageName(it) } }
    }
}
