package app.viewmodel

import android.os.Looper
import app.timer.model.App
import com.AT.PomodoroTimer.timer.database.BFRoomDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppLockViewModelTest {
    // The database is one per process, but each test has its own app and files: start afresh.
    @Before
    @After
    fun resetDatabase() {
        BFRoomDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    private val viewModel by lazy { AppLockViewModel(RuntimeEnvironment.getApplication()) }

    private fun waitForLocked(locked: Boolean) {
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idle()
            val locks = runBlocking(Dispatchers.IO) { viewModel.lockedApps }
            if (locks.any { it.packageName == "com.example.maps" } == locked) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun appIsLockedAndUnlocked() {
        val app = App("Maps", "com.example.maps")
        viewModel.lockApp(app)
        waitForLocked(true)
        viewModel.unlockApp(app)
        waitForLocked(false)
    }
}
