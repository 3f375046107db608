/*
 * Robolectric tests for the settings screens. Picking Blue in the theme dialog saves it and
 * recreates SettingActivity with the blue primary color. Picking the second language row under a
 * French configuration stores and applies English. Picking the first ringtone row stores the
 * default marker for work-done while the break-done values stay. clickRow idles the main looper
 * first, so the RecyclerView has bound rows before one is looked up by adapter position.
 */
package com.AT.PomodoroTimer.timer.ui.activity

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.CheckedTextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.core.ThemeManager
import app.prefs.AppSettings
import com.AT.PomodoroTimer.timer.FreshProcess
import com.AT.PomodoroTimer.timer.R
import com.AT.PomodoroTimer.timer.eventually
import com.AT.PomodoroTimer.timer.ui.view.TextValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    @get:Rule
    val process = FreshProcess()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun clickRow(list: RecyclerView, position: Int): View {
        idle()
        // The !! fails if that position has no bound holder.
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        row.performClick()
        return row
    }

    @Test
    fun themePickedRecreatesOpenScreenInIt() {
        val controller = Robolectric.buildActivity(SettingActivity::class.java).setup()
        val settings = controller.get()
        settings.findViewById<View>(R.id.tvt_theme).performClick()
        idle()
        // The theme dialog is found by its fragment tag, and its AlertDialog holds the list and
        // buttons.
        val dialog = settings.supportFragmentManager.findFragmentByTag("ChooseThemeDialogFragment")!!.let { (it as androidx.fragment.app.DialogFragment).dialog as AlertDialog }
        // Blue's enum ordinal is used as the row position, which relies on rows following
        // AppTheme's order.
        clickRow(dialog.findViewById(R.id.recycler_view)!!, ThemeManager.AppTheme.Blue.ordinal)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling lets the recreation caused by the saved theme run.
        idle()

        assertEquals(ThemeManager.AppTheme.Blue, ThemeManager.getSavedTheme())
        val recreated = controller.get()
        // After recreation the controller holds a new instance.
        assertNotSame(settings, recreated)
        assertEquals(ContextCompat.getColor(recreated, R.color.bluePrimary), ThemeManager.getPrimaryColor(recreated))
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    fun languageChosenIsStoredAndApplied() {
        val chooser = Robolectric.buildActivity(ChooseLanguageActivity::class.java).setup().get()
        // Row 1 is the entry the assertions expect to be English.
        clickRow(chooser.findViewById(R.id.recycler_view), 1)

        assertEquals("en", AppSettings.language)
        // The process default locale changes too, not just the stored value.
        assertEquals("en", Locale.getDefault().language)
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // A settings screen built afterwards gets English in its resources' configuration.
        assertEquals("en", settings.resources.configuration.locales[0].language)
        assertEquals("English", settings.findViewById<TextValue>(R.id.tvt_language).valueText)
    }

    @Test
    fun ringtoneChosenIsStoredForWorkAndBreakKeepsItsOwn() {
        AppSettings.workDoneNotificationRingtoneName = "Bell"
        AppSettings.workDoneNotificationRingtoneUri = "content://media/internal/audio/media/1"
        AppSettings.breakDoneNotificationRingtoneName = "Chime"
        AppSettings.breakDoneNotificationRingtoneUri = "content://media/internal/audio/media/2"
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // Read permission is granted before the click, so the picker activity is started.
        shadowOf(settings.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        settings.findViewById<View>(R.id.tvt_work_done_ringtone).performClick()
        val intent = shadowOf(settings).nextStartedActivity
        // The picker is built from the intent the settings screen started.
        val picker = Robolectric.buildActivity(ChooseNotificationRingtoneActivity::class.java, intent).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.rv_notification_ringtone)
        // The list is read on a background thread.
        eventually(true) { list.adapter!!.itemCount > 0 }

        // Row 0 is the default entry and shows as a CheckedTextView.
        val row = clickRow(list, 0) as CheckedTextView
        idle()

        assertEquals(picker.getString(R.string.str_default), AppSettings.workDoneNotificationRingtoneName)
        // The default is stored as the marker "default_end_ringtone" and not as a content URI.
        assertEquals("default_end_ringtone", AppSettings.workDoneNotificationRingtoneUri)
        // Break-done keeps the values set above.
        assertEquals("Chime", AppSettings.breakDoneNotificationRingtoneName)
        assertEquals("content://media/internal/audio/media/2", AppSettings.breakDoneNotificationRingtoneUri)
        assertTrue(row.isChecked)
    }
}
