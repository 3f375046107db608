/*
 * Builds the settings screen, where every row shares one click listener that switches on the view
 * id to open another screen or a dialog. initItems gives each row its title, plus a current value
 * or a trailing icon where the row needs one. Dark mode is a dialog-backed row on Android 10 and
 * later and a direct toggle switch below that, and FeatureGate gates both. The two ringtone rows
 * need READ_EXTERNAL_STORAGE: a click without it requests the permission, and
 * onRequestPermissionsResult opens the chooser once it is granted. onStart refreshes the ringtone
 * labels and reloads the banner each time the screen becomes visible.
 */
package com.AT.PomodoroTimer.timer.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.core.DarkModeManager
import app.core.FeatureGate
import app.core.ThemeManager
import app.prefs.AppSettings
import app.util.AdUtils
import app.util.LanguageUtils
import app.util.AppHelper.startActivitySafely
import app.util.EventLogger.logEvent
import app.util.AppHelper.showIfNotExist
import com.AT.PomodoroTimer.timer.R
import com.AT.PomodoroTimer.timer.ui.dialog.ActivityDialogFragment
import com.AT.PomodoroTimer.timer.ui.dialog.DarkModeDialog
import com.AT.PomodoroTimer.timer.ui.dialog.ThemePickerDialog
import com.AT.PomodoroTimer.timer.ui.dialog.UpgradeToProDialogFragment
import com.AT.PomodoroTimer.timer.ui.view.TextSwitch
import com.AT.PomodoroTimer.timer.ui.view.TextValue

/**
 * Implementing DarkModeChangeListener gives this screen onModeChanged, which updates the dark-mode
 * row's label after the mode changes.
 */
class SettingActivity : BaseActivity(), DarkModeDialog.DarkModeChangeListener {
    /**
     * Nullable because it is assigned only on Android 10 and later; below that it stays null and
     * onModeChanged does nothing.
     */
    private var darkModeItem: TextValue? = null
    private lateinit var workDoneRingtoneItem: TextValue
    private lateinit var breakDoneRingtoneItem: TextValue
    private lateinit var adContainer: ViewGroup
    /**
     * One FeatureGate instance serves both dark-mode gates: the switch's onBeforeChange and the
     * dark-mode row click.
     */
    private val proChecker = FeatureGate()
    /**
     * Recomputed on every read: in system dark mode it uses the dark-theme text color resource,
     * otherwise black, so the arrow contrasts with the background.
     */
    private val arrowColor: Int?
        get() {
            return if (DarkModeManager.isSystemInDarkMode(this)) ContextCompat.getColor(
                this,
                R.color.dark_them_textSendColor
            ) else Color.BLACK
        }

    private fun initItems() {
        // One variable is reused for every row; each view id must resolve to a TextValue, because
        // findViewById casts to that type.
        var item = findViewById<TextValue>(R.id.tvt_task)
        item.titleText = getString(R.string.item_title_task)
        item.rightImage = R.drawable.ic_vector_right_indicator_arrow
        item.rightImageColor = arrowColor
        item.setOnClickListener(itemClickListener)
        item = findViewById(R.id.tvt_work_done_ringtone)
        // The two ringtone rows are kept in fields so refreshRingtoneValues can update their value
        // text later without looking them up again.
        workDoneRingtoneItem = item
        item.titleText = getString(R.string.item_title_work_done_ringtone)
        item.setOnClickListener(itemClickListener)
        item = findViewById(R.id.tvt_break_done_ringtone)
        breakDoneRingtoneItem = item
        item.titleText = getString(R.string.item_title_break_done_ringtone)
        item.setOnClickListener(itemClickListener)
        // This runs only after both lateinit ringtone fields are assigned above; calling it
        // earlier would throw because they are uninitialized.
        refreshRingtoneValues()

        item = findViewById<TextValue>(R.id.tvt_about)
        item.titleText = getString(R.string.item_title_about)
        item.rightImage = R.drawable.ic_vector_right_indicator_arrow
        item.rightImageColor = arrowColor
        item.setOnClickListener(itemClickListener)
        item = findViewById<TextValue>(R.id.tvt_how_to_us)
        item.titleText = getString(R.string.title_how_to_use)
        item.rightImage = R.drawable.ic_vector_right_indicator_arrow
        item.rightImageColor = arrowColor
        item.setOnClickListener(itemClickListener)
        item = findViewById(R.id.tvt_theme)
        item.titleText = getString(R.string.item_title_theme)
        item.rightImage = R.drawable.ic_vector_circle
        // The theme row shows a circle tinted with the current primary color instead of an arrow,
        // previewing the active theme.
        item.rightImageColor = ThemeManager.getPrimaryColor(this)
        item.setOnClickListener(itemClickListener)

        // dark mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            item = findViewById(R.id.tvt_dark_mode)
            darkModeItem = item
            // darkModeItem was already set to the looked-up value, so if the row is absent from
            // the layout it stays null and is never shown.
            if (item != null) {
                item.titleText = getString(R.string.item_title_dark_mode)
                darkModeItem!!.valueText = DarkModeManager.getModeLabel(this)
                darkModeItem!!.setOnClickListener(itemClickListener)
                darkModeItem!!.setVisibility(View.VISIBLE)
            }
        } else {
            val switchDarkMode = findViewById<TextSwitch>(R.id.ts_dark_mode)
            switchDarkMode.setVisibility(View.VISIBLE)
            // The switch starts from the current night-mode state, so it matches what the user
            // already sees.
            switchDarkMode.setSwitchChecked(DarkModeManager.isNightModeActive())
            switchDarkMode.title.text = getString(R.string.item_title_dark_mode)
            switchDarkMode.setOnCheckedChangeListener(object : TextSwitch.OnSwitchChangeListener {
                override fun onSwitchChanged(switchView: TextSwitch, isChecked: Boolean) {
                    // Checked applies night mode and unchecked applies day mode, and each logs its
                    // own event name.
                    if (isChecked) {
                        DarkModeManager.applyNightMode()
                        logEvent("f_dark_mode_enabled")
                    } else {
                        DarkModeManager.applyDayMode()
                        logEvent("f_dark_mode_disabled")
                    }
                }

                // Returning false vetoes the toggle and leaves the switch unchanged. When the
                // feature is enabled, the decision goes to the listener's default onBeforeChange;
                // otherwise the upgrade dialog is shown under a fixed tag.
                override fun onBeforeChange(switchView: TextSwitch, toCheck: Boolean): Boolean {
                    if (proChecker.isFeatureEnabled(this@SettingActivity)) {
                        return super.onBeforeChange(switchView, toCheck)
                    } else {
                        val msg = getString(R.string.dialog_content_unlock_dark_mode_feature)
                        val dialog = UpgradeToProDialogFragment.newInstance(msg, "unlock_dark_theme")
                        dialog.showIfNotExist(supportFragmentManager, "UpgradeToProDialogFragment")
                        return false
                    }
                }
            })
        }

        // app lock
        item = findViewById(R.id.tvt_app_lock)
        item.titleText = getString(R.string.item_title_app_lock)
        item.rightImage = R.drawable.ic_vector_right_indicator_arrow
        item.rightImageColor = arrowColor
        item.setOnClickListener(itemClickListener)

        //language
        item = findViewById<TextValue>(R.id.tvt_language)
        item.titleText = getString(R.string.language)
        // The value shows the display name of the current language, resolved from the code that
        // LanguageUtils reports.
        val languageName =
            LanguageUtils.getLanguageName(this, LanguageUtils.getCurrentLanguage())
        item.valueText = languageName
        item.setOnClickListener(itemClickListener)
    }

    /**
     * Called after the dark mode changes; it re-reads the mode label so the row shows the new
     * choice.
     */
    override fun onModeChanged() {
        if (darkModeItem != null) {
            darkModeItem!!.valueText = DarkModeManager.getModeLabel(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setupContent, because every findViewById in initItems
        // depends on it.
        setContentView(R.layout.activity_setting)
        setupContent()
    }

    private fun setupContent() {
        initToolbar().setTitle(getString(R.string.title_setting))
        initItems()
        // adContainer is assigned here in onCreate, which runs before onStart, so loadBanner never
        // reads the lateinit field uninitialized.
        adContainer = findViewById(R.id.ad_view_container)
    }

    private fun loadBanner() {
        // The banner uses the ad unit id stored in this screen's own string resource.
        val adUnit = getString(R.string.banner_setting)
        AdUtils.loadBanner(adUnit, adContainer)
    }

    private fun refreshRingtoneValues() {
        val workDoneRingtoneName = AppSettings.workDoneNotificationRingtoneName
        // A null stored name means no custom ringtone was picked, so the row shows the default
        // label instead.
        workDoneRingtoneItem.valueText = workDoneRingtoneName ?: getString(R.string.str_default)
        val breakDoneRingtoneName = AppSettings.breakDoneNotificationRingtoneName
        breakDoneRingtoneItem.valueText = breakDoneRingtoneName ?: getString(R.string.str_default)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // The permission result can come back empty when the request is interrupted, so nothing is
        // launched then.
        if (grantResults.size < 1) {
            return
        }
        // Only the first result is read, because each request from this screen asks for exactly
        // one permission.
        val granted = grantResults[0] == PackageManager.PERMISSION_GRANTED
        // A denial does nothing; tapping the row again asks for the permission again.
        if (granted) {
            // The request code records which row asked, so a grant opens the chooser for that same
            // ringtone.
            if (requestCode == REQUEST_READ_STORAGE_WORK_DONE) {
                ChooseNotificationRingtoneActivity.launchForWorkDone(this)
            } else if (requestCode == REQUEST_READ_STORAGE_BREAK_DONE) {
                ChooseNotificationRingtoneActivity.launchForBreakDone(this)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // onStart also runs on return from the ringtone chooser, so the labels pick up a new
        // selection; the banner is reloaded on every start.
        refreshRingtoneValues()
        loadBanner()
    }

    /**
     * Every clickable row shares this listener; ids without a branch fall to the empty else and do
     * nothing.
     */
    private val itemClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            when (view.id) {
                R.id.tvt_task -> {
                    val taskListIntent = Intent(this@SettingActivity, TaskListActivity::class.java)
                    startActivity(taskListIntent)
                }

                // This branch is reachable only on Android 10 and later, because only there does
                // initItems attach this listener to the dark-mode row.
                R.id.tvt_dark_mode ->                     // android 10
                    if (proChecker.isFeatureEnabled(this@SettingActivity)) {
                        val darkModeDialog = DarkModeDialog()
                        darkModeDialog.showIfNotExist(supportFragmentManager, "ChooseDarkModeDialogFragment")
                    } else {
                        val msg = getString(R.string.dialog_content_unlock_dark_mode_feature)
                        val dialog = UpgradeToProDialogFragment.newInstance(msg, "unlock_dark_theme")
                        dialog.showIfNotExist(supportFragmentManager, "UpgradeToProDialogFragment")
                    }

                // If the permission is already granted, the chooser opens at once; otherwise the
                // permission is requested, and the grant path in onRequestPermissionsResult opens
                // the same chooser.
                R.id.tvt_work_done_ringtone -> if (ContextCompat.checkSelfPermission(
                        this@SettingActivity,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    ChooseNotificationRingtoneActivity.launchForWorkDone(this@SettingActivity)
                } else {
                    ActivityCompat.requestPermissions(
                        this@SettingActivity,
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                        REQUEST_READ_STORAGE_WORK_DONE
                    )
                }

                // Same flow as the work-done row, with a separate request code so the grant opens
                // the break-done chooser.
                R.id.tvt_break_done_ringtone -> if (ContextCompat.checkSelfPermission(
                        this@SettingActivity,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    ChooseNotificationRingtoneActivity.launchForBreakDone(this@SettingActivity)
                } else {
                    ActivityCompat.requestPermissions(
                        this@SettingActivity,
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                        REQUEST_READ_STORAGE_BREAK_DONE
                    )
                }

                R.id.tvt_about -> {
                    val aboutIntent = Intent(this@SettingActivity, AboutActivity::class.java)
                    startActivity(aboutIntent)
                }

                R.id.tvt_how_to_us -> {
                    val howToUseIntent = Intent(this@SettingActivity, HowToUseActivity::class.java)
                    startActivity(howToUseIntent)
                }

                R.id.tvt_theme -> {
                    // The theme picker is held as an ActivityDialogFragment<Activity> and shown
                    // under its own tag.
                    val themePickerDialog: ActivityDialogFragment<Activity> = ThemePickerDialog()
                    themePickerDialog.show(
                        supportFragmentManager,
                        "ChooseThemeDialogFragment"
                    )
                }

                R.id.tvt_app_lock -> {
                    val intent = Intent(this@SettingActivity, AppLockActivity::class.java)
                    startActivity(intent)
                }

                R.id.tvt_language -> {
                    val i = Intent(this@SettingActivity, ChooseLanguageActivity::class.java)
                    this@SettingActivity.startActivitySafely(i)
                }

                else -> {}
            }
        }
    }

    companion object {
        /**
         * The two codes must stay distinct, because onRequestPermissionsResult uses them to choose
         * which chooser to open.
         */
        private const val REQUEST_READ_STORAGE_WORK_DONE = 1
        private const val REQUEST_READ_STORAGE_BREAK_DONE = 2
    }
}
