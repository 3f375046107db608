/*
 * Shared helpers: the state of the blocked-notification list, a 200 ms auto transition, show and
 * hide shorthands for overlay dialogs, and an activity start that falls back when nothing handles
 * the intent.
 */
package com.AT.PomodoroTimer.extensions

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import androidx.transition.AutoTransition
import androidx.transition.Transition
import com.AT.PomodoroTimer.databinding.OverlayDialog
import com.AT.PomodoroTimer.timer.database.BlockedNotification

sealed interface BlockedListState {
    object Loading : BlockedListState

    data class Success(val items: List<BlockedNotification>) : BlockedListState
}

fun defaultTransition(): Transition = AutoTransition().setDuration(200)

fun Activity.showDialog(dialog: OverlayDialog) = dialog.show()

fun Activity.hideDialog(dialog: OverlayDialog) = dialog.hide()

fun Context.startActivityOrElse(intent: Intent, orElse: () -> Unit) {
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        orElse()
    }
}
