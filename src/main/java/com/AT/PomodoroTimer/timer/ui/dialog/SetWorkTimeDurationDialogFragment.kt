/*
 * Work-length variant of the duration dialog, accepting 1 to 180 and forwarding the value to a
 * hosting activity that implements SetWorkTimeDurationListener.
 */
package com.AT.PomodoroTimer.timer.ui.dialog

import android.widget.Toast
import com.AT.PomodoroTimer.timer.R

class SetWorkTimeDurationDialogFragment : com.AT.PomodoroTimer.timer.ui.dialog.SetTimeDurationDialogFragment() {
  interface SetWorkTimeDurationListener {
    fun onWorkDurationSet(duration: Int)
  }

  override fun getDialogTitle(): kotlin.String {
    return getString(R.string.dialog_title_work_duration)
  }

  override fun onTimeSet(duration: kotlin.Int) {
    // The upper bound is twice the break dialogs' 90; both 0 and 181 reach the toast.
    if (duration > 0 && duration <= 180) {
      if (activity is SetWorkTimeDurationListener) {
        (activity as SetWorkTimeDurationListener).onWorkDurationSet(duration)
      }
      return
    }
    Toast.makeText(context, R.string.toast_invalid_work_time_duration, Toast.LENGTH_LONG).show()
  }
}
