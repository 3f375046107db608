package com.AT.PomodoroTimer.timer.ui.activity

import android.os.Looper
import android.view.View
import android.widget.TextView
import app.core.FeatureGate
import com.AT.PomodoroTimer.timer.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpgradeToProActivityTest {

    @Test
    fun withoutStoreShowsBillingUnavailableAndUserStaysNotPro() {
        val activity = Robolectric.buildActivity(UpgradeToProActivity::class.java).setup().get()
        val loading = activity.findViewById<View>(R.id.lav_loading)
        // The connection retries wait on both the main looper and a worker thread.
        repeat(200) {
            if (loading.visibility == View.VISIBLE) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
                Thread.sleep(20)
            }
        }
        assertEquals(View.GONE, loading.visibility)
        val error = activity.findViewById<TextView>(R.id.tv_error_message)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(activity.getString(R.string.gp_billing_unavailable), error.text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.container_pro).visibility)
        assertFalse(FeatureGate().isFeatureEnabled(activity))
    }
}
