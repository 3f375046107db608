/*
 * Robolectric tests of the task list screen, driven through its dialog fragments: creating,
 * renaming and deleting tasks, the tip dialog, and the warning before starting another task while
 * the timer runs. The helpers idle the main looper, find each dialog by its fragment tag, fill the
 * task-name field when given text and press the positive button. Rows are found by the name they
 * show. setUp waits until the default task is both listed and current, so every test starts from
 * one task named Focus with a stored id.
 */
package com.AT.PomodoroTimer.timer.ui.activity

import android.content.DialogInterface
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.core.TimerStateHolder
import app.prefs.AppSettings
import app.timer.model.TimerState
import com.AT.PomodoroTimer.timer.FreshProcess
import com.AT.PomodoroTimer.timer.R
import com.AT.PomodoroTimer.timer.database.BFRoomDatabase
import com.AT.PomodoroTimer.timer.eventually
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class TaskListActivityTest {
    @get:Rule
    val process = FreshProcess()
    private lateinit var activity: TaskListActivity
    private lateinit var list: RecyclerView

    /**
     * Runs only main-looper tasks due within 20 ms of simulated time; it does not wait for work on
     * other threads.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /**
     * Reads the names of the rows the RecyclerView has laid out as children, in screen order; rows
     * not laid out are not included.
     */
    private fun names() = (0 until list.childCount).map {
        list.getChildAt(it).findViewById<TextView>(R.id.tv_task_name).text.toString()
    }

    private fun dialog(tag: String): AlertDialog {
        idle()
        // Casting null to DialogFragment throws, so a dialog that was never shown fails the test
        // here.
        val fragment = activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment
        return fragment.requireDialog() as AlertDialog
    }

    private fun confirm(tag: String, text: String? = null) {
        val dialog = dialog(tag)
        // With null text the field is left as it is, as for the delete warning, which has no name
        // to fill in.
        text?.let { dialog.findViewById<EditText>(R.id.et_task_name)!!.setText(it) }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /**
     * indexOf gives -1 for a name that is not shown, and getChildAt(-1) gives null, so the next
     * call on the row throws.
     */
    private fun row(name: String) = list.getChildAt(names().indexOf(name))

    /** Long-presses the row and picks item 0 (rename) or 1 (delete). */
    private fun operate(name: String, which: Int) {
        row(name).performLongClick()
        dialog("OperationDialogFragment").listView.performItemClick(null, which, 0)
    }

    private fun create(name: String) {
        activity.findViewById<android.view.View>(R.id.fab_add_task).performClick()
        confirm("CreateNewTaskDialogFragment", name)
    }

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(TaskListActivity::class.java).setup().get()
        list = activity.findViewById(R.id.recycler_view)
        // the first start stores the default task and makes it current
        eventually(listOf("Focus")) { names() }
        eventually(true) { TimerStateHolder.currentTask.id > 0 }
    }

    @Test
    fun tipShowsUntilNeverShow() {
        // The negative button of the tip is the one that sets shouldNeverShowTaskTip, as the next
        // assert checks.
        dialog("TaskTipDialogFragment").getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(AppSettings.shouldNeverShowTaskTip)
        // A new activity started after the flag is set must not show the tip again.
        activity = Robolectric.buildActivity(TaskListActivity::class.java).setup().get()
        idle()
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag("TaskTipDialogFragment"))
    }

    @Test
    fun createRenameAndDeleteTasks() {
        create("Read")
        eventually(listOf("Read", "Focus")) { names() }
        eventually("Task added") { ShadowToast.getTextOfLatestToast() }
        // A second create with the same name is refused with a toast and leaves the list
        // unchanged, with the new task still listed above Focus.
        create("Read")
        eventually("A task with this name already exists") { ShadowToast.getTextOfLatestToast() }
        assertEquals(listOf("Read", "Focus"), names())

        // as on a device, the database answers the rename of the current task after its dialog is gone
        val held = CountDownLatch(1)
        val release = CountDownLatch(1)
        // runInTransaction keeps the database held until release is counted down, and held.await
        // makes sure the transaction has begun before the rename is sent.
        thread { BFRoomDatabase.getDatabase(activity).runInTransaction { held.countDown(); release.await() } }
        held.await()
        operate("Focus", 0)
        confirm("RenameTaskDialogFragment", "Write")
        // The dialog must be gone at once, while the database has not yet answered.
        assertNull(activity.supportFragmentManager.findFragmentByTag("RenameTaskDialogFragment"))
        release.countDown()
        eventually("Task renamed") { ShadowToast.getTextOfLatestToast() }
        // Renaming the current task also renames TimerStateHolder.currentTask.
        assertEquals("Write", TimerStateHolder.currentTask.name)
        eventually(listOf("Read", "Write")) { names() }
        // Renaming to a name another task already has is refused like a duplicate create.
        operate("Write", 0)
        confirm("RenameTaskDialogFragment", "Read")
        eventually("A task with this name already exists") { ShadowToast.getTextOfLatestToast() }
        assertEquals(listOf("Read", "Write"), names())

        // the current task can't be deleted
        operate("Write", 1)
        // Deleting the current task shows this warning in place of the delete confirmation.
        assertNotNull(dialog("CanNotDeleteWarningDialogFragment"))
        operate("Read", 1)
        // For a task that is not current, confirming the warning removes it.
        confirm("DeleteTaskWarningDialogFragment")
        eventually(listOf("Write")) { names() }
    }

    @Test
    fun startingAnotherTaskWhileOneRunsAsksFirst() {
        create("Read")
        eventually(listOf("Read", "Focus")) { names() }
        // With the timer in a work phase, a start tap on another task must ask first.
        TimerStateHolder.status = TimerState.Work
        // a tap that lands while the list is rebound does nothing
        list.adapter!!.notifyDataSetChanged()
        // No idle comes between notifyDataSetChanged and this tap, so the tap lands before the
        // list is laid out again and must open no warning.
        row("Read").findViewById<android.view.View>(R.id.iv_start).performClick()
        idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("TaskRunningWaringDialogFragment"))
        // The idle before it has rebound the list, so the same tap now opens the warning.
        row("Read").findViewById<android.view.View>(R.id.iv_start).performClick()
        // Confirming switches the current task, opens the main screen and finishes the list
        // screen.
        confirm("TaskRunningWaringDialogFragment")
        assertEquals("Read", TimerStateHolder.currentTask.name)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
