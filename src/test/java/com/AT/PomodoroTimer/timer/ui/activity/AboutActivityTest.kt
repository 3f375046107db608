package com.AT.PomodoroTimer.timer.ui.activity

import android.os.Looper
import android.view.View
import com.AT.PomodoroTimer.timer.R
import com.AT.PomodoroTimer.timer.ui.dialog.RateAppDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {
    @Test
    fun rateWithNoStarsAsksAgain() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        about.findViewById<View>(R.id.tv_rate_us).performClick()
        // Lets the opening star sweep finish and clear the bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        val dialog = about.supportFragmentManager.findFragmentByTag("RateStarsDialogFragment") as RateAppDialogFragment

        dialog.dialog!!.findViewById<View>(R.id.btn_primary).performClick()

        assertEquals(about.getString(R.string.toast_rate_stars_not_rated), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.dialog!!.isShowing)
    }
}
