/*
 * Robolectric test of the upgrade screen with no billing store to reach: once loading ends it must
 * show the billing-unavailable message, keep the pro section hidden, and FeatureGate must still
 * report the feature as off.
 */
package com.AT.PomodoroTimer.timer.ui.activity

import android.view.View
import android.widget.TextView
import app.core.FeatureGate
import com.AT.PomodoroTimer.timer.FreshProcess
import com.AT.PomodoroTimer.timer.R
import com.AT.PomodoroTimer.timer.eventually
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UpgradeToProActivityTest {
    @get:Rule
    val process = FreshProcess()

    @Test
    fun withoutStoreShowsBillingUnavailableAndUserStaysNotPro() {
        val activity = Robolectric.buildActivity(UpgradeToProActivity::class.java).setup().get()
        // The connection retries wait on both the main looper and a worker thread.
        eventually(View.GONE, 500) { activity.findViewById<View>(R.id.lav_loading).visibility }
        val error = activity.findViewById<TextView>(R.id.tv_error_message)
        assertEquals(View.VISIBLE, error.visibility)
        // The message is compared with the string resource rather than literal text.
        assertEquals(activity.getString(R.string.gp_billing_unavailable), error.text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.container_pro).visibility)
        assertFalse(FeatureGate().isFeatureEnabled(activity))
    }
}
