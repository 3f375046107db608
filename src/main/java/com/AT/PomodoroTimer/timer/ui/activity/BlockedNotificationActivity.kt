/*
 * Shows a list of blocked notifications and lets the user either open the app behind one or delete
 * it, using two dialogs that are part of the activity's own layout. onCreate connects the
 * adapter's detail and delete callbacks to showDetailDialog and showDeleteDialog. Each of these
 * stores the chosen item in selectedNotification and reveals its dialog, and handleDialogClick
 * later reads that field when a dialog button is pressed. All four dialog buttons share one
 * listener, which tells them apart by comparing the clicked view. The list comes from collecting
 * the view model's blockedNotifications flow while the activity is started.
 */
package com.AT.PomodoroTimer.timer.ui.activity

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.TransitionManager
import com.AT.PomodoroTimer.R
import com.AT.PomodoroTimer.databinding.ActivityBlockedNotificationBinding
import com.AT.PomodoroTimer.exceptions.UnhandledViewException
import com.AT.PomodoroTimer.extensions.BlockedListState
import com.AT.PomodoroTimer.extensions.defaultTransition
import com.AT.PomodoroTimer.extensions.hideDialog
import com.AT.PomodoroTimer.extensions.showDialog
import com.AT.PomodoroTimer.extensions.startActivityOrElse
import com.AT.PomodoroTimer.timer.database.BlockedNotification
import com.AT.PomodoroTimer.timer.ui.adapter.BlockedNotificationAdapter
import com.AT.PomodoroTimer.timer.ui.activity.BaseActivity
import com.AT.PomodoroTimer.timer.viewmodel.BlockedNotificationViewModel
import com.AT.PomodoroTimer.utils.showToast
import kotlinx.coroutines.launch

class BlockedNotificationActivity : BaseActivity() {
    private lateinit var bindingView: ActivityBlockedNotificationBinding
    private lateinit var viewModel: BlockedNotificationViewModel
    /**
     * Set by both show*Dialog methods before their dialog appears, then read by handleDialogClick.
     * It is never cleared, so it always holds the last item chosen.
     */
    private var selectedNotification: BlockedNotification? = null
    /**
     * One listener is shared by the positive and negative buttons of both dialogs, and
     * handleDialogClick routes each click by view identity.
     */
    private val clickListener = View.OnClickListener { handleDialogClick(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindingView = ActivityBlockedNotificationBinding(this)
        setContentView(bindingView)

        val adapter = BlockedNotificationAdapter()
        adapter.setOnDetailClick { position, item -> showDetailDialog(position, item) }
        adapter.setOnDeleteClick { position, item -> showDeleteDialog(position, item) }

        bindingView.detailDialog.dialogView.apply {
            positiveButton.setOnClickListener(clickListener)
            negativeButton.setOnClickListener(clickListener)
        }

        bindingView.deleteNotificationDialog.dialogView.apply {
            positiveButton.setOnClickListener(clickListener)
            negativeButton.setOnClickListener(clickListener)
        }

        bindingView.recyclerView.apply {
            layoutManager = LinearLayoutManager(this@BlockedNotificationActivity)
            this.adapter = adapter
        }

        viewModel =
            ViewModelProvider(
                this,
                ViewModelProvider.AndroidViewModelFactory.getInstance(application)
            )[BlockedNotificationViewModel::class.java]

        // Collection runs only while the activity is at least STARTED and restarts each time it
        // returns to that state. States other than Success are ignored, so the list and empty
        // state stay as they last were.
        viewModel.viewModelScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.blockedNotifications.collect {
                    if (it is BlockedListState.Success) {
                        if (it.items.isEmpty()) {
                            bindingView.showEmptyState()
                        } else {
                            bindingView.hideEmptyState()
                        }
                        adapter.submitList(it.items)
                    }
                }
            }
        }
    }

    /**
     * Any view other than the four dialog buttons throws UnhandledViewException, so a new button
     * given clickListener needs its own branch here.
     */
    private fun handleDialogClick(v: View) {
        when (v) {
            // Opens the selected package's launch intent. If the package has no launch intent, or
            // starting the activity fails, a toast is shown instead. The dialog is hidden in every
            // case, even when nothing is selected.
            bindingView.detailDialog.dialogView.positiveButton -> {
                selectedNotification?.packageName?.let { packageName ->
                    packageManager.getLaunchIntentForPackage(packageName)?.let { launchIntent ->
                        startActivityOrElse(launchIntent) {
                            showLaunchError()
                        }
                    } ?: run {
                        showLaunchError()
                    }
                }
                // The delayed transition is begun before the visibility change so that hiding the
                // dialog is animated.
                TransitionManager.beginDelayedTransition(bindingView, defaultTransition())
                hideDialog(bindingView.detailDialog)
            }

            bindingView.detailDialog.dialogView.negativeButton -> {
                TransitionManager.beginDelayedTransition(bindingView, defaultTransition())
                hideDialog(bindingView.detailDialog)
            }

            bindingView.deleteNotificationDialog.dialogView.positiveButton -> {
                // The delete runs in the view model's scope, and a false result shows a failure
                // toast. The dialog is hidden at once, without waiting for that result.
                selectedNotification?.let { notification ->
                    viewModel.viewModelScope.launch {
                        viewModel.deleteNotification(notification)
                            .takeIf { deleted -> !deleted }
                            ?.let { showToast(R.string.delete_notification_failed) }
                    }
                }
                TransitionManager.beginDelayedTransition(bindingView, defaultTransition())
                hideDialog(bindingView.deleteNotificationDialog)
            }

            bindingView.deleteNotificationDialog.dialogView.negativeButton -> {
                TransitionManager.beginDelayedTransition(bindingView, defaultTransition())
                hideDialog(bindingView.deleteNotificationDialog)
            }

            else -> throw UnhandledViewException()
        }
    }

    private fun showLaunchError() {
        showToast(R.string.app_launch_failed)
    }

    /**
     * Fills the dialog with the item's description, shows it, and then passes the item to the view
     * model's selectNotification.
     */
    private fun showDetailDialog(position: Int, blockedNotification: BlockedNotification) {
        selectedNotification = blockedNotification
        TransitionManager.beginDelayedTransition(bindingView, defaultTransition())
        bindingView.detailDialog.detailView.detailTextView.text = blockedNotification.description
        showDialog(bindingView.detailDialog)
        viewModel.selectNotification(blockedNotification)
    }

    /**
     * Only records the item and shows the confirmation; the actual delete happens when the
     * dialog's positive button is pressed.
     */
    private fun showDeleteDialog(position: Int, blockedNotification: BlockedNotification) {
        selectedNotification = blockedNotification
        TransitionManager.beginDelayedTransition(bindingView, defaultTransition())
        showDialog(bindingView.deleteNotificationDialog)
    }
}
