/*
 * Robolectric test of the rating dialog opened from the About screen. Submitting with no stars
 * shows a toast and keeps the dialog open, while five stars starts a view intent and sets
 * shouldRateNeverShow.
 */
package com.AT.PomodoroTimer.timer.ui.dialog

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.RatingBar
import app.prefs.AppSettings
import com.AT.PomodoroTimer.timer.FreshProcess
import com.AT.PomodoroTimer.timer.R
import com.AT.PomodoroTimer.timer.ui.activity.AboutActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RateAppDialogFragmentTest {
    @get:Rule
    val process = FreshProcess()

    @Test
    fun noStarsAsksAgainAndFiveStarsOpenTheStore() {
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.tv_rate_us).performClick()
        val looper = shadowOf(Looper.getMainLooper())
        // Five seconds of simulated time runs whatever the tap posts, so the dialog fragment can
        // be found by its tag.
        looper.idleFor(Duration.ofSeconds(5))
        // dialog!! throws if the fragment has no dialog yet.
        val dialog = (activity.supportFragmentManager.findFragmentByTag("RateStarsDialogFragment") as RateAppDialogFragment).dialog!!
        dialog.findViewById<View>(R.id.btn_primary).performClick()
        assertEquals(activity.getString(R.string.toast_rate_stars_not_rated), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)

        looper.idleFor(Duration.ofSeconds(5))
        // The rating is set in code rather than by touch events on the bar.
        dialog.findViewById<RatingBar>(R.id.ratingBar).rating = 5f
        dialog.findViewById<View>(R.id.btn_primary).performClick()
        // Only the intent's action is checked, not the target it opens.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
        assertTrue(AppSettings.shouldRateNeverShow)
    }
}
