/*
 * Runs TaskViewModel's add, rename, update and delete against a Room database that FreshProcess
 * resets, reading results back through the DAO. Callback-based calls are checked with eventually,
 * deferreds are awaited in runBlocking, and DAO reads go through io so they run off the main
 * thread.
 */
package app.viewmodel

import app.repository.TaskReportRepository
import app.timer.model.RenameResult
import com.AT.PomodoroTimer.timer.FreshProcess
import com.AT.PomodoroTimer.timer.database.BFRoomDatabase
import com.AT.PomodoroTimer.timer.database.Task
import com.AT.PomodoroTimer.timer.eventually
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TaskViewModelTest {
    @get:Rule
    val process = FreshProcess()

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Lazy, like db's getter below, so both are resolved after FreshProcess has reset the database
     * singleton.
     */
    private val viewModel by lazy { TaskViewModel(app) }
    private val db get() = BFRoomDatabase.getDatabase(app)

    private fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    private fun add(name: String): Task {
        val id = runBlocking { viewModel.addTaskAsync(Task(name = name)).await() }
        return io { db.taskDao().getTaskById(id) }!!
    }

    @Test
    fun taskIsAddedRenamedUpdatedAndDeleted() {
        val task = add("Read")
        // Adding a second task with an existing name returns -1 instead of an id.
        assertEquals(-1L, runBlocking { viewModel.addTaskAsync(Task(name = "Read")).await() })

        var renamed: Task? = null
        viewModel.renameTaskAsync(task, "Write") { _, newTask, _ -> renamed = newTask }
        eventually(true) { renamed != null }
        var refusal: RenameResult? = null
        // Renaming a task to the name it already has is also refused, as NameExist.
        viewModel.renameTaskAsync(renamed!!, "Write") { _, _, reason -> refusal = reason }
        eventually(RenameResult.NameExist) { refusal }

        // Only the stored workTime is waited on; the name check that follows shows the earlier
        // rename was kept.
        viewModel.updateTask(renamed!!) { it.workTime = 60_000L }
        eventually(60_000L) { io { db.taskDao().getTaskById(task.id) }?.workTime }
        assertEquals("Write", io { db.taskDao().getTaskById(task.id) }!!.name)

        assertTrue(runBlocking { viewModel.deleteTaskAsync(renamed!!).await() })
        assertNull(io { db.taskDao().getTaskById(task.id) })
    }

    @Test
    fun deletingTaskDeletesItsReports() {
        val task = add("Sport")
        val other = add("Music")
        val reports = TaskReportRepository(db.taskRecordDao())
        val before = io { reports.getTaskCount() }
        io { reports.insertTask(task) }
        io { reports.insertTask(other) }

        runBlocking { viewModel.deleteTaskAsync(task).await() }

        // Two report rows were added and only the deleted task's row went, so the count ends one
        // above where it began.
        assertEquals(before + 1, io { reports.getTaskCount() })
        assertTrue(io { reports.getReportsBetween(0, Long.MAX_VALUE) }.none { it.taskName == "Sport" })
    }
}
