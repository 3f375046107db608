/*
 * Checks that locking an app adds it to AppLockViewModel's locked list and that unlocking removes
 * it. It waits for each change with eventually, since neither shows at once.
 */
package app.viewmodel

import app.timer.model.App
import com.AT.PomodoroTimer.timer.FreshProcess
import com.AT.PomodoroTimer.timer.eventually
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppLockViewModelTest {
    @get:Rule
    val process = FreshProcess()

    /**
     * Lazy so the view model is built inside the test, after FreshProcess has cleared the previous
     * Application; a plain field initializer would run before the rule.
     */
    private val viewModel by lazy { AppLockViewModel(RuntimeEnvironment.getApplication()) }

    private fun locked() = runBlocking(Dispatchers.IO) { viewModel.lockedApps }.any { it.packageName == "com.example.maps" }

    @Test
    fun appIsLockedAndUnlocked() {
        val app = App("Maps", "com.example.maps")
        viewModel.lockApp(app)
        eventually(true) { locked() }
        viewModel.unlockApp(app)
        eventually(false) { locked() }
    }
}
