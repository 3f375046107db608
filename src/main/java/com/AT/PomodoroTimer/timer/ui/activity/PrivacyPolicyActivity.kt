/*
 * Shows the privacy policy layout under an action bar titled for it, with the base class's up
 * arrow closing the screen.
 */
package com.AT.PomodoroTimer.timer.ui.activity

import android.os.Bundle
import com.AT.PomodoroTimer.timer.R

/**
 * Shows the app's privacy policy as text.
 */
class PrivacyPolicyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
        setupToolbar().setTitle(R.string.item_title_privacy_policy)
    }
}
