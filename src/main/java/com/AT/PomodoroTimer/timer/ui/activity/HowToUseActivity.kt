/*
 * Shows a static how-to screen with a toolbar title and a banner ad. initViews must run in
 * onCreate so adContainer is set before onStart loads the banner, which happens again on every
 * start.
 */
package com.AT.PomodoroTimer.timer.ui.activity

import android.os.Bundle
import android.view.ViewGroup
import app.util.AdUtils
import com.AT.PomodoroTimer.timer.R

class HowToUseActivity : BaseActivity() {

    private lateinit var adContainer: ViewGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_how_to_use)

        initViews()
    }

    override fun onStart() {
        super.onStart()

        val unitId = getString(R.string.banner_how_to_do)
        AdUtils.loadBanner(unitId, adContainer)
    }

    private fun initViews() {
        setupToolbar().setTitle(R.string.title_how_to_use)

        adContainer = findViewById(R.id.ad_view_container)
    }

}
