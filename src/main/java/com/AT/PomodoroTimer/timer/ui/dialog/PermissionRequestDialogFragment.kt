/*
 * Builds a confirmation dialog asking the user to grant a permission, from an HTML-formatted
 * message and a request code kept in the fragment arguments. newInstance packs both into a Bundle,
 * and createDialog reads them back. Only the positive button reports back, and only when the
 * context passed to createDialog implements PermissionRequestListener; cancel does nothing.
 */
package com.AT.PomodoroTimer.timer.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.core.text.HtmlCompat
import com.AT.PomodoroTimer.timer.R

class PermissionRequestDialogFragment : com.AT.PomodoroTimer.timer.ui.dialog.BaseDialog() {
  interface PermissionRequestListener {
    fun onPermissionGranted(reqCode: Int?)
  }

  companion object {
    fun newInstance(message: String, reqCode: Int): com.AT.PomodoroTimer.timer.ui.dialog.PermissionRequestDialogFragment {
      return PermissionRequestDialogFragment().apply {
        arguments = Bundle().apply {
          putString("message", message)
          putInt("req_code", reqCode)
        }
      }
    }
  }

  override fun createDialog(savedInstanceState: android.os.Bundle?, context: android.content.Context): android.app.Dialog {
    return AlertDialog.Builder(context)
      .setTitle(R.string.dialog_title_require_necessary_permission)
      .setMessage(HtmlCompat.fromHtml(arguments?.getString("message") ?: "", HtmlCompat.FROM_HTML_MODE_COMPACT))
      .setPositiveButton(R.string.grant) { _, _ ->
        // The hosting context receives the request code to ask for the permission again.
        if (context is PermissionRequestListener) {
          // A missing req_code yields -1, and missing arguments yield null, which is why the
          // listener takes Int?.
          context.onPermissionGranted(arguments?.getInt("req_code", -1))
        }
      }
      .setNegativeButton(R.string.btn_cancel, null)
      .create()
  }
}
