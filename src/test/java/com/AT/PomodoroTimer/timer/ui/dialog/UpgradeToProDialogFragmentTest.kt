/*
 * Robolectric test of the pro gate on the settings screen. Tapping dark mode as a user who is not
 * pro must open the upgrade dialog instead of the dark-mode chooser. That dialog's button must
 * then open UpgradeToProActivity with upgrade_from set to unlock_dark_theme.
 */
package com.AT.PomodoroTimer.timer.ui.dialog

import android.os.Looper
import android.view.View
import com.AT.PomodoroTimer.timer.FreshProcess
import com.AT.PomodoroTimer.timer.R
import com.AT.PomodoroTimer.timer.ui.activity.SettingActivity
import com.AT.PomodoroTimer.timer.ui.activity.UpgradeToProActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpgradeToProDialogFragmentTest {
    @get:Rule
    val process = FreshProcess()

    @Test
    fun darkModeRefusedForNonProOpensUpgradeDialogWhoseButtonOpensUpgradeScreen() {
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.tvt_dark_mode).performClick()
        // Idling runs the pending fragment transactions, so both tags can be looked up.
        shadowOf(Looper.getMainLooper()).idle()
        // The chooser must not be shown at all, not merely sit behind the upgrade dialog.
        assertNull(activity.supportFragmentManager.findFragmentByTag("ChooseDarkModeDialogFragment"))
        val dialog = activity.supportFragmentManager
            .findFragmentByTag("UpgradeToProDialogFragment") as UpgradeToProDialogFragment
        dialog.dialog!!.findViewById<View>(R.id.btn_upgrade).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(UpgradeToProActivity::class.java.name, started.component!!.className)
        assertEquals("unlock_dark_theme", started.getStringExtra("upgrade_from"))
    }
}
