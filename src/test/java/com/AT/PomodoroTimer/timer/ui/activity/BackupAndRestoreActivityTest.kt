/*
 * Robolectric tests for BackupAndRestoreActivity, driven through its BackupAndRestoreView. Taps
 * open dialogs, a folder-tree grant is answered, and the activity starts BackupAndRestoreService,
 * which the test runs itself with runService. The checks cover the message on screen, the files in
 * the backup folder on external storage, and the task table. Before each test the folder is wiped,
 * storage permissions are granted and a fresh activity is built. Database work goes through bg, on
 * a separate thread.
 */
package com.AT.PomodoroTimer.timer.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.provider.DocumentsContract
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.AT.PomodoroTimer.timer.R
import com.AT.PomodoroTimer.timer.database.BFRoomDatabase
import com.AT.PomodoroTimer.timer.database.Task
import com.AT.PomodoroTimer.timer.eventually
import com.AT.PomodoroTimer.timer.service.BackupAndRestoreService
import layout.BackupAndRestoreView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import com.AT.PomodoroTimer.timer.FreshProcess
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class BackupAndRestoreActivityTest {
    @get:Rule
    val process = FreshProcess()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<BackupAndRestoreActivity>
    private lateinit var view: BackupAndRestoreView
    /**
     * A getter, so every access rebuilds the File from the current external storage directory.
     */
    private val folder get() = File(Environment.getExternalStorageDirectory(), BackupAndRestoreService.FOLDER)

    @Before
    fun open() {
        // Wiped first, so no backup from an earlier test can satisfy a restore or an existence
        // check.
        folder.deleteRecursively()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        controller = Robolectric.buildActivity(BackupAndRestoreActivity::class.java).setup()
        // The view comes from the first activity and stays that object even after
        // controller.recreate().
        view = controller.get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as BackupAndRestoreView
    }

    /**
     * Submits the block to a new single-thread executor and blocks on Future.get. A failure in the
     * block is rethrown wrapped in ExecutionException.
     */
    private fun <T> bg(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    /** Runs the service the activity started, as Android would. */
    private fun runService() {
        // Takes a pending service start from the shadow application, builds
        // BackupAndRestoreService with it, and calls onStartCommand with flags 0 and start id 1.
        val intent = shadowOf(app).nextStartedService
        Robolectric.buildService(BackupAndRestoreService::class.java, intent).create().startCommand(0, 1)
    }

    /**
     * Depth-first search from the current activity's decor view. It is true when a visible
     * TextView has exactly this text. A view that is not visible hides its whole subtree, because
     * the search stops there.
     */
    private fun shows(text: String, v: View = controller.get().window.decorView): Boolean =
        v.visibility == View.VISIBLE && ((v is TextView && v.text == text) ||
            (v is ViewGroup && (0 until v.childCount).any { shows(text, v.getChildAt(it)) }))

    /**
     * Raw query through the open helper, sorted by name so the result does not depend on insertion
     * order. List(c.count) moves the cursor once per row.
     */
    private fun taskNames() = bg {
        val db = BFRoomDatabase.getDatabase(app).openHelper.readableDatabase
        db.query("SELECT name FROM task_table ORDER BY name").use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }
    }

    @Test
    fun backupThenRestoreBringsDataBack() {
        val dao = BFRoomDatabase.getDatabase(app).taskDao()
        bg { dao.insertTask(Task(name = "Reading")) }

        view.localBackupTextValue.performClick()
        // Ticking "never show" before confirming means the tip is not part of later flows.
        view.backupTipDialog.neverShowCheckBox.isChecked = true
        view.backupTipDialog.dialogView.positiveButton.performClick()
        // No folder grant yet: the folder dialog asks, and the system picker answers.
        assertEquals(View.VISIBLE, view.requestFolderPermissionDialog.visibility)
        view.requestFolderPermissionDialog.dialogView.positiveButton.performClick()
        val picker = shadowOf(controller.get()).nextStartedActivityForResult
        // A tree URI for the "FocusTimer" folder on primary external storage, returned as if the
        // user had picked it.
        val tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:FocusTimer")
        shadowOf(controller.get()).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(tree))
        runService()
        eventually(true, 100) { shows(app.getString(R.string.succeed_to_backup)) }
        // A backup is expected to leave the database file inside the folder.
        assertTrue(File(folder, BackupAndRestoreService.DATABASE_FILE).isFile)

        bg { dao.insertTask(Task(name = "Writing")) }
        // "Focus" was already in the table before this test inserted anything. "Writing" exists
        // only in the live database, not in the backup.
        assertEquals(listOf("Focus", "Reading", "Writing"), taskNames())

        view.restoreTextValue.performClick()
        // Restore needs no folder dialog this time; the test waits until the activity has asked
        // for the service.
        eventually(true, 100) { shadowOf(app).peekNextStartedService() != null }
        runService()
        eventually(View.VISIBLE, 100) { view.restartTipDialog.visibility }
        // "Writing" is gone, so the live table was replaced by the backed-up copy.
        assertEquals(listOf("Focus", "Reading"), taskNames())
        view.restartTipDialog.dialogView.negativeButton.performClick()
        assertEquals(View.GONE, view.restartTipDialog.visibility)
    }

    @Test
    fun restoreRefusedWithoutBackupOrWithNewerVersion() {
        val tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:FocusTimer")
        // The grant is taken directly, so the folder-permission dialog is skipped.
        app.contentResolver.takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        view.restoreTextValue.performClick()
        // With the folder empty, restore stops at the missing-files message.
        eventually(true, 100) { shows(app.getString(R.string.error_message_backup_files_not_exist)) }

        folder.mkdirs()
        // An empty database file plus an info file with version 6 gets past the existence check,
        // so the version check is reached.
        File(folder, BackupAndRestoreService.DATABASE_FILE).writeText("")
        File(folder, BackupAndRestoreService.INFO_FILE).writeText("""{"version":6,"time":0}""")
        view.restoreTextValue.performClick()
        eventually(true, 100) { shows(app.getString(R.string.error_message_version_too_low)) }
        // Neither refused restore started a service.
        assertEquals(null, shadowOf(app).nextStartedService)
    }

    @Test
    fun storagePermissionDeniedForGoodShowsWhy() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        view.localBackupTextValue.performClick()
        val request = shadowOf(controller.get()).lastRequestedPermission
        // A denial is fed back for the request the tap made.
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        eventually(true) { shows(app.getString(R.string.backup_restore_permission_denied)) }
        // not asked again
        assertSame(request, shadowOf(controller.get()).lastRequestedPermission)
    }

    @Test
    fun resultReachesOnlyTheOpenScreenAfterRecreation() {
        val tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:FocusTimer")
        app.contentResolver.takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        view.localBackupTextValue.performClick()
        view.backupTipDialog.dialogView.positiveButton.performClick()
        // The activity is recreated after the backup was confirmed but before the service runs.
        controller.recreate()
        runService()
        // shows searches the new activity's window, so the success message reaches the screen that
        // is open now.
        eventually(true, 100) { shows(app.getString(R.string.succeed_to_backup)) }
        // the screen that is gone keeps its dialog as it left it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(View.VISIBLE, view.transferDataDialog.visibility)
    }
}
