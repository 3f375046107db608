/*
 * Checks that FeatureGate keeps features off both for a user who is not pro and for a stored pro
 * flag in a build whose signature doesn't match. FreshProcess clears process-wide state around
 * each test.
 */
package app.core

import app.prefs.AppSettings
import com.AT.PomodoroTimer.timer.FreshProcess
import com.AT.PomodoroTimer.timer.ui.MainApplication
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FeatureGateTest {
    @get:Rule
    val process = FreshProcess()
    private val app = RuntimeEnvironment.getApplication() as MainApplication

    @Test
    fun refusesUserWhoIsNotPro() {
        AppSettings.isProUser = false
        assertFalse(FeatureGate().isFeatureEnabled(app))
    }

    @Test
    fun refusesStoredProFlagWhenSignatureDoesNotMatch() {
        // This build is not signed with the key whose hash the gate holds.
        FeatureGate().setFeatureEnabled(true)
        // The flag itself was stored, so the refusal below comes from the gate's own check and not
        // from a failed write.
        assertTrue(AppSettings.isProUser)
        assertFalse(FeatureGate().isFeatureEnabled(app))
    }
}
