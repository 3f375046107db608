/*
 * Robolectric tests of the focus-time report screen under a clock fixed in setUp. One test seeds
 * reports a known number of days back, adds today's through the view model, then checks the
 * overview figures and the per-task totals as the day, week and month ranges are switched and
 * paged. The other test checks the free-try dialog: it appears on the first visit, does not appear
 * exactly three days after the start time it stores, and one millisecond later appears again and
 * closes the screen.
 */
package com.AT.PomodoroTimer.timer.ui.activity

import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.prefs.AppSettings
import app.timer.model.FocusTimeReport
import app.viewmodel.TaskReportViewModel
import com.AT.PomodoroTimer.timer.FreshProcess
import com.AT.PomodoroTimer.timer.R
import com.AT.PomodoroTimer.timer.database.BFRoomDatabase
import com.AT.PomodoroTimer.timer.database.Task
import com.AT.PomodoroTimer.timer.database.TaskReport
import com.AT.PomodoroTimer.timer.eventually
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Calendar
import kotlin.concurrent.thread

// instrumented so that System.currentTimeMillis there follows the test's clock
@Config(instrumentedPackages = ["app.viewmodel", "app.repository", "com.AT.PomodoroTimer.timer.ui"])
@RunWith(RobolectricTestRunner::class)
class TaskReportActivityTest {
    @get:Rule
    val process = FreshProcess()
    private val min = 60_000L
    /**
     * 24 × 60 × 60,000 gives 86,400,000 ms.
     */
    private val day = 24 * 60 * min
    // Wednesday 15 May 2024, 12:00
    private val now = Calendar.getInstance().apply { set(2024, Calendar.MAY, 15, 12, 0, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis

    @Before
    fun setUp() {
        // Every report date and the try start time are measured from this instant.
        SystemClock.setCurrentTimeMillis(now)
    }

    @Test
    fun showsOverviewAndPerTaskTotalsOfEachRange() {
        val app = RuntimeEnvironment.getApplication()
        val dao = BFRoomDatabase.getDatabase(app).taskRecordDao()
        // The inserts run on their own thread and are joined before the screen opens, so all three
        // exist when it first loads.
        thread {
            // Dates 1, 13 and 15 days back from Wednesday 15 May are 14 May (the previous day,
            // this week and this month), 2 May (this month but not this week) and 30 April (only
            // the previous month).
            dao.insertReport(TaskReport(taskId = 2, taskName = "Write", workTime = 60 * min, date = now - day))
            dao.insertReport(TaskReport(taskId = 2, taskName = "Write", workTime = 30 * min, date = now - 13 * day))
            dao.insertReport(TaskReport(taskId = 1, taskName = "Read", workTime = 60 * min, date = now - 15 * day))
        }.join()
        // today's report is stored as a finished work phase stores it
        val read = Task(name = "Read").apply { id = 1; workTime = 30 * min }
        var id = -1L
        // The callback gets the new row id, and waiting for it to be above zero makes sure the
        // insert finished before the screen opens.
        TaskReportViewModel(app).addTaskReport(read) { id = it }
        eventually(true) { id > 0 }

        val activity = Robolectric.buildActivity(TaskReportActivity::class.java).setup().get()
        val viewModel = ViewModelProvider(activity)[TaskReportViewModel::class.java]
        val text = { viewId: Int -> activity.findViewById<TextView>(viewId).text.toString() }
        val click = { viewId: Int -> activity.findViewById<View>(viewId).performClick() }
        val reports = { viewModel.focusTimeReports.value }

        // 3h and 4 match all four reports (60+30+60+30 = 180 min), 1.5h and 2 match this week's
        // two (60+30 min), and 30m and 1 match today's one.
        eventually(listOf("3h", "1.5h", "30m", "4", "2", "1")) {
            listOf(R.id.overview_time_0, R.id.overview_time_1, R.id.overview_time_2,
                R.id.overview_time_3, R.id.overview_time_4, R.id.overview_time_5).map(text)
        }
        // The day range starts on today; paging back shows yesterday's Write, and paging forward
        // returns to today.
        eventually(listOf(FocusTimeReport("Read", 30 * min, 100))) { reports() }
        click(R.id.pre_button)
        eventually(listOf(FocusTimeReport("Write", 60 * min, 100))) { reports() }
        click(R.id.next_button)
        eventually(listOf(FocusTimeReport("Read", 30 * min, 100))) { reports() }
        click(R.id.week_radio_button)
        // Shares are rounded percentages of the range total: 60/90 gives 67 and 30/90 gives 33. In
        // the month, Write's 90 min is 60 from 14 May plus 30 from 2 May, giving 90/120 = 75 and
        // 30/120 = 25.
        eventually(listOf(FocusTimeReport("Write", 60 * min, 67), FocusTimeReport("Read", 30 * min, 33))) { reports() }
        click(R.id.month_radio_button)
        eventually(listOf(FocusTimeReport("Write", 90 * min, 75), FocusTimeReport("Read", 30 * min, 25))) { reports() }
        click(R.id.pre_button)
        // The previous month is April, which holds only the Read report from 15 days back.
        eventually(listOf(FocusTimeReport("Read", 60 * min, 100))) { reports() }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.task_time_pie_chart).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.empty_view).visibility)

        // March has no reports, so the empty view replaces the chart.
        click(R.id.pre_button)
        eventually(emptyList()) { reports() }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.empty_view).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.task_time_pie_chart).visibility)
    }

    @Test
    fun freeTryStartsOnFirstVisitAndBlocksAfterThreeDays() {
        // On the first visit the try dialog appears and cannot be cancelled, and the visit and the
        // current time are stored as the try's start.
        var activity = Robolectric.buildActivity(TaskReportActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val tryDialog = activity.supportFragmentManager.findFragmentByTag("report_free_try") as DialogFragment
        assertFalse(tryDialog.isCancelable)
        assertTrue(AppSettings.reportFreeTryHasShown)
        assertEquals(now, AppSettings.reportFreeTryStartTime)
        // Closing the try dialog while the try runs keeps the screen open.
        tryDialog.requireDialog().findViewById<View>(R.id.iv_close).performClick()
        assertFalse(activity.isFinishing)

        // Exactly three days after the start is still inside the try, so no dialog is shown.
        SystemClock.setCurrentTimeMillis(now + 3 * day)
        activity = Robolectric.buildActivity(TaskReportActivity::class.java).setup().get()
        assertNull(activity.supportFragmentManager.findFragmentByTag("report_free_try"))

        // One millisecond past three days, the finished-try dialog appears and closing it finishes
        // the activity.
        SystemClock.setCurrentTimeMillis(now + 3 * day + 1)
        activity = Robolectric.buildActivity(TaskReportActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val doneDialog = activity.supportFragmentManager.findFragmentByTag("report_free_try") as DialogFragment
        assertFalse(doneDialog.isCancelable)
        doneDialog.requireDialog().findViewById<View>(R.id.iv_close).performClick()
        assertTrue(activity.isFinishing)
    }
}
