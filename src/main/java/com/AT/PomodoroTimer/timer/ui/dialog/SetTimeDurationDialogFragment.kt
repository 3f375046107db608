/*
 * Base for dialogs that ask for one whole number: it inflates an input layout, shows the subclass
 * title and turns the typed text into an Int. Confirm hands the number to onTimeSet, which each
 * subclass validates against its own range; cancel hands it to onCancelled, a no-op unless
 * overridden.
 */
package com.AT.PomodoroTimer.timer.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.AT.PomodoroTimer.timer.R

abstract class SetTimeDurationDialogFragment : com.AT.PomodoroTimer.timer.ui.dialog.BaseDialog() {
  abstract fun getDialogTitle(): kotlin.String

  override fun createDialog(savedInstanceState: android.os.Bundle?, context: android.content.Context): android.app.Dialog {
    val view = LayoutInflater.from(context).inflate(R.layout.dialog_view_set_time, null)
    val timeDuration = view.findViewById<EditText>(R.id.et_time_duration)
    return AlertDialog.Builder(context).apply {
      setTitle(getDialogTitle())
      setView(view)
      setPositiveButton(R.string.btn_confirm) { dialog, _ ->
        if (timeDuration.length() == 0) {
          return@setPositiveButton
        }
        // A value beyond Int range counts as too large, so onTimeSet refuses it like any other.
        onTimeSet(timeDuration.text.toString().toIntOrNull() ?: Int.MAX_VALUE)
        dialog.dismiss()
      }
      setNegativeButton(R.string.btn_cancel) { dialog, _ ->
        if (timeDuration.length() == 0) {
          return@setNegativeButton
        }
        // Parsed the same way as confirm: "45" gives 45, "-5" gives -5, and overflowing text gives
        // Int.MAX_VALUE.
        onCancelled(timeDuration.text.toString().toIntOrNull() ?: Int.MAX_VALUE)
        dialog.dismiss()
      }
    }.create()
  }

  abstract fun onTimeSet(duration: kotlin.Int)

  open fun onCancelled(duration: kotlin.Int) {}
}
