package app.viewmodel

import android.os.Looper
import app.timer.model.App
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppLockViewModelTest {
    private val viewModel = AppLockViewModel(RuntimeEnvironment.getApplication())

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
