/*
 * Rate-the-app dialog that supplies the app name as its prompt and acts on the chosen star rating.
 * Any rating stops future prompts; five stars opens the store page, and lower ratings open a
 * feedback email. Each dismissal adds 2 to the stored showRateDialogMaxFinishedCount.
 */
package com.AT.PomodoroTimer.timer.ui.dialog

import android.app.Activity
import android.content.DialogInterface
import app.prefs.AppSettings
import app.util.AppHelper
import app.util.EventLogger
import com.AT.PomodoroTimer.timer.R

class RateAppDialogFragment : com.AT.PomodoroTimer.timer.ui.dialog.RateUsDialog() {
  companion object {
    fun newInstance(): com.AT.PomodoroTimer.timer.ui.dialog.RateAppDialogFragment {
      return RateAppDialogFragment()
    }
  }

  private fun bumpRateDialogCount() {
    // Reads the stored value and writes it back plus 2, so a stored 3 becomes 5.
    AppSettings.showRateDialogMaxFinishedCount = AppSettings.showRateDialogMaxFinishedCount + 2L
  }

  override fun getRateMessage(): kotlin.String {
    return getString(R.string.app_name)
  }

  override fun onRated(rate: kotlin.Int) {
    val activity: Activity = activity!!
    val context = context ?: return
    AppSettings.shouldRateNeverShow = true
    if (rate >= 5) {
      AppHelper.openAppInStore(activity, activity.packageName, true)
      EventLogger.logEvent("c_submit_rate_five_starts", null)
    } else {
      AppHelper.sendFeedbackEmail(context)
      EventLogger.logEvent("c_submit_rate_mail_to_us", null)
    }
  }

  override fun onDismiss(dialog: android.content.DialogInterface) {
    // Runs before super.onDismiss, so the count rises on every dismissal, whether or not a rating
    // was given.
    bumpRateDialogCount()
    super.onDismiss(dialog)
  }
}
