/*
 * Asks the user to exempt the app from battery optimization, and opens the system request screen
 * on confirm. newInstance stores in the fragment arguments whether a "never show" button appears,
 * and createDialog reads that flag back, so a dialog built without arguments has no such button.
 * The never-show choice is saved to AppSettings and logged as an event.
 */
package com.AT.PomodoroTimer.timer.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import app.prefs.AppSettings
import app.util.EventLogger
import app.util.ExceptionReporter
import com.AT.PomodoroTimer.timer.R

class BatteryOptimizationDialog : BaseDialog() {

    override fun createDialog(savedInstanceState: Bundle?, context: Context): Dialog {
        return AlertDialog.Builder(context).apply {
            setTitle(R.string.dialog_title_ignore_battery_optimization)

            val appName = getString(R.string.app_name)
            // The app name fills three placeholders in the message resource.
            setMessage(getString(R.string.dialog_content_ignore_battery_optimization, appName, appName, appName))

            if (arguments?.getBoolean(KEY_SHOW_NEVER_SHOW_BUTTON) == true) {
                setNeutralButton(R.string.btn_never_show, NeverShowClickListener)
            }

            setNegativeButton(R.string.btn_cancel, null)
            // On versions before M nothing is started, and the button still closes the dialog as
            // AlertDialog buttons do.
            setPositiveButton(R.string.btn_confirm, DialogInterface.OnClickListener { _, _ ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
                        data = Uri.parse("package:" + context.packageName)
                        try {
                            // Uses request code 1, and errors starting the settings screen are
                            // reported rather than thrown.
                            startActivityForResult(this, 1)
                        } catch (e: Exception) {
                            ExceptionReporter.recordException(e)
                        }
                    }
                }
            })
        }.create()
    }

    /**
     * A stateless singleton, so one listener instance serves every dialog.
     */
    private object NeverShowClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            AppSettings.shouldNeverShowIgnoreBatteryOptimization = true;
            EventLogger.logEvent("c_never_show_battery_optimization")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val KEY_SHOW_NEVER_SHOW_BUTTON = "show_never_show_button";

        /**
         * Shows the never-show button by default.
         */
        fun newInstance(showNeverShowButton: Boolean = true):BatteryOptimizationDialog {
            return BatteryOptimizationDialog().apply { 
                arguments = Bundle().apply { putBoolean(KEY_SHOW_NEVER_SHOW_BUTTON, showNeverShowButton) }
            }
        }
    }
}
