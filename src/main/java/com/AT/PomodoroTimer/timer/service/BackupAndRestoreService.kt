/*
 * Runs a backup or a restore of the Room database on a background thread, chosen by the operation
 * extra the service is started with. It then broadcasts the outcome locally and stops itself.
 * Backup checkpoints the write-ahead log so the main file holds all data, copies that file into
 * BackupViewModel's root folder, and writes JSON with the schema version and the time. Restore
 * closes the database, copies the backup over its file and deletes the stale -wal and -shm files.
 */
package com.AT.PomodoroTimer.timer.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.util.AppLogger
import com.AT.PomodoroTimer.timer.database.BFRoomDatabase
import org.json.JSONObject
import viewmodel.BackupViewModel
import java.io.File

/**
 * Copies the database, with its schema version in a small info file, into the backup folder and
 * back, off the main thread; each run ends with the local broadcast [ACTION].
 */
class BackupAndRestoreService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val operation = intent?.getStringExtra(EXTRA_OPERATION)
        // With no operation there is nothing to run, so only this start id is stopped.
        if (operation == null) {
            stopSelf(startId)
            return START_NOT_STICKY
        }
        Thread {
            val succeeded = try {
                // Any operation other than OPERATION_BACKUP runs restore.
                if (operation == OPERATION_BACKUP) backup() else restore()
                true
            } catch (e: Exception) {
                AppLogger.logErrorWithThrowable(TAG, "Failed: $operation", e)
                false
            }
            // The broadcast is sent after success and after failure alike, so listeners always
            // learn that the run ended. EXTRA_RESULT says which outcome it was.
            LocalBroadcastManager.getInstance(this).sendBroadcast(
                Intent(ACTION).putExtra(EXTRA_OPERATION, operation)
                    .putExtra(EXTRA_RESULT, succeeded)
            )
            // stopSelf(startId) stops the service only if no later start has arrived, so a second
            // queued run is not cut short by the first one ending.
            stopSelf(startId)
        }.start()
        return START_NOT_STICKY
    }

    private fun backup() {
        val database = BFRoomDatabase.getDatabase(this)
        val sqlite = database.openHelper.writableDatabase
        sqlite.query("PRAGMA wal_checkpoint(FULL)").use { it.moveToFirst() }
        val folder = File(BackupViewModel(this).getRootPath())
        folder.mkdirs()
        getDatabasePath(database.openHelper.databaseName)
            .copyTo(File(folder, DATABASE_FILE), overwrite = true)
        File(folder, INFO_FILE).writeText(
            JSONObject().put("version", sqlite.version)
                .put("time", System.currentTimeMillis()).toString()
        )
    }

    /** The database is closed and replaced; the app restarts afterwards to open it anew. */
    private fun restore() {
        val database = BFRoomDatabase.getDatabase(this)
        val target = getDatabasePath(database.openHelper.databaseName)
        // The database is closed before its file is overwritten, so no open connection keeps
        // writing into the replaced file.
        database.close()
        File(BackupViewModel(this).getRootPath(), DATABASE_FILE).copyTo(target, overwrite = true)
        // The leftover log and shared-memory files belong to the old database. Left in place, they
        // would be applied to the restored file when it next opens.
        File(target.path + "-wal").delete()
        File(target.path + "-shm").delete()
    }

    companion object {
        private const val TAG = "BackupAndRestoreService"
        const val FOLDER = "FocusTimer"
        const val DATABASE_FILE = "backup.db"
        const val INFO_FILE = "backup_info.json"
        const val ACTION = "action_backup_restore"
        const val EXTRA_OPERATION = "operation"
        const val EXTRA_RESULT = "operation_result"
        const val OPERATION_BACKUP = "operation_backup"
        const val OPERATION_RESTORE = "operation_restore"

        fun startBackup(context: Context) = start(context, OPERATION_BACKUP)

        fun startRestore(context: Context) = start(context, OPERATION_RESTORE)

        /**
         * The explicit intent carries only the operation; onStartCommand reads it back from
         * EXTRA_OPERATION.
         */
        private fun start(context: Context, operation: String) {
            context.startService(
                Intent(context, BackupAndRestoreService::class.java)
                    .putExtra(EXTRA_OPERATION, operation)
            )
        }
    }
}
