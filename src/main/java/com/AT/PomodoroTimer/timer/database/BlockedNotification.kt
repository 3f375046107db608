package com.AT.PomodoroTimer.timer.database

/** A notification that was blocked, with the app that posted it and its text. */
data class BlockedNotification(val packageName: String, val description: String)
