/*
 * Has no layout of its own; it only hosts an alert dialog with setup instructions. Pressing OK or
 * dismissing the dialog in any other way finishes the activity. The finish override turns off the
 * exit animation.
 */
package com.AT.PomodoroTimer.timer.ui.activity

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import com.AT.PomodoroTimer.timer.R

class GuideActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GuideDialogFragment().show(supportFragmentManager, "GuideDialogFragment")
    }

    override fun finish() {
        super.finish()
        // Zero for both animations closes the screen with no transition.
        overridePendingTransition(0, 0)
    }

    class GuideDialogFragment : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val builder = AlertDialog.Builder(context!!)
            builder.setIcon(R.mipmap.ic_launcher)
            builder.setTitle(R.string.dialog_title_how_to_do)
            // The app name is placed into the string first, and its HTML is then parsed in compact
            // mode so the markup shows as styled text.
            val content = HtmlCompat.fromHtml(
                    getString(R.string.dialog_content_find_and_enable, getString(R.string.app_name)),
                    HtmlCompat.FROM_HTML_MODE_COMPACT)
            builder.setMessage(content)
            builder.setPositiveButton(R.string.btn_ok) { _, _ ->
                dismiss()
                activity?.finish()
            }

            return builder.create()
        }

        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)
            // Handles dismissals that skip the OK handler, such as back, so the empty host
            // activity never stays open.
            activity?.finish()
        }
    }
}
