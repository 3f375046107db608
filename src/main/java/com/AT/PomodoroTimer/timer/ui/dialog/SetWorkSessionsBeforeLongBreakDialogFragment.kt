/*
 * Dialog for the number of work sessions before a long break, reusing the duration dialog's input;
 * counts from 2 to 8 reach the hosting activity through SetWorkSessionsBeforeLongBreakListener.
 */
package com.AT.PomodoroTimer.timer.ui.dialog

import android.widget.Toast
import com.AT.PomodoroTimer.timer.R

class SetWorkSessionsBeforeLongBreakDialogFragment : com.AT.PomodoroTimer.timer.ui.dialog.SetTimeDurationDialogFragment() {
  interface SetWorkSessionsBeforeLongBreakListener {
    fun onWorkSessionsSet(workSessionsCount: Int)
  }

  override fun getDialogTitle(): kotlin.String {
    return getString(R.string.dialog_title_work_sessions_before_long_break)
  }

  override fun onTimeSet(workSessionsCount: kotlin.Int) {
    // For example, 1 or 9 shows the toast while 8 passes; the parameter is a count, not a
    // duration.
    if (workSessionsCount < 2 || workSessionsCount > 8) {
      Toast.makeText(context, R.string.toast_invalid_work_sessions, Toast.LENGTH_LONG).show()
    } else if (activity is SetWorkSessionsBeforeLongBreakListener) {
      (activity as SetWorkSessionsBeforeLongBreakListener).onWorkSessionsSet(workSessionsCount)
    }
  }
}
