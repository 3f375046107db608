/*
 * Robolectric tests of the start-up route under the FreshProcess rule. On a first start the splash
 * leads to the tutorial, and leaving the last tutorial page clears the tutorial flag in
 * AppSettings and opens the main screen. Once that flag is off, the splash goes straight to the
 * main screen.
 */
package com.AT.PomodoroTimer.timer.ui.activity

import android.app.Activity
import android.os.Looper
import android.view.View
import app.prefs.AppSettings
import com.AT.PomodoroTimer.timer.FreshProcess
import com.AT.PomodoroTimer.timer.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @get:Rule
    val process = FreshProcess()

    /**
     * nextStartedActivity takes the recorded intent off the shadow's queue, so each call returns
     * the next activity started, or null once none is left.
     */
    private fun startedFrom(activity: Activity) = shadowOf(activity).nextStartedActivity

    private fun startSplash(): Activity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Runs every main-looper task due within 1.5 s of simulated time, so anything the splash
        // posts with a delay up to that long has run before its started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        return splash
    }

    @Test
    fun firstStartGoesThroughTutorialToMainScreen() {
        val intent = startedFrom(startSplash())
        // The same intent then starts the tutorial, so any extras the splash put in it reach the
        // tutorial.
        assertEquals(TutorialGuideActivity::class.java.name, intent.component!!.className)

        val tutorial = Robolectric.buildActivity(TutorialGuideActivity::class.java, intent).setup().get()
        val previous = tutorial.findViewById<View>(R.id.view_pre_container)
        val next = tutorial.findViewById<View>(R.id.view_next_container)
        // Nothing comes before the first page.
        assertEquals(View.GONE, previous.visibility)
        // Six taps move six pages on, after which the previous control must be visible; the
        // seventh tap leaves the tutorial.
        repeat(6) { next.performClick() }
        assertEquals(View.VISIBLE, previous.visibility)
        next.performClick()

        assertFalse(AppSettings.shouldShowTutorialGuide)
        assertEquals(MainActivity::class.java.name, startedFrom(tutorial).component!!.className)
    }

    @Test
    fun laterStartsGoStraightToMainScreen() {
        // Clearing the flag before the splash starts makes it skip the tutorial.
        AppSettings.shouldShowTutorialGuide = false
        assertEquals(MainActivity::class.java.name, startedFrom(startSplash()).component!!.className)
        // A second start while the app is initialised goes on at once.
        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // No looper idling comes between setup and the check here, so the main screen must be
        // started during setup itself.
        assertEquals(MainActivity::class.java.name, startedFrom(again).component!!.className)
    }
}
