/*
 * Non-cancelable upgrade prompt built from a custom layout with no standard dialog buttons.
 * newInstance stores the message and a source tag in arguments, and createDialog shows the message
 * and wires the upgrade button and the close icon to one shared click listener. Upgrading logs an
 * event, starts UpgradeToProActivity with the source tag and dismisses; closing logs and
 * dismisses.
 */
package com.AT.PomodoroTimer.timer.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.util.EventLogger
import com.AT.PomodoroTimer.timer.R
import com.AT.PomodoroTimer.timer.ui.activity.UpgradeToProActivity

class UpgradeToProDialogFragment : com.AT.PomodoroTimer.timer.ui.dialog.BaseDialog() {
  /**
   * Dispatches on view id, so any other view given this listener does nothing; if context is null
   * the activity is not started, but the dialog still dismisses.
   */
  private val upgradeClickListener: android.view.View.OnClickListener = View.OnClickListener { view ->
    when (view?.id) {
      R.id.btn_upgrade -> {
        EventLogger.logEvent("c_upgrade_in_upgrade_dialog")
        context?.let {
          UpgradeToProActivity.start(it, arguments?.getString("from"))
        }
        dismiss()
      }
      R.id.iv_close -> {
        EventLogger.logEvent("c_close_in_upgrade_dialog")
        dismiss()
      }
    }
  }

  companion object {
    fun newInstance(message: String, from: String): com.AT.PomodoroTimer.timer.ui.dialog.UpgradeToProDialogFragment {
      val bundle = Bundle()
      bundle.putString("message", message)
      bundle.putString("from", from)
      val fragment = UpgradeToProDialogFragment()
      // Back presses and outside taps cannot close it, leaving the two wired views as the only way
      // out.
      fragment.isCancelable = false
      fragment.arguments = bundle
      return fragment
    }
  }

  override fun createDialog(savedInstanceState: android.os.Bundle?, context: android.content.Context): android.app.Dialog {
    return AlertDialog.Builder(context).apply {
      val message = arguments?.getString("message")
      val view = LayoutInflater.from(context).inflate(R.layout.dialog_view_upgrade_to_pro, null)
      view.findViewById<TextView>(R.id.tv_message).text = message
      view.findViewById<View>(R.id.btn_upgrade).setOnClickListener(upgradeClickListener)
      view.findViewById<ImageView>(R.id.iv_close).setOnClickListener(upgradeClickListener)
      setView(view)
    }.create()
  }
}
