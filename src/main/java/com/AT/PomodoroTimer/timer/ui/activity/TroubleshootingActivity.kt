/*
 * Shows a troubleshooting screen that explains why the app may not work, with text that depends on
 * the Android version, and offers a button to exempt it from battery optimization. The button's
 * visibility is recomputed in initViews, onStart and onActivityResult, so it matches the current
 * exemption state whenever the screen comes back. Tapping the button opens a
 * BatteryOptimizationDialog. onCreate must set the layout before initViews looks up its views, and
 * onStart relies on the ad container that initViews finds.
 */
package com.AT.PomodoroTimer.timer.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.PowerManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.core.PermissionHelper
import app.util.AdUtils
import app.util.AppHelper
import app.util.AppHelper.showIfNotExist
import com.AT.PomodoroTimer.timer.R
import com.AT.PomodoroTimer.timer.ui.dialog.BatteryOptimizationDialog

class TroubleshootingActivity: BaseActivity() {

    private lateinit var ignoreBatteryOptimizationButton: Button

    private lateinit var adContainerView: ViewGroup

    private fun initViews() {
        setupActionBar().setTitle(R.string.item_title_troubleshooting)

        val descriptionTitleTextView: TextView = findViewById(R.id.tv_description_title)
        val descriptionContentTextView: TextView = findViewById(R.id.tv_description_content)
        val appName = getString(R.string.app_name)
        descriptionTitleTextView.text = getString(R.string.time_master_not_working, appName)
        // Android 10 and later get their own detail text; both strings take the app name for two
        // placeholders.
        descriptionContentTextView.text = if (PermissionHelper().isAndroidQOrLater()) {
            getString(R.string.troubleshooting_detail_on_android_10, appName, appName)
        } else {
            getString(R.string.troubleshooting_detail, appName, appName)
        }

        ignoreBatteryOptimizationButton = findViewById(R.id.btn_ignore_battery_optimization)
        updateBatteryOptimizationButton()
        ignoreBatteryOptimizationButton.setOnClickListener {
            val dialogFragment = BatteryOptimizationDialog.newInstance(false)
            // The fixed tag identifies this dialog in the fragment manager, so repeated taps refer
            // to the same entry.
            dialogFragment.showIfNotExist(supportFragmentManager, "IgnoreBatteryOptimizationDialogFragment")
        }

        adContainerView = findViewById(R.id.ad_view_container)
    }


    // The button is only shown while the app is still subject to battery optimization
    private fun updateBatteryOptimizationButton() {
        // isIgnoringBatteryOptimizations exists only from API 23, so the button is always hidden
        // on older releases.
        if (AppHelper.isAtLeastMarshmallow()) {
            val powerManager: PowerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
            if (powerManager.isIgnoringBatteryOptimizations(packageName)) {
                ignoreBatteryOptimizationButton.visibility = View.GONE
            }  else {
                ignoreBatteryOptimizationButton.visibility = View.VISIBLE
            }
        }  else {
            ignoreBatteryOptimizationButton.visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Re-check after any returned result so the button disappears once the exemption has been
        // granted.
        updateBatteryOptimizationButton()
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_troubleshooting)

        initViews()
    }


    override fun onStart() {
        super.onStart()
        AdUtils.loadBanner(getString(R.string.banner_troubleshooting), adContainerView)
        updateBatteryOptimizationButton()
    }
}
