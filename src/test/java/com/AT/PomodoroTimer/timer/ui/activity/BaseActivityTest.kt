/*
 * Tests BaseActivity through Screen, a minimal subclass that records its permission callbacks.
 * Choosing the home item finishes the activity. A permissions result is split by its grant codes
 * into the granted and denied callbacks.
 */
package com.AT.PomodoroTimer.timer.ui.activity

import com.AT.PomodoroTimer.timer.FreshProcess
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {
    @get:Rule
    val process = FreshProcess()

    /**
     * Each callback appends its list, so repeated results add up, not replace.
     */
    class Screen : BaseActivity() {
        val granted = mutableListOf<String>()
        val denied = mutableListOf<String>()

        override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
            granted += perms
        }

        override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
            denied += perms
        }
    }

    @Test
    fun upArrowClosesScreen() {
        val screen = Robolectric.buildActivity(Screen::class.java).setup().get()
        screen.setupToolbar().title = "Title"
        screen.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun permissionResultIsSplitIntoGrantedAndDenied() {
        val screen = Robolectric.buildActivity(Screen::class.java).setup().get()
        // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED, so "a" must reach granted and "b"
        // denied, each once.
        screen.onRequestPermissionsResult(7, arrayOf("a", "b"), intArrayOf(0, -1))
        assertEquals(listOf("a"), screen.granted)
        assertEquals(listOf("b"), screen.denied)
    }
}
