package app.viewmodel

import android.os.Looper
import app.repository.TaskReportRepository
import app.timer.model.RenameResult
import com.AT.PomodoroTimer.timer.database.BFRoomDatabase
import com.AT.PomodoroTimer.timer.database.Task
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TaskViewModelTest {
    // The database is one per process, but each test has its own app and files: start afresh.
    @Before
    @After
    fun resetDatabase() {
        BFRoomDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    private val app = RuntimeEnvironment.getApplication()
    private val viewModel by lazy { TaskViewModel(app) }
    private val db get() = BFRoomDatabase.getDatabase(app)

    private fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    private fun add(name: String): Task {
        val id = runBlocking { viewModel.addTaskAsync(Task(name = name)).await() }
        return io { db.taskDao().getTaskById(id) }!!
    }

    @Test
    fun taskIsAddedRenamedUpdatedAndDeleted() {
        val task = add("Read")
        assertEquals(-1L, runBlocking { viewModel.addTaskAsync(Task(name = "Read")).await() })

        var renamed: Task? = null
        viewModel.renameTaskAsync(task, "Write") { _, newTask, _ -> renamed = newTask }
        waitFor { renamed != null }
        var refusal: RenameResult? = null
        viewModel.renameTaskAsync(renamed!!, "Write") { _, _, reason -> refusal = reason }
        waitFor { refusal != null }
        assertEquals(RenameResult.NameExist, refusal)

        viewModel.updateTask(renamed!!) { it.workTime = 60_000L }
        waitFor { io { db.taskDao().getTaskById(task.id) }?.workTime == 60_000L }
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

        assertEquals(before + 1, io { reports.getTaskCount() })
        assertTrue(io { reports.getReportsBetween(0, Long.MAX_VALUE) }.none { it.taskName == "Sport" })
    }
}
