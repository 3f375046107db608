/*
 * Shows the about screen: a version label and six tappable rows, with every tap sent through one
 * shared click handler to a rating dialog, a feedback mail, another activity or a share chooser.
 * initViews runs once from onCreate and must finish before onStart, because onStart passes the
 * adContainer it stores to AdUtils.loadBanner. Taps on the mail, privacy policy and share rows are
 * also reported through EventLogger after their action starts.
 */
package com.AT.PomodoroTimer.timer.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.util.AdUtils
import app.util.EventLogger
import app.util.AppHelper
import com.AT.PomodoroTimer.timer.R
import com.AT.PomodoroTimer.timer.ui.dialog.RateAppDialogFragment
import com.AT.PomodoroTimer.timer.ui.view.TextValue

class AboutActivity : BaseActivity(), View.OnClickListener {

    /**
     * Assigned in initViews and read in onStart to hold the banner, so it has to be set before the
     * first onStart or the lateinit access throws.
     */
    private lateinit var adContainer: ViewGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        initViews()
    }

    private fun initViews() {
        setupToolbar().setTitle(R.string.title_about)

        adContainer = findViewById(R.id.ad_view_container)

        val tvVersion = findViewById<TextView>(R.id.tv_version_name)
        // The version label is a fixed literal, not read from the installed package, so it does
        // not change by itself when the package version does.
        tvVersion.text = "2.6.1"

        val tvtLikeApp = findViewById<TextValue>(R.id.tv_rate_us)
        // The rate row's title is a format string filled in with the app name.
        tvtLikeApp.titleText = getString(R.string.item_title_i_like_app, getString(R.string.app_name))
        // Every row registers this activity as its listener, and onClick tells the rows apart only
        // by view id, so each id wired here needs a matching branch there or its taps do nothing.
        tvtLikeApp.setOnClickListener(this)

        val tvtMailUs = findViewById<TextValue>(R.id.tv_mail_us)
        tvtMailUs.titleText = getString(R.string.item_title_mail_us)
        tvtMailUs.setOnClickListener(this)

        val tvtPrivacyPolicy = findViewById<TextValue>(R.id.tv_privacy_policy)
        tvtPrivacyPolicy.titleText = getString(R.string.item_title_privacy_policy)
        tvtPrivacyPolicy.setOnClickListener(this)

        val tvtTroubleshooting = findViewById<TextValue>(R.id.tv_troubleshooting)
        tvtTroubleshooting.titleText = getString(R.string.item_title_troubleshooting)
        tvtTroubleshooting.setOnClickListener(this)

        val tvtShare = findViewById<TextValue>(R.id.tvt_share)
        tvtShare.titleText = getString(R.string.item_title_share)
        tvtShare.setOnClickListener(this)

        val tvtHelpLocalization = findViewById<TextValue>(R.id.tvt_help_localization)
        tvtHelpLocalization.titleText = getString(R.string.item_title_help_localization)
        tvtHelpLocalization.setOnClickListener(this)
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, so a banner is requested again each time the screen returns to the
        // foreground, not only when it is first created.
        val adUnitId = getString(R.string.banner_about)
        AdUtils.loadBanner(adUnitId, adContainer)
    }

    override fun onClick(v: View?) {
        // v may be null, and a null or unlisted id matches no branch, so the tap is ignored.
        when (v?.id) {
            R.id.tv_rate_us -> {
                val dialog = RateAppDialogFragment.newInstance()
                // The tag lets the fragment manager find this dialog again by name.
                dialog.show(supportFragmentManager, "RateStarsDialogFragment")
            }

            R.id.tv_mail_us -> {
                AppHelper.sendFeedbackEmail(this@AboutActivity)
                EventLogger.logEvent("c_mail_to_us", null)
            }

            R.id.tv_privacy_policy -> {
                startActivity(Intent(this@AboutActivity, PrivacyPolicyActivity::class.java))
                EventLogger.logEvent("c_privacy_policy", null)
            }

            R.id.tv_troubleshooting -> {
                startActivity(Intent(this@AboutActivity, TroubleshootingActivity::class.java))
            }

            R.id.tvt_share -> {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.type = "text/plain"
                // The shared text is the share_text format filled with the app name and a store
                // listing link that carries referral parameters.
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        getString(R.string.share_text,
                                getString(R.string.app_name),
                                "https://play.google.com/store/apps/details?id=com.AT.PomodoroTimer.timer&referrer=utm_source%3DBrainFocus%26utm_medium%3DShare%26utm_campaign%3DShareInApp"))
                // Wrapping the send intent in a chooser makes the system show the app picker every
                // time instead of going straight to a remembered default.
                val shareIntent = Intent.createChooser(sendIntent, getString(R.string.share))
                startActivity(shareIntent)

                EventLogger.logEvent("c_share", null)
            }

            R.id.tvt_help_localization -> {
                startActivity(Intent(this@AboutActivity, HelpLocalizationActivity::class.java))
            }
        }
    }
}
