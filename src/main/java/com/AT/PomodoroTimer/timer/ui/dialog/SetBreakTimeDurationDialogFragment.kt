/*
 * Break-length variant of the shared duration dialog: it accepts 0 to 90 inclusive and forwards
 * the value to the hosting activity when that activity implements SetBreakTimeDurationListener.
 */
package com.AT.PomodoroTimer.timer.ui.dialog

import android.widget.Toast
import com.AT.PomodoroTimer.timer.R

class SetBreakTimeDurationDialogFragment : com.AT.PomodoroTimer.timer.ui.dialog.SetTimeDurationDialogFragment() {
  interface SetBreakTimeDurationListener {
    fun onBreakDurationSet(duration: Int)
  }

  override fun getDialogTitle(): kotlin.String {
    return getString(R.string.dialog_title_break_duration)
  }

  override fun onTimeSet(duration: kotlin.Int) {
    // Zero passes here; 91, or the Int.MAX_VALUE given for overflowing text, falls through to the
    // toast.
    if (duration in 0..90) {
      if (activity is SetBreakTimeDurationListener) {
        (activity as SetBreakTimeDurationListener).onBreakDurationSet(duration)
      }
      return
    }
    Toast.makeText(context, R.string.toast_invalid_break_time_duration, Toast.LENGTH_LONG).show()
  }
}
