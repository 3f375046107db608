package com.AT.PomodoroTimer.timer.ui.activity

import android.os.Looper
import android.view.View
import com.AT.PomodoroTimer.timer.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChristmasDiscountActivityTest {

    @Test
    fun withoutStoreToastsBillingUnavailableAndOffersNothing() {
        val activity = Robolectric.buildActivity(ChristmasDiscountActivity::class.java).setup().get()
        val progress = activity.findViewById<View>(R.id.progress_circular)
        repeat(200) {
            if (progress.visibility == View.VISIBLE) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
                Thread.sleep(20)
            }
        }
        assertEquals(activity.getString(R.string.gp_billing_unavailable), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.price_info_container).visibility)
        assertFalse(activity.findViewById<View>(R.id.btn_upgrade).isEnabled)
    }
}
