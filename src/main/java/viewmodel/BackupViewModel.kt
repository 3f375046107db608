package viewmodel

import android.content.Context
import android.os.Environment
import com.AT.PomodoroTimer.timer.service.BackupAndRestoreService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File

/** What the backup folder holds: where it is, whether a backup is there, and its info. */
class BackupViewModel(private val context: Context) {
    class BackupInfo(val version: Int, val time: Long)

    /**
     * The folder always sits on the primary shared storage, whatever the volume.
     */
    fun getRootPath(): String =
        File(Environment.getExternalStorageDirectory(), BackupAndRestoreService.FOLDER).absolutePath

    /** The info file of the backup, or null when there is none or it can't be read. */
    suspend fun loadBackupInfo(): BackupInfo? = withContext(Dispatchers.IO) {
        // A missing file, bad JSON or a missing "version" or "time" all end in null.
        try {
            val json = JSONObject(File(getRootPath(), BackupAndRestoreService.INFO_FILE).readText())
            BackupInfo(json.getInt("version"), json.getLong("time"))
        } catch (e: Exception) {
            null
        }
    }

    suspend fun isBackupAvailable(): Boolean = withContext(Dispatchers.IO) {
        // False for a missing file and for a directory of that name.
        File(getRootPath(), BackupAndRestoreService.DATABASE_FILE).isFile
    }
}
