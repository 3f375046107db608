/*
 * Runs the screen where the user backs up or restores the app's data and sees the outcome. A tap
 * goes through a storage permission check, a backup tip dialog that can be turned off, and, on
 * Android R and later, a folder access check. Only then is the work handed to
 * BackupAndRestoreService while a transfer dialog is shown. The service answers by local
 * broadcast, and the receiver registered in onCreate turns that answer into a message, or into a
 * restart prompt after a successful restore. Request codes carry each permission answer back to
 * the operation that asked for it, and onDestroy releases the receiver and the scope.
 */
package com.AT.PomodoroTimer.timer.ui.activity

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.snackbar.Snackbar
import layout.BackupAndRestoreView
import callback.FolderPermissionListener
import storage.FolderPermissionRequester
import viewmodel.BackupViewModel
import app.util.AdUtils
import helper.SnackbarHelper
import app.prefs.AppSettings
import permission.PermissionHelper
import document.DocumentNode
import app.util.EventLogger
import util.AppRestarter
import com.AT.PomodoroTimer.R
import com.AT.PomodoroTimer.timer.database.BFRoomDatabase
import com.AT.PomodoroTimer.timer.service.BackupAndRestoreService
import file.StorageType
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

class BackupAndRestoreActivity : BaseActivity() {
    companion object {
        /**
         * The two local codes identify runtime storage permission requests. The two folder codes
         * travel through requestFolderPermissionDialog and FolderPermissionRequester back to
         * onRootSelected. Every code is distinct so each callback can pick the right operation.
         */
        private const val LOCAL_BACKUP_REQUEST_CODE = 1
        private const val LOCAL_RESTORE_REQUEST_CODE = 2
        private const val FOLDER_BACKUP_REQUEST_CODE = 5
        private const val FOLDER_RESTORE_REQUEST_CODE = 6
    }

    /**
     * Launches on the main thread. Both the delayed dialog hiding and the restore checks run here.
     * Cancelled with the screen.
     */
    private val scope = MainScope() + CoroutineName("BackupAndRestoreActivity")

    /**
     * Built on first use, which is in requestPermissionThen on Android R and later or in
     * startRestore, so opening the screen alone never creates it.
     */
    private val viewModel by lazy {
        BackupViewModel(this)
    }

    private lateinit var bindingView: BackupAndRestoreView

    private val folderPermissionRequester = FolderPermissionRequester(this)

    /**
     * Time when the transfer dialog was last shown. With the starting value of -1 a result that
     * arrives before any operation gives a difference far above three seconds, so the dialog is
     * hidden at once.
     */
    private var lastOperationTime = -1L

    /**
     * Kept so onDestroy can unregister the same instance that was registered.
     */
    private var resultReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        bindingView = BackupAndRestoreView(this)

        // The listeners are attached before setContentView, and every other button shares
        // buttonClickListener, which tells them apart by comparing the clicked view.
        bindingView.customTitleBar.backButton.setOnClickListener(::onBackClick)
        bindingView.localBackupTextValue.setOnClickListener(buttonClickListener)
        bindingView.restoreTextValue.setOnClickListener(buttonClickListener)

        bindingView.backupTipDialog.dialogView.positiveButton.setOnClickListener(
            buttonClickListener,
        )
        bindingView.backupTipDialog.dialogView.negativeButton.setOnClickListener(
            buttonClickListener,
        )
        bindingView.restartTipDialog.dialogView.positiveButton.setOnClickListener(
            buttonClickListener,
        )
        bindingView.restartTipDialog.dialogView.negativeButton.setOnClickListener(
            buttonClickListener,
        )
        bindingView.requestFolderPermissionDialog.dialogView.positiveButton.setOnClickListener(
            buttonClickListener,
        )

        setContentView(bindingView)

        // Results come back from BackupAndRestoreService as local broadcasts. This receiver is the
        // only path that hides the transfer dialog; it is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            object : BroadcastReceiver() {
                override fun onReceive(
                    context: Context?,
                    intent: Intent?,
                ) {
                    // A missing "operation" extra reaches the else branch and throws. A missing
                    // "operation_result" reads as false, so it counts as a failure.
                    if (intent == null) return

                    when (val operation = intent.getStringExtra("operation")) {
                        "operation_backup" -> handleOperationResult(
                            "operation_backup",
                            intent.getBooleanExtra("operation_result", false),
                        )
                        "operation_restore" -> handleOperationResult(
                            "operation_restore",
                            intent.getBooleanExtra("operation_result", false),
                        )
                        else -> throw IllegalStateException("Unexpected operation:$operation")
                    }
                }

                private fun handleOperationResult(
                    operation: String,
                    isSuccess: Boolean,
                ) {
                    val now = System.currentTimeMillis()

                    // Keep the transfer dialog on screen for at least three seconds
                    val difference = now - lastOperationTime
                    // Example: the dialog was shown at 10_000 ms and the result arrives at 11_200
                    // ms. The difference is 1_200, so the hide is delayed by 1_800 ms and the
                    // dialog stays up for three seconds in total.
                    if (difference > 3_000) {
                        hideTransferDataDialogAndShowResultMessage(operation, isSuccess)
                    } else {
                        // The delayed hide runs in scope, so cancelling the scope in onDestroy
                        // drops a hide that is still pending.
                        scope.launch {
                            val delay = 3_000 - difference
                            delay(delay)

                            hideTransferDataDialogAndShowResultMessage(operation, isSuccess)
                        }
                    }
                }

                private fun hideTransferDataDialogAndShowResultMessage(
                    operation: String,
                    isSuccess: Boolean,
                ) {
                    // The dialog is hidden before the result is reported, so the snackbar or the
                    // restart dialog never appears behind it.
                    bindingView.transferDataDialog.hide()

                    when (operation) {
                        "operation_backup" -> {
                            if (isSuccess) {
                                SnackbarHelper.makeSuccess(
                                    bindingView,
                                    getString(R.string.succeed_to_backup),
                                    Snackbar.LENGTH_LONG,
                                ).show()
                            } else {
                                SnackbarHelper.make(
                                    bindingView,
                                    getString(R.string.failed_to_backup),
                                    Snackbar.LENGTH_LONG,
                                ).show()
                            }
                        }
                        "operation_restore" -> {
                            if (isSuccess) {
                                // A restore asks for a restart instead of showing a message. The
                                // positive button calls AppRestarter.restart.
                                bindingView.restartTipDialog.show()
                            } else {
                                SnackbarHelper.make(
                                    bindingView,
                                    getString(R.string.failed_to_restore),
                                    Snackbar.LENGTH_LONG,
                                ).show()
                            }
                        }
                        else -> throw IllegalStateException("Unexpected operation:$operation")
                    }
                }
            }.also { resultReceiver = it },
            IntentFilter("action_backup_restore"),
        )

        // handle SAF permission
        folderPermissionRequester.setListener(object : FolderPermissionListener {
            override fun onRootSelected(
                requestCode: Int,
                root: DocumentNode,
            ) {
                // Selecting a root calls startBackup or startRestore again, which goes back
                // through requestPermissionThen. The folder check therefore runs once more before
                // the action starts.
                bindingView.requestFolderPermissionDialog.hide()

                when (requestCode) {
                    FOLDER_BACKUP_REQUEST_CODE -> {
                        startBackup()
                    }
                    FOLDER_RESTORE_REQUEST_CODE -> {
                        startRestore()
                    }
                    else -> throw IllegalStateException("Unexpected requestCode: $requestCode")
                }
            }

            // None of these three callbacks hides requestFolderPermissionDialog, so it stays as it
            // was and the user can tap its positive button again.
            override fun onRootMismatch(
                requestCode: Int,
                rootPath: String,
                uri: Uri,
                selectedStorageType: StorageType,
                expectedStorageType: StorageType,
            ) {
                // do nothing
            }

            override fun onFolderMismatch(
                requestCode: Int,
                selectedFolder: DocumentNode,
                selectedStorageType: StorageType,
                expectedBasePath: String,
                expectedStorageType: StorageType,
            ) {
                // do nothing
            }

            override fun onCancelled(requestCode: Int) {
                // do nothing
            }
        })
    }

    override fun onDestroy() {
        // The receiver is unregistered before the scope is cancelled. After this point no new
        // result can start a delayed hide, and any pending hide is cancelled.
        resultReceiver?.let { LocalBroadcastManager.getInstance(this).unregisterReceiver(it) }
        scope.cancel()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()

        // Ads
        val adUnitId = getString(R.string.banner_backup_and_restore)
        // Runs on every onStart, so the banner is requested again each time the screen becomes
        // visible.
        AdUtils.loadBanner(adUnitId, bindingView.adContainerView)
    }

    /**
     * Created at construction, before onCreate. The branches read bindingView only when a click
     * happens, by which time the lateinit field has been set. A click from any view not listed
     * here throws.
     */
    private val buttonClickListener =
        View.OnClickListener { v ->
            when (v) {
                bindingView.localBackupTextValue -> {
                    EventLogger.logEvent("c_backup")

                    if (PermissionHelper.hasPermission(
                            this,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                        )
                    ) {
                        // The tip is shown only until the user ticks its never-show box. After
                        // that, backup starts straight away.
                        if (!AppSettings.isNeverShowBackupTip()) {
                            bindingView.backupTipDialog.show()
                        } else {
                            startBackup()
                        }
                    } else {
                        PermissionHelper.requestPermission(
                            this,
                            getString(R.string.storage_permission_rationale),
                            LOCAL_BACKUP_REQUEST_CODE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        )
                    }
                }
                bindingView.restoreTextValue -> {
                    // Restore has no tip dialog. It goes straight to startRestore, which checks
                    // that a usable backup exists before anything is shown.
                    EventLogger.logEvent("c_restore")

                    if (PermissionHelper.hasPermission(
                            this,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                        )
                    ) {
                        startRestore()
                    } else {
                        PermissionHelper.requestPermission(
                            this,
                            getString(R.string.storage_permission_rationale),
                            LOCAL_RESTORE_REQUEST_CODE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        )
                    }
                }
                bindingView.backupTipDialog.dialogView.positiveButton -> {
                    // The setting is saved only on the positive button. Dismissing with the
                    // negative button leaves the tip enabled even if the box is ticked.
                    if (bindingView.backupTipDialog.neverShowCheckBox.isChecked) {
                        AppSettings.setNeverShowBackupTip(true)
                    }

                    bindingView.backupTipDialog.hide()

                    startBackup()
                }
                bindingView.backupTipDialog.dialogView.negativeButton -> {
                    bindingView.backupTipDialog.hide()
                }
                bindingView.restartTipDialog.dialogView.positiveButton -> {
                    bindingView.restartTipDialog.hide()

                    AppRestarter.restart(this)
                }
                bindingView.restartTipDialog.dialogView.negativeButton -> {
                    bindingView.restartTipDialog.hide()
                }
                bindingView.requestFolderPermissionDialog.dialogView.positiveButton -> {
                    // The dialog stores the request code it was shown with in
                    // requestFolderPermissionDialog.requestCode, so the answer in onRootSelected
                    // starts the same operation.
                    folderPermissionRequester.requestPermission(bindingView.requestFolderPermissionDialog.requestCode)
                }
                else -> throw IllegalArgumentException("Unexpected view: $v")
            }
        }

    override fun onPermissionsGranted(
        requestCode: Int,
        perms: MutableList<String>,
    ) {
        // Follows the same path as a click when permission is already held. A code that is not
        // handled here is ignored.
        when (requestCode) {
            LOCAL_BACKUP_REQUEST_CODE -> {
                if (!AppSettings.isNeverShowBackupTip()) {
                    bindingView.backupTipDialog.show()
                } else {
                    startBackup()
                }
            }
            LOCAL_RESTORE_REQUEST_CODE -> {
                startRestore()
            }
        }
    }

    override fun onPermissionsDenied(
        requestCode: Int,
        perms: MutableList<String>,
    ) {
        when (requestCode) {
            LOCAL_BACKUP_REQUEST_CODE,
            LOCAL_RESTORE_REQUEST_CODE,
            -> {
                // When a rationale may be shown, the request is made again with the same code.
                // Otherwise, as after a permanent denial, a denial message appears.
                if (!PermissionHelper.shouldShowRationale(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    )
                ) {
                    SnackbarHelper
                        .make(
                            bindingView,
                            getString(R.string.backup_restore_permission_denied),
                            Snackbar.LENGTH_LONG,
                        ).show()
                } else {
                    PermissionHelper.requestPermission(
                        this,
                        getString(R.string.storage_permission_rationale),
                        requestCode,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    )
                }
            }
        }
    }

    private fun onBackClick(v: View) {
        finishAfterTransition()
    }

    private fun requestPermissionThen(
        requestCode: Int,
        action: () -> Unit,
    ) {
        // Folder access through FolderPermissionRequester is checked only from Android R upward.
        // Older versions run the action directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val already =
                FolderPermissionRequester.hasPermission(
                    this,
                    viewModel.getRootPath(),
                )

            if (already) {
                action()
            } else {
                // The action is not queued. It runs only if the user grants folder access and
                // onRootSelected calls startBackup or startRestore again.
                bindingView.requestFolderPermissionDialog.showFor(requestCode)
            }
        } else {
            action()
        }
    }

    private fun startBackup() {
        requestPermissionThen(FOLDER_BACKUP_REQUEST_CODE) {
            // Set just before the transfer dialog appears, so the three-second minimum is measured
            // from the moment it becomes visible.
            lastOperationTime = System.currentTimeMillis()
            bindingView.transferDataDialog.apply {
                descriptionTextView.text = getString(R.string.backup_in_progress)
                show()
            }

            // After this call the screen waits for the broadcast. Nothing else hides the transfer
            // dialog.
            BackupAndRestoreService.startBackup(this)
        }
    }

    private fun startRestore() {
        requestPermissionThen(FOLDER_RESTORE_REQUEST_CODE) {
            scope.launch {
                // Both checks run before either result is examined. The restore stops with one
                // message if there is no backup or if its info could not be read.
                val backupInfo = viewModel.loadBackupInfo()
                val isBackupAvailable = viewModel.isBackupAvailable()
                if (!isBackupAvailable || backupInfo == null) {
                    SnackbarHelper
                        .make(
                            bindingView,
                            getString(R.string.error_message_backup_files_not_exist),
                            Snackbar.LENGTH_LONG,
                        ).show()
                    return@launch
                }

                // The version of the database currently open is compared with the version stored
                // in the backup's info.
                val currentDbVersion =
                    BFRoomDatabase
                        .getDatabase(this@BackupAndRestoreActivity)
                        .openHelper
                        .readableDatabase
                        .version
                // A backup from a newer schema is refused. For example, backup version 5 against
                // database version 4 shows the warning, while equal or lower versions go on to the
                // restore.
                if (backupInfo.version > currentDbVersion) {
                    SnackbarHelper
                        .makeWarning(
                            bindingView,
                            getString(R.string.error_message_version_too_low),
                        ).show()
                    return@launch
                }

                // Restore sets the time and shows the dialog only after both checks pass, so a
                // refused restore never shows the transfer dialog.
                lastOperationTime = System.currentTimeMillis()
                bindingView.transferDataDialog.apply {
                    descriptionTextView.text = getString(R.string.restore_in_progress)
                    show()
                }

                BackupAndRestoreService.startRestore(this@BackupAndRestoreActivity)
            }
        }
    }
}
