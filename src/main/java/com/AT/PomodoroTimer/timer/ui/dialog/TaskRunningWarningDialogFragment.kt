/*
 * Warning dialog for a running task, carrying that Task as a Parcelable argument. Confirming reads
 * the task back and passes it to the hosting activity when that activity implements
 * TaskStopListener; cancelling closes the dialog with no callback.
 */
package com.AT.PomodoroTimer.timer.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.AT.PomodoroTimer.timer.R
import com.AT.PomodoroTimer.timer.database.Task

class TaskRunningWarningDialogFragment : com.AT.PomodoroTimer.timer.ui.dialog.BaseDialog() {
  interface TaskStopListener {
    fun onTaskStop(task: com.AT.PomodoroTimer.timer.database.Task?)
  }

  companion object {
    /**
     * Keeping the task in arguments rather than in a field lets it survive the fragment being
     * recreated.
     */
    fun newInstance(task: com.AT.PomodoroTimer.timer.database.Task): com.AT.PomodoroTimer.timer.ui.dialog.TaskRunningWarningDialogFragment {
      val bundle = Bundle()
      bundle.putParcelable("task", task)
      val fragment = TaskRunningWarningDialogFragment()
      fragment.arguments = bundle
      return fragment
    }
  }

  override fun createDialog(savedInstanceState: android.os.Bundle?, context: android.content.Context): android.app.Dialog {
    return AlertDialog.Builder(context).apply {
      setMessage(R.string.dialog_content_task_running_warning)
      setPositiveButton(R.string.btn_confirm) { _, _ ->
        val activity = activity
        if (activity is TaskStopListener) {
          // The task arrives as null if the arguments are missing, hence the nullable listener
          // parameter.
          activity.onTaskStop(arguments?.getParcelable<Task>("task"))
        }
      }
      setNegativeButton(R.string.btn_cancel) { _, _ -> }
    }.create()
  }
}
