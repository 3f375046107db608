/*
 * Records an IllegalArgumentException and then throws it from onCreate, so opening this screen
 * always crashes.
 */
package com.AT.PomodoroTimer.timer.ui.activity

import android.os.Bundle
import app.util.ExceptionReporter

class DeveloperActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val error = IllegalArgumentException("Not debug apk")
        ExceptionReporter.recordException(error)
        throw error
    }
}
