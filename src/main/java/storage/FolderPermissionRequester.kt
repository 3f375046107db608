/*
 * Opens the system folder picker and checks that the picked tree is the backup root folder on the
 * device's own storage. Only when it is does it keep a read and write grant that outlives
 * restarts. The listener hears cancelled, wrong volume, wrong folder or selected, each with the
 * code passed to requestPermission. hasPermission checks the stored grants later without opening
 * the picker.
 */
package storage

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import callback.FolderPermissionListener
import document.DocumentNode
import file.StorageType
import viewmodel.BackupViewModel

/**
 * Asks for lasting access to the backup folder through the system folder picker, and tells its
 * listener whether the picked folder is that folder.
 */
class FolderPermissionRequester(private val activity: ComponentActivity) {
    private var listener: FolderPermissionListener? = null
    private var requestCode = 0
    /**
     * AndroidX requires registering before the activity is started, so the requester must be built
     * in onCreate or earlier.
     */
    private val launcher =
        activity.registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { onPicked(it) }

    fun setListener(listener: FolderPermissionListener) {
        this.listener = listener
    }

    fun requestPermission(requestCode: Int) {
        // One code is kept at a time: a second request made before the first answer replaces it.
        this.requestCode = requestCode
        launcher.launch(null)
    }

    private fun onPicked(uri: Uri?) {
        val listener = listener ?: return
        if (uri == null) return listener.onCancelled(requestCode)
        val documentId = DocumentsContract.getTreeDocumentId(uri)
        val selected = StorageType.of(documentId)
        val folder = DocumentNode(uri, documentId.substringAfter(':'))
        val expectedPath = relativePath(BackupViewModel(activity).getRootPath())
        when {
            // The volume is checked before the path, so a folder on removable storage reports a
            // root mismatch even when its path matches.
            selected != StorageType.INTERNAL ->
                listener.onRootMismatch(requestCode, folder.path, uri, selected, StorageType.INTERNAL)
            folder.path != expectedPath ->
                listener.onFolderMismatch(requestCode, folder, selected, expectedPath, StorageType.INTERNAL)
            else -> {
                activity.contentResolver.takePersistableUriPermission(
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
                listener.onRootSelected(requestCode, folder)
            }
        }
    }

    companion object {
        private fun relativePath(path: String) =
            path.removePrefix(Environment.getExternalStorageDirectory().absolutePath).trim('/')

        /** Whether a lasting write grant covers the folder at [rootPath]. */
        fun hasPermission(context: Context, rootPath: String): Boolean {
            // A grant on primary:Documents covers a wanted Documents/Backup, and primary: alone
            // (an empty path) covers the whole volume. Doc does not cover Documents, because the
            // match needs the slash.
            val wanted = relativePath(rootPath)
            return context.contentResolver.persistedUriPermissions.any {
                val id = DocumentsContract.getTreeDocumentId(it.uri)
                val granted = id.substringAfter(':')
                it.isWritePermission && StorageType.of(id) == StorageType.INTERNAL &&
                    (granted.isEmpty() || wanted == granted || wanted.startsWith("$granted/"))
            }
        }
    }
}
