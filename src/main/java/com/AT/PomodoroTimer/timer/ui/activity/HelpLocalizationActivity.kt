/*
 * Shows the localization help screen. One row opens an email for joining the translators and logs
 * the tap. Two other rows each show a language with a volunteer credit as the subtitle.
 */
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

    private fun initViews() {
        setupToolbar().setTitle(R.string.title_help_localization)

        val joinTranslatorsItem = findViewById<TextValue>(R.id.tvt_join_translators)
        joinTranslatorsItem.titleText = getString(R.string.item_title_join_translators)
        joinTranslatorsItem.setOnClickListener {
            AppHelper.sendTranslatorEmail(this)
            // The event is logged after the email is requested, with null parameters.
            EventLogger.logEvent("c_join_in_translators", null)
        }

        val firstVolunteerItem = findViewById<TextValue>(R.id.tvt_first_volunteer)
        firstVolunteerItem.titleText = getString(R.string.english)
        // The subtitle credits are literal strings rather than resources, so they stay the same in
        // every locale.
        firstVolunteerItem.subTitleText = "Sam Rivera"

        val secondVolunteerItem = findViewById<TextValue>(R.id.tvt_second_volunteer)
        secondVolunteerItem.titleText = getString(R.string.russian)
        secondVolunteerItem.subTitleText = "Dana Novak"

    }
}
