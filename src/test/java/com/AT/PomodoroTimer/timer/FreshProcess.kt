package com.AT.PomodoroTimer.timer

import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import com.AT.PomodoroTimer.timer.database.BFRoomDatabase
import org.junit.rules.ExternalResource

/**
 * Robolectric runs every test in one JVM with a new Application each, where Android would start a
 * new process: this clears the process-wide singletons that hold the previous Application.
 */
class FreshProcess : ExternalResource() {
    override fun before() = clear()

    override fun after() = clear()

    private fun clear() {
        val database = BFRoomDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (database.get(null) as BFRoomDatabase?)?.close()
        database.set(null, null)
        AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }
}
