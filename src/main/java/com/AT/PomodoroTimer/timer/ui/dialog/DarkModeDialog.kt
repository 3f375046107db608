/*
 * Lets the user pick dark mode on, off or following the system from a single-choice list. The
 * checked row is found by matching each label against DarkModeManager's current label, and a tap
 * maps the chosen label back to a DarkMode value. Only a real change is saved, reported to a host
 * that implements DarkModeChangeListener and applied, and every tap closes the dialog.
 */
package com.AT.PomodoroTimer.timer.ui.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.app.Dialog
import androidx.appcompat.app.AlertDialog
import app.core.DarkModeManager
import app.prefs.AppSettings
import com.AT.PomodoroTimer.timer.R

class DarkModeDialog : BaseDialog() {

    override fun createDialog(savedInstanceState: Bundle?, context: Context): Dialog {
        val options = arrayOf(
            context.getString(R.string.on),
            context.getString(R.string.off),
            context.getString(R.string.follow_system)
        )
        val selectedIndexFn = SelectedIndexFunction(options, context)
        return AlertDialog.Builder(context).apply {
            setTitle(R.string.item_title_dark_mode)
            // An index of -1 from selectedIndex leaves no row checked.
            setSingleChoiceItems(options, selectedIndexFn.selectedIndex(), DialogInterface.OnClickListener { _, which ->
                AppSettings.apply {
                    // Starts from the stored value, so a label matching none of the three keeps it
                    // unchanged. For example, tapping off while darkMode already holds Day's value
                    // skips saving and notifying and only dismisses.
                    var darkMode = this.darkMode
                    options[which].apply {
                        if (this == context.getString(R.string.on)) {
                            darkMode = DarkModeManager.DarkMode.Night.value
                        } else if (this == context.getString(R.string.off)) {
                            darkMode = DarkModeManager.DarkMode.Day.value
                        } else if (this == context.getString(R.string.follow_system)) {
                            darkMode = DarkModeManager.DarkMode.FollowSystem.value
                        }
                    }
                    if (darkMode != this.darkMode) {
                        this.darkMode = darkMode
                        modeListener?.onModeChanged()
                        DarkModeManager.applySavedMode()
                    }
                }
                dismissAllowingStateLoss()
            })
        }.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private var modeListener: DarkModeChangeListener? = null

    /**
     * The listener is set only when the host context implements the interface; otherwise changes
     * are saved without a callback.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is DarkModeChangeListener) {
            modeListener = context
        }
    }

    private class SelectedIndexFunction(private val options: Array<String>, private val context: Context) {
        fun selectedIndex(): Int {
            for (i in options.indices) {
                if (options[i] == DarkModeManager.getModeLabel(context)) {
                    return i
                }
            }
            return -1
        }
    }

    interface DarkModeChangeListener {
        fun onModeChanged()
    }
}
