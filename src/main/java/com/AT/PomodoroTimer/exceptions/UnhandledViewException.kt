package com.AT.PomodoroTimer.exceptions

/** Thrown when a shared click listener receives a view it has no branch for. */
class UnhandledViewException : IllegalArgumentException("Unhandled view")
