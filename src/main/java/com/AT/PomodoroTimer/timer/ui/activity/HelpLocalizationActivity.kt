package com.AT.PomodoroTimer.timer.ui.activity

import android.os.Bundle
import app.util.AppHelper
import app.util.EventLogger
import com.AT.PomodoroTimer.timer.R
import com.AT.PomodoroTimer.timer.ui.view.TextValue

class HelpLocalizationActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_help_localization)

        initViews()
    }

    /**
     * Sets up the translation invitation and the volunteer credits.
     */
    private fun initViews() {
        setupToolbar().setTitle(R.string.title_help_localization)

        val tvt1 = findViewById<TextValue>(R.id.tvt_join_translators)
        tvt1.titleText = getString(R.string.item_title_join_translators)
        tvt1.setOnClickListener {
            AppHelper.sendTranslatorEmail(this)
            // The event is logged after the translation page has been asked to open.
            EventLogger.logEvent("c_join_in_translators", null)
        }

        val tvt2 = findViewById<TextValue>(R.id.tvt_first_volunteer)
        tvt2.titleText = getString(R.string.english)
        // The volunteer credits are fixed strings and are not localized.
        tvt2.subTitleText = "Sam Rivera"

        val tvt3 = findViewById<TextValue>(R.id.tvt_second_volunteer)
        tvt3.titleText = getString(R.string.russian)
        tvt3.subTitleText = "Dana Novak"

    }
}
