/*
 * Lets the user turn on blocking of chosen apps during work sessions and pick which installed apps
 * are blocked. The master switch stores its state in AppSettings and starts RefreshConfigService;
 * before it flips, onBeforeChange can veto the change and send the user into the usage-access or
 * overlay permission flow. Returns from those flows arrive in onActivityResult or
 * onPermissionGranted, keyed by request code 1 for usage access and 2 for overlay, and turn the
 * switch on once the permissions are present. The app list comes from AppLockViewModel LiveData,
 * and taps in the list lock or unlock through the view model while the adapter row is updated
 * alongside.
 */
package com.AT.PomodoroTimer.timer.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.FeatureGate
import app.core.PermissionHelper
import app.timer.model.App
import app.prefs.AppSettings
import app.util.AdUtils
import app.util.AppHelper
import app.util.AppHelper.obtainViewModel
import app.util.AppHelper.showIfNotExist
import app.util.AppHelper.startActivityForResultSafely
import app.util.AppHelper.startActivitySafely
import app.viewmodel.AppLockViewModel
import com.AT.PomodoroTimer.timer.R
import com.AT.PomodoroTimer.timer.service.RefreshConfigService
import com.AT.PomodoroTimer.timer.ui.adapter.AppLockAdapter
import com.AT.PomodoroTimer.timer.ui.dialog.PermissionRequestDialogFragment
import com.AT.PomodoroTimer.timer.ui.dialog.UpgradeToProDialogFragment
import com.AT.PomodoroTimer.timer.ui.view.TextSwitch

class AppLockActivity : BaseActivity(), PermissionRequestDialogFragment.PermissionRequestListener {

    private lateinit var appLockAdapter: AppLockAdapter

    private lateinit var progressBar: ProgressBar

    private lateinit var adContainerView: ViewGroup
    /**
     * Lies over the app list and is visible only while the lock switch is off (see
     * updateCoverView).
     */
    private lateinit var coverView: View
    private lateinit var enableAppLockSwitch: TextSwitch

    /**
     * Decides whether locking more apps is allowed; when isFeatureEnabled is false, onAppToggled
     * lets at most one app be selected.
     */
    private val appLockHelper = FeatureGate()
    private val permissionHelper = PermissionHelper()

    private lateinit var appLockViewModel: AppLockViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_lock)

        initViews()

        appLockViewModel = obtainViewModel(AppLockViewModel::class.java)
        // Must come after initViews, because the observer writes to progressBar and
        // appLockAdapter, which are both assigned there.
        observeViewModel()
    }

    private fun initViews() {
        setupToolbar().setTitle(getString(R.string.title_app_lock))

        progressBar = findViewById(R.id.progress_circular)

        coverView = findViewById(R.id.cover_view)
        adContainerView = findViewById(R.id.ad_view_container)
        enableAppLockSwitch = findViewById<TextSwitch>(R.id.ts_enable_app_lock)
        enableAppLockSwitch.title.text = getString(R.string.title_block_applications_during_work_session)
        // Set from the stored flag before the listener below is attached, so restoring the saved
        // state cannot reach the listener, write the flag back or start the service.
        enableAppLockSwitch.setSwitchChecked(AppSettings.appLockEnabled)
        updateCoverView(enableAppLockSwitch.isSwitchChecked)
        enableAppLockSwitch.setOnCheckedChangeListener(object : TextSwitch.OnSwitchChangeListener {
            override fun onSwitchChanged(textSwitch: TextSwitch, on: Boolean) {
                // The flag is stored before RefreshConfigService starts, so anything that reads
                // AppSettings from then on sees the new value.
                AppSettings.appLockEnabled = on

                updateCoverView(on)

                RefreshConfigService.start(this@AppLockActivity)
            }

            // Returning false cancels the change. When on is false, usage access is checked first
            // (API 22 and later), then overlay (Android 10 and later); the first one missing
            // starts its permission flow and stops the switch. When on is true, the change always
            // goes through.
            override fun onBeforeChange(textSwitch: TextSwitch, on: Boolean): Boolean {
                if (!on) {
                    if (permissionHelper.isLollipopMr1OrLater() && !permissionHelper.isPermissionGranted(this@AppLockActivity)) {
                        val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                        // Request code 1 brings the return into onActivityResult, which turns the
                        // switch on once access is granted; the guide activity is started right
                        // after, without animation.
                        this@AppLockActivity.startActivityForResultSafely(intent, 1)

                        val guideIntent = Intent(this@AppLockActivity, GuideActivity::class.java)
                        guideIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                        this@AppLockActivity.startActivitySafely(guideIntent)
                        return false
                    }

                    if (permissionHelper.isAndroidQOrLater() && !permissionHelper.canDrawOverlays(this@AppLockActivity)) {
                        val content = getString(R.string.dialog_content_need_system_alert_window_permission)
                        val dialog = PermissionRequestDialogFragment.newInstance(content, 2)
                        dialog.showIfNotExist(supportFragmentManager, "system_alert_window_permission")
                        return false
                    }
                }

                return true
            }
        })

        setupRecyclerView()
    }

    private fun updateCoverView(visible: Boolean) {
        // Inverse of the switch: true hides the cover, false shows it over the list.
        coverView.visibility = if (visible) View.GONE else View.VISIBLE
    }

    private fun setupRecyclerView() {
        appLockAdapter = AppLockAdapter()

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = appLockAdapter

        appLockAdapter.setOnAppToggleListener(object : AppLockAdapter.OnAppToggleListener {
            override fun onAppToggled(position: Int, appInfo: App) {
                // isLocked is the state before the tap, so lock is the state the user asked for.
                val lock = !appInfo.isLocked

                if (lock) {
                    // Without the feature, locking is refused once one app is already selected;
                    // for example, with one app locked, tapping a second shows the upgrade dialog
                    // and returns without changing the view model or the row.
                    if (!appLockHelper.isFeatureEnabled(this@AppLockActivity) && appLockAdapter.getSelectedCount() >= 1) {
                        if (!FeatureGate().isFeatureEnabled(this@AppLockActivity)) {

                            val message = getString(R.string.dialog_content_limit_applock)
                            val upgradeDialog = UpgradeToProDialogFragment.newInstance(message, "unlock_applock")
                            upgradeDialog.showIfNotExist(supportFragmentManager, "UpgradeToProDialogFragment")
                            return
                        }
                    }

                    // The view model records the change, and markLocked updates the row at
                    // position directly, without waiting for new list data.
                    appLockViewModel.lockApp(appInfo)

                    appLockAdapter.markLocked(position)
                } else {
                    appLockViewModel.unlockApp(appInfo)

                    appLockAdapter.markUnlocked(position)
                }
            }
        })
    }

    override fun onStart() {
        super.onStart()

        val adUnitId = getString(R.string.banner_app_lock)
        AdUtils.loadBanner(adUnitId, adContainerView)

        // Checked on every start while the lock is on, since the user can withdraw these
        // permissions in system settings while away; usage access is asked for first, and overlay
        // only when usage access is already granted.
        if (AppSettings.appLockEnabled) {
            if (permissionHelper.isLollipopMr1OrLater() && !permissionHelper.isPermissionGranted(this)) {
                val message = getString(R.string.dialog_content_need_usage_permission)
                val dialog = PermissionRequestDialogFragment.newInstance(message, 1)
                dialog.showIfNotExist(supportFragmentManager, "usage_permission")
            } else if (permissionHelper.isAndroidQOrLater() && !permissionHelper.canDrawOverlays(this)) {
                val content = getString(R.string.dialog_content_need_system_alert_window_permission)
                val dialog = PermissionRequestDialogFragment.newInstance(content, 2)
                dialog.showIfNotExist(supportFragmentManager, "system_alert_window_permission")
            }
        }
    }

    private fun observeViewModel() {
        appLockViewModel.appInfoLiveData.observe(this, object : Observer<AppLockViewModel.AppListData> {
            override fun onChanged(data: AppLockViewModel.AppListData) {
                // The spinner is hidden when the first list arrives and stays hidden for later
                // updates.
                progressBar.visibility = View.GONE

                appLockAdapter.setAppInfo(data)
            }
        })
    }

    /**
     * Called when the user accepts a PermissionRequestDialogFragment; requestCode is the number
     * given to newInstance, so 1 opens the usage access settings and 2 asks for overlay
     * permission, passing 2 again as its code.
     */
    override fun onPermissionGranted(requestCode: Int?) {
        if (requestCode == 1) {
            if (permissionHelper.isLollipopMr1OrLater()) {
                startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
            }
        } else if (requestCode == 2) {
            permissionHelper.requestOverlayPermission(this@AppLockActivity, 2)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Code 1: once usage access is granted, Android 10 and later also need overlay permission
        // before the switch is turned on; if it is missing, the overlay dialog is shown instead.
        if (requestCode == 1) {
            if (permissionHelper.isPermissionGranted(this)) {
                if (permissionHelper.isAndroidQOrLater()) {
                    if (permissionHelper.canDrawOverlays(this)) {
                        enableAppLockSwitch.setSwitchChecked(true)
                    } else {
                        // Posted to the main looper, so the dialog is shown on a later pass, after
                        // this result has been delivered, not during the callback.
                        Handler().post {
                            val message = getString(R.string.dialog_content_need_system_alert_window_permission)
                            val dialog = PermissionRequestDialogFragment.newInstance(message, 2)
                            dialog.showIfNotExist(supportFragmentManager, "system_alert_window_permission")
                        }
                    }
                } else {
                    enableAppLockSwitch.setSwitchChecked(true)
                }
            }
        } else if (requestCode == 2) {
            if (permissionHelper.canDrawOverlays(this)) {
                enableAppLockSwitch.setSwitchChecked(true)
            }
        } else {
            // Any other request code is passed to the base class unchanged.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
