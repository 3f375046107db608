package com.AT.PomodoroTimer.timer

import android.os.Looper
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import app.core.TimerStateHolder
import app.util.ActivityTracker
import app.timer.model.TimerState
import com.AT.PomodoroTimer.timer.database.BFRoomDatabase
import com.AT.PomodoroTimer.timer.database.Task
import com.AT.PomodoroTimer.timer.ui.MainApplication
import org.junit.Assert.assertEquals
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Robolectric runs every test in one JVM with a new Application each, where Android would start a
 * new process: this clears the process-wide singletons that hold the previous Application.
 */
class FreshProcess : ExternalResource() {
    /**
     * Cleared before and after, so a failed test leaves nothing behind.
     */
    override fun before() = clear()

    override fun after() = clear()

    private fun clear() {
        val database = BFRoomDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
        // Room's close waits on a lock that a background open holds while it waits on close's own
        // lock: the database is opened first, so no open is under way when it closes
        (database.get(null) as BFRoomDatabase?)?.apply { openHelper.writableDatabase }?.close()
        // getDatabase then builds a new one on this test's Application.
        database.set(null, null)
        // The cached factory holds the previous Application.
        AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // Lets MainApplication run its setup again.
        MainApplication.isInitialized = false
        // a theme or language change recreates every tracked screen
        (ActivityTracker::class.java.getDeclaredField("activities").apply { isAccessible = true }.get(null) as MutableSet<*>).clear()
        // Timer back to its starting state. Tests that need a real task wait for an id above 0.
        TimerStateHolder.currentTask = Task(-1)
        TimerStateHolder.clearCache()
        TimerStateHolder.status = TimerState.Idl
        TimerStateHolder.phase = TimerState.Work
        TimerStateHolder.sessionCount = 0
    }
}

/**
 * Runs the main looper (moving its clock on by [stepMillis] a round) and lets background threads
 * work until [actual] gives [expected], for at most 1000 rounds.
 */
fun <T> eventually(expected: T, stepMillis: Long = 0, actual: () -> T) {
    // With the 10 ms sleep, this gives up after at least 10 seconds.
    repeat(1000) {
        if (actual() == expected) return
        // With stepMillis 0, only tasks already due are run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis))
        Thread.sleep(10)
    }
    // Asserts once more, so a failure shows expected and actual.
    assertEquals(expected, actual())
}
