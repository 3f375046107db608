/*
 * Checks that the report repository's totals over a date range leave out reports dated on either
 * end. It uses a Room database that FreshProcess resets.
 */
package app.repository

import com.AT.PomodoroTimer.timer.FreshProcess
import com.AT.PomodoroTimer.timer.database.BFRoomDatabase
import com.AT.PomodoroTimer.timer.database.TaskFocusTime
import com.AT.PomodoroTimer.timer.database.TaskReport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TaskReportRepositoryTest {
    @get:Rule
    val process = FreshProcess()

    @Test
    fun totalsCountOnlyReportsStrictlyInsideTheRange() = runBlocking(Dispatchers.IO) {
        val dao = BFRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).taskRecordDao()
        // The reports at 100 and 200 sit on the range's ends and carry 1000 each, so counting
        // either end would push the total past 1000. Only 150 (A, 10) and 160 (B, 20) lie inside.
        for ((name, time, date) in listOf(Triple("A", 1000L, 100L), Triple("A", 10L, 150L),
                Triple("B", 20L, 160L), Triple("B", 1000L, 200L))) {
            dao.insertReport(TaskReport(taskId = 1, taskName = name, workTime = time, date = date))
        }
        val repository = TaskReportRepository(dao)

        assertEquals(30L, repository.getDurationBetween(100, 200))
        assertEquals(2L, repository.countTasksBetween(100, 200))
        // The per-name list puts B's larger time first.
        assertEquals(listOf(TaskFocusTime("B", 20), TaskFocusTime("A", 10)),
            repository.getReportsBetween(100, 200))
    }
}
