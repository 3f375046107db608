/*
 * Builds the blocked-notifications screen in code as one FrameLayout that stacks the list, an
 * empty-state text and two overlay dialogs. Callers toggle the empty text with showEmptyState and
 * hideEmptyState and open the dialogs through their own show and hide.
 */
package com.AT.PomodoroTimer.databinding

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.AT.PomodoroTimer.timer.R

/** The blocked-notifications screen, built in code: the list, its empty state and two dialogs. */
class ActivityBlockedNotificationBinding(context: Context) : FrameLayout(context) {
    val recyclerView = RecyclerView(context)
    private val emptyView = TextView(context).apply {
        setText(R.string.no_blocked_notifications)
        gravity = Gravity.CENTER
        visibility = View.GONE
    }
    val detailDialog = DetailDialog(context)
    val deleteNotificationDialog =
        OverlayDialog(context, R.string.delete_notification, R.string.delete_notification_message)

    init {
        // Add order sets the drawing order, so the dialogs added last cover the list and the empty
        // text when shown.
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(emptyView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(detailDialog, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(deleteNotificationDialog, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun showEmptyState() {
        emptyView.visibility = View.VISIBLE
    }

    fun hideEmptyState() {
        emptyView.visibility = View.GONE
    }

    /**
     * An overlay with a title and no message, whose content is a DetailView; callers fill its
     * single text view.
     */
    class DetailDialog(context: Context) : OverlayDialog(context, R.string.notification_detail) {
        val detailView = DetailView(context)

        init {
            addContent(detailView)
        }
    }

    class DetailView(context: Context) : FrameLayout(context) {
        val detailTextView = TextView(context)

        init {
            addView(detailTextView)
        }
    }
}
