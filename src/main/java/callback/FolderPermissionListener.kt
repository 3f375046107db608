/*
 * Callbacks for a folder pick, each tagged with its request code: a root was chosen, the chosen
 * root or folder mismatched the expected storage or path, or the pick was cancelled.
 */
package callback

import android.net.Uri
import document.DocumentNode
import file.StorageType

interface FolderPermissionListener {
    fun onRootSelected(requestCode: Int, root: DocumentNode)

    fun onRootMismatch(
        requestCode: Int,
        rootPath: String,
        uri: Uri,
        selectedStorageType: StorageType,
        expectedStorageType: StorageType,
    )

    fun onFolderMismatch(
        requestCode: Int,
        selectedFolder: DocumentNode,
        selectedStorageType: StorageType,
        expectedBasePath: String,
        expectedStorageType: StorageType,
    )

    fun onCancelled(requestCode: Int)
}
