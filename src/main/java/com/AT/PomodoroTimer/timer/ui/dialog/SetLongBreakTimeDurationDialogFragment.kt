/*
 * Long-break variant of the shared duration dialog: values from 1 to 90 go to the hosting activity
 * if it implements SetLongBreakTimeDurationListener, and anything else shows a toast.
 */
package com.AT.PomodoroTimer.timer.ui.dialog

import android.widget.Toast
import com.AT.PomodoroTimer.timer.R

class SetLongBreakTimeDurationDialogFragment : com.AT.PomodoroTimer.timer.ui.dialog.SetTimeDurationDialogFragment() {
  interface SetLongBreakTimeDurationListener {
    fun onLongBreakDurationSet(duration: Int)
  }

  override fun getDialogTitle(): kotlin.String {
    return getString(R.string.dialog_title_long_break_duration)
  }

  override fun onTimeSet(duration: kotlin.Int) {
    // Unlike the short break, 0 is rejected; an in-range value with a non-listener activity is
    // dropped silently.
    if (duration < 1 || duration > 90) {
      Toast.makeText(context, R.string.toast_invalid_long_break_time_duration, Toast.LENGTH_LONG).show()
    } else if (activity is SetLongBreakTimeDurationListener) {
      (activity as SetLongBreakTimeDurationListener).onLongBreakDurationSet(duration)
    }
  }
}
