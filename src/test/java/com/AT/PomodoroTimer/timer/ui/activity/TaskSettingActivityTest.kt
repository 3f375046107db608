/*
 * Robolectric tests of the task setting screen, opened on the current task: work duration entry
 * and its range check, the white-noise choice with its preview, the refusal of a pro sound, and
 * the long-break switch. Each change is checked both on screen and in the Task row read back from
 * BFRoomDatabase by the current task's id on a worker thread. setUp waits for the default task to
 * become current and passes its stored copy as the task extra.
 */
package com.AT.PomodoroTimer.timer.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import app.core.TimerStateHolder
import com.AT.PomodoroTimer.timer.FreshProcess
import com.AT.PomodoroTimer.timer.R
import com.AT.PomodoroTimer.timer.database.BFRoomDatabase
import com.AT.PomodoroTimer.timer.database.Task
import com.AT.PomodoroTimer.timer.eventually
import com.AT.PomodoroTimer.timer.ui.MainApplication
import com.AT.PomodoroTimer.timer.ui.view.TextSwitch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class TaskSettingActivityTest {
    @get:Rule
    val process = FreshProcess()
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private lateinit var activity: TaskSettingActivity

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    private fun stored(): Task {
        var task: Task? = null
        // The DAO call runs on its own thread and is joined before returning; task!! throws if no
        // row has the current id.
        thread { task = BFRoomDatabase.getDatabase(app).taskDao().getTaskById(TimerStateHolder.currentTask.id) }.join()
        return task!!
    }

    /**
     * Each setting row holds a tv_value view, and this reads its text.
     */
    private fun value(rowId: Int) =
        activity.findViewById<android.view.View>(rowId).findViewById<TextView>(R.id.tv_value).text.toString()

    private fun dialog(tag: String): AlertDialog {
        idle()
        return (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireDialog() as AlertDialog
    }

    private fun setWorkDuration(text: String) {
        activity.findViewById<android.view.View>(R.id.tvt_work_time_duration).performClick()
        val dialog = dialog("SetWorkTimeDurationDialogFragment")
        dialog.findViewById<EditText>(R.id.et_time_duration)!!.setText(text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private var preview: MediaPlayer? = null

    private fun chooseWhiteNoise(position: Int) {
        // Every data source gets a 500 ms duration with no preparation delay, so the shadow player
        // can prepare and play; the create listener keeps the most recently created player in
        // preview.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
        ShadowMediaPlayer.setCreateListener { player, _ -> preview = player }
        activity.findViewById<android.view.View>(R.id.tvt_white_noise).performClick()
        val dialog = dialog("ChooseWhiteNoiseDialogFragment")
        val list = dialog.findViewById<RecyclerView>(R.id.white_noise_recycler_view)!!
        // findViewHolderForAdapterPosition gives null unless that row is laid out, so the position
        // must be on screen in the dialog.
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Tapping a row must start its preview before anything is confirmed.
        assertTrue(preview!!.isPlaying)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Before
    fun setUp() {
        // the first start stores the default task and makes it current
        eventually(true) { TimerStateHolder.currentTask.id > 0 }
        val intent = Intent(app, TaskSettingActivity::class.java).putExtra("task", stored())
        activity = Robolectric.buildActivity(TaskSettingActivity::class.java, intent).setup().get()
    }

    @Test
    fun changedWorkDurationIsSavedAndOutOfRangeRefused() {
        // 181 is one past the top of the 1 to 180 range, and 99999999999 is too large even for an
        // Int; both get the same toast.
        setWorkDuration("181")
        assertEquals("Enter a work duration of 1 to 180 minutes", ShadowToast.getTextOfLatestToast())
        // Resetting makes getTextOfLatestToast give null unless the second entry shows a toast of
        // its own.
        ShadowToast.reset()
        setWorkDuration("99999999999")
        assertEquals("Enter a work duration of 1 to 180 minutes", ShadowToast.getTextOfLatestToast())
        // Neither refused value reached the database: the default 30 min, which is 1,800,000 ms,
        // is still stored.
        assertEquals(30 * 60_000L, stored().workTime)

        setWorkDuration("45")
        // The row shows the minutes with the minute_unit string appended.
        assertEquals("45" + app.getString(R.string.minute_unit), value(R.id.tvt_work_time_duration))
        // 45 minutes is stored as 2,700,000 ms.
        eventually(45 * 60_000L) { stored().workTime }
    }

    @Test
    fun whiteNoiseIsAppliedToTask() {
        // Position 1 is shown as Ticking and stored under the code ticking.
        chooseWhiteNoise(1)
        assertEquals("Ticking", value(R.id.tvt_white_noise))
        // the preview ends with the dialog
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).state)
        eventually("ticking") { stored().whiteNoiseCode }
    }

    @Test
    fun proWhiteNoiseIsRefusedForUserWhoIsNotPro() {
        // Position 5 is a pro sound: its preview still plays, but confirming opens
        // UpgradeToProActivity and the choice stays None, both on screen and in the database.
        chooseWhiteNoise(5)
        assertEquals(UpgradeToProActivity::class.java.name,
            shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("None", value(R.id.tvt_white_noise))
        assertEquals("none", stored().whiteNoiseCode)
    }

    @Test
    fun turningLongBreakOffWithSessionsDoneAsksFirst() {
        val switch = activity.findViewById<TextSwitch>(R.id.ts_long_break)
        // This first tap, made before any session count is set, turns long breaks on without
        // asking.
        switch.performClick()
        eventually(true) { stored().isLongBreakEnable }
        // With sessions done, a tap to turn long breaks off leaves the switch on until the warning
        // is confirmed, which also resets the session count to 0.
        TimerStateHolder.sessionCount = 2
        switch.performClick()
        assertTrue(switch.isSwitchChecked)
        dialog("DisableLongBreakWarningDialogFragment").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(false, switch.isSwitchChecked)
        assertEquals(0, TimerStateHolder.sessionCount)
        eventually(false) { stored().isLongBreakEnable }
    }
}
