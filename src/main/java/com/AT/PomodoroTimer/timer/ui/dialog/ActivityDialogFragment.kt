/*
 * Base dialog fragment whose subclasses build their dialog from a non-null context through
 * createDialog. When no context is attached it returns a fallback dialog instead, show reports
 * state errors instead of throwing them, and getHostActivity gives a typed accessor for the host
 * activity.
 */
package com.AT.PomodoroTimer.timer.ui.dialog

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.util.AppLogger
import app.util.ExceptionReporter

/**
 * Extended DialogFragment with support of host's [Activity] and context.
 */
abstract class ActivityDialogFragment<T: Activity> : DialogFragment() {

    abstract fun createDialog(savedInstanceState: Bundle?, context: Context): Dialog

    final override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = context?.let { createDialog(savedInstanceState, it) } ?: createFallbackDialog()

    final override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            // In case we can't guarantee host fragment/activity not destroyed.
            ExceptionReporter.recordException(e)
            AppLogger.logErrorWithThrowable("FanDialogFragment", "Failed to show dialog fragment:" + javaClass.simpleName, e)
        }
    }

    open fun createFallbackDialog(): Dialog {
        // Posted so the dismiss runs only after this empty placeholder dialog has been returned
        // and shown.
        Handler().post { dismiss() }
        return AlertDialog.Builder(activity).create()
    }

    fun getHostActivity(): T? {
        return activity?.let {
            // The cast is unchecked, so a host of another type fails only where T is actually
            // used.
            @Suppress("UNCHECKED_CAST")
            it as T?
        }
    }
}
