/*
 * A single Robolectric test in the plain test environment: ChristmasDiscountActivity hides its
 * progress circle, toasts the billing-unavailable message, keeps the price container gone and
 * leaves the upgrade button disabled.
 */
package com.AT.PomodoroTimer.timer.ui.activity

import android.view.View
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChristmasDiscountActivityTest {
    @get:Rule
    val process = FreshProcess()

    @Test
    fun withoutStoreToastsBillingUnavailableAndOffersNothing() {
        val activity = Robolectric.buildActivity(ChristmasDiscountActivity::class.java).setup().get()
        // The progress circle going GONE marks the end of the billing attempt; 500 is the wait
        // given to eventually.
        eventually(View.GONE, 500) { activity.findViewById<View>(R.id.progress_circular).visibility }
        assertEquals(activity.getString(R.string.gp_billing_unavailable), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.price_info_container).visibility)
        assertFalse(activity.findViewById<View>(R.id.btn_upgrade).isEnabled)
    }
}
