package com.AT.PomodoroTimer.timer.ui.dialog

import android.app.Activity

/**
 * Base for the app's dialogs; fixes the host type to plain Activity, so getHostActivity needs no
 * cast at call sites.
 */
abstract class BaseDialog : ActivityDialogFragment<Activity>() {

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Dismisses this dialog, also after the host saved its state.
     */
    open fun dismissDialog() {
        dismissAllowingStateLoss()
    }
}
