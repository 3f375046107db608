package app.prefs

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import app.core.DarkModeManager
import app.core.ThemeManager
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * preferencesAdapter
 * manage pref in a object
 * @property appLockEnabled Boolean if user enabled app lock .
 * @property darkMode Int current mode of dark mode
 * @property forcePro Boolean force user to pro
 * @property isPieChart Boolean if chart is pie chart
 * @property breakDoneNotificationRingtoneName String? break done notification ringtone name
 * @property workDoneNotificationRingtoneName String? work done notification ringtone name
 * @property breakDoneNotificationRingtoneUri String break done notification ringtone uri
 * @property hasChristmasDiscountShown Boolean
 * @property isDebug Boolean
 * @property shouldShowTutorialGuide Boolean should show tutorial guide
 * @property shouldKeepScreenOn Boolean should keep screen on
 * @property shouldNeverShowIgnoreBatteryOptimization Boolean never show ignore optimization dialog
 * @property shouldNeverShowTaskTip Boolean never show hint about associating task.
 * @property workDoneNotificationRingtoneUri String work done notification ringtone uri
 * @property isProUser Boolean is user a pro one
 * @property lastVersionCode last app version code
 * @property screenShotModeEnabled Boolean is screen shot mode
 * @property shouldRateNeverShow Boolean never show rate dialog
 * @property finishedCount Long
 * @property workTimeDurationMillis Long work time duration in ms
 * @property selectedThemeName String
 * @property language String ,"auto" by default
 * @property isSoundEnabled Boolean
 * @property alwaysShowAd Boolean always show ad
 * @property frcDebug Boolean force frc to enable debug mode
 * @property orderInfo String? user's order information.
 * @property breakTimeDurationMillis Long break time duration in ms
 * @property showRateDialogMaxFinishedCount Long
 * @property longBreakTimeDurationMillis Long long break duration
 * @property workSessionsBeforeLongBreak Int (sessions)
 * @property isFirstLaunch Boolean is app's first launch
 */
object AppSettings {
    /**
     * Must be called once, before any setting is read or written, since every property delegates
     * to PrefStore's SharedPreferences.
     */
    fun init(context: Context) {
        PrefStore.init(context)
    }

    //app's version code
    var versionCode: Int by PrefStore.intPref("version_code", 0)

    //last app version code
    var lastVersionCode: Int by PrefStore.intPref("last_version_code", 0)

    //app's launch times
    var launchTimes: Long by PrefStore.longPref("launch_times", 0)

    //does app always shows ad
    var alwaysShowAd: Boolean by PrefStore.booleanPref("always_show_ad", false)

    // app level screen shot mode
    var screenShotModeEnabled: Boolean by PrefStore.booleanPref("screen_shot_mode", false)

    //app level debug mode
    var isDebug: Boolean by PrefStore.booleanPref("debug_mode", false)

    //frc debugging mode
    var frcDebug: Boolean by PrefStore.booleanPref("frc_debug_mode", false)

    //force user to pro mode
    var forcePro: Boolean by PrefStore.booleanPref("force_pro", false)

    //task work time duration
    var workTimeDurationMillis: Long by PrefStore.longPref("work_time_duration", 30 * 60 * 1000)

    //task break duration
    var breakTimeDurationMillis: Long by PrefStore.longPref("break_time_duration", 5 * 60 * 1000)

    //is screen kept on
    var shouldKeepScreenOn: Boolean by PrefStore.booleanPref("should_keep_screen_on", true)

    //user enable notification sound
    var isSoundEnabled: Boolean by PrefStore.booleanPref("notification_sound", true)

    //long break
    var isLongBreakEnabled: Boolean by PrefStore.booleanPref("long_break", false)

    //long break duration
    var longBreakTimeDurationMillis: Long by PrefStore.longPref(
        "long_break_duration",
        20 * 60 * 1000
    )

    //how many work sessions need to be finished before long break
    var workSessionsBeforeLongBreak: Int by PrefStore.intPref("work_sessions_before_long_break", 3)

    //disable wifi when work is working
    var disableWifiDuringWorkSessionEnabled: Boolean by PrefStore.booleanPref(
        "disable_wifi_during_work_session",
        false
    )

    //never show the rate dialog.
    var shouldRateNeverShow: Boolean by PrefStore.booleanPref("rate_never_show", false)

    //finished task count
    var finishedCount: Long by PrefStore.longPref("finished_count", 0)

    //max finished count to show rate dialog
    var showRateDialogMaxFinishedCount: Long by PrefStore.longPref(
        "show_rate_dialog_max_finished_count",
        1
    )

    /**
     * The default is a plain marker string, not a content URI, so readers must handle it
     * separately before parsing.
     */
    var workDoneNotificationRingtoneUri: String by PrefStore.stringPrefWithDefault(
        key = "work_done_notification_ringtone_uri",
        defaultValue = "default_end_ringtone"
    )

    /**
     * Same marker default as the work-done ringtone, so both notifications fall back to the same
     * sound.
     */
    var breakDoneNotificationRingtoneUri: String by PrefStore.stringPrefWithDefault(
        key = "break_done_notification_ringtone_uri",
        defaultValue = "default_end_ringtone"
    )

    /**
     * Null means no ringtone name has been stored; readers must handle that case.
     */
    var workDoneNotificationRingtoneName: String? by PrefStore.stringPref(
        "work_done_notification_ringtone_name",
        null
    )

    /**
     * Null means no ringtone name has been stored, as with the work-done name.
     */
    var breakDoneNotificationRingtoneName: String? by PrefStore.stringPref(
        "break_done_notification_ringtone_name",
        null
    )

    /**
     * -1 is the value read when no task id has been stored yet.
     */
    var lastTaskId: Long by PrefStore.longPref("last_task_id", -1)
    var shouldNeverShowTaskTip: Boolean by PrefStore.booleanPref("never_show_task_tip", false)
    /**
     * The stored value is an AppTheme enum name, so renaming the Default constant changes the
     * fallback for users who never picked a theme.
     */
    var selectedThemeName: String by PrefStore.stringPrefWithDefault(
        "theme_name",
        ThemeManager.AppTheme.Default.name
    )

    var shouldNeverShowIgnoreBatteryOptimization: Boolean by PrefStore.booleanPref(
        "never_show_ignore_battery_optimization",
        false
    )

    var isProUser: Boolean by PrefStore.booleanPref("pro_user", false)
    var orderInfo: String? by PrefStore.stringPref("order_info", null)
    var appLockEnabled: Boolean by PrefStore.booleanPref("app_lock_enabled", false)
    val isFirstLaunch: Boolean
        get() {
            // True while versionCode is still its default of 0, so it stays true until something
            // stores a positive version code.
            return versionCode <= 0
        }

    //should show tutorial guide
    var shouldShowTutorialGuide: Boolean by PrefStore.booleanPref(
        "should_show_tutorial_guide",
        true
    )

    //christmas discount block has shown before or not.
    var hasChristmasDiscountShown: Boolean by PrefStore.booleanPref(
        "has_christmas_discount_shown",
        false
    )

    /**
     * "auto" is the value read when the user has never chosen a language.
     */
    var language: String by PrefStore.stringPrefWithDefault("language", "auto")

    //is free trial dialog has shown
    var reportFreeTryHasShown: Boolean by PrefStore.booleanPref(
        "report_free_try_has_shown",
        false
    )

    //when did the free try start
    var reportFreeTryStartTime: Long by PrefStore.longPref(
        "report_free_try_start_time",
        0
    )

    //dark mode, a DarkModeManager.DarkMode value
    var darkMode: Int by PrefStore.intPref("dark_mode", DarkModeManager.DarkMode.Day.value)

    //is report chart a pie chart
    var isPieChart: Boolean by PrefStore.booleanPref("is_pie_chart", true)

    private var backupTipNeverShown: Boolean by PrefStore.booleanPref("never_show_backup_tip", false)
    fun isNeverShowBackupTip() = backupTipNeverShown
    fun setNeverShowBackupTip(neverShow: Boolean) {
        backupTipNeverShown = neverShow
    }

    /**
     * The suppression covers every setter below, which all use commit() instead of apply().
     */
    @SuppressLint("ApplySharedPref")
    private object PrefStore {
        private lateinit var sharedPreferences: SharedPreferences

        fun init(context: Context) {
            // All delegates read and write this single field, so init must run before any property
            // of AppSettings is touched; an earlier access throws
            // UninitializedPropertyAccessException because the field is lateinit.
            sharedPreferences = context.getSharedPreferences("time_master", Context.MODE_PRIVATE)
        }

        // Each factory returns a delegate bound to one key; two properties given the same key
        // would overwrite each other's value.
        fun booleanPref(key: String, defaultValue: Boolean): ReadWriteProperty<Any, Boolean> =
            BooleanPreference(key, defaultValue)

        fun intPref(key: String, defaultValue: Int): ReadWriteProperty<Any, Int> =
            IntPreference(key, defaultValue)

        fun longPref(key: String, defaultValue: Long): ReadWriteProperty<Any, Long> =
            LongPreference(key, defaultValue)

        fun stringPref(key: String, defaultValue: String?): ReadWriteProperty<Any, String?> =
            StringPreference(key, defaultValue)

        fun stringPrefWithDefault(key: String, defaultValue: String): ReadWriteProperty<Any, String> =
            DefaultStringPreference(key, defaultValue)

        // Boolean setting stored under a fixed key; reads fall back to defaultValue while the key
        // is unset.
        private class BooleanPreference(
            private val key: String,
            private val defaultValue: Boolean
        ) : ReadWriteProperty<Any, Boolean> {

            // Reads go straight to SharedPreferences each time, so values are never cached in this
            // object.
            override fun getValue(thisRef: Any, property: KProperty<*>) =
                sharedPreferences.getBoolean(key, defaultValue)

            override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) {
                // commit() writes to disk synchronously and blocks the calling thread until done;
                // the lint warning about apply() is suppressed on PrefStore for this reason. Each
                // assignment is its own transaction, so setting several properties in a row is not
                // atomic.
                sharedPreferences.edit().putBoolean(key, value).commit()
            }
        }

        // Int setting; the default applies only while the key is missing.
        private class IntPreference(
            private val key: String,
            private val defaultValue: Int
        ) : ReadWriteProperty<Any, Int> {
            /**
             * getInt throws ClassCastException if the key holds a value of another type, so a key
             * must keep one type across changes.
             */
            override fun getValue(thisRef: Any, property: KProperty<*>) =
                sharedPreferences.getInt(key, defaultValue)

            override fun setValue(thisRef: Any, property: KProperty<*>, value: Int) {
                sharedPreferences.edit().putInt(key, value).commit()
            }
        }

        // Long setting; durations are stored in milliseconds, e.g. 30 * 60 * 1000 = 1,800,000 for
        // the 30-minute default.
        private class LongPreference(
            private val key: String,
            private val defaultValue: Long
        ) : ReadWriteProperty<Any, Long> {
            /**
             * Same type rule as for ints: reusing a key that once held an Int makes getLong throw.
             */
            override fun getValue(thisRef: Any, property: KProperty<*>) =
                sharedPreferences.getLong(key, defaultValue)

            override fun setValue(thisRef: Any, property: KProperty<*>, value: Long) {
                sharedPreferences.edit().putLong(key, value).commit()
            }
        }

        // Nullable string setting; with a null default, an unset key reads as null.
        private class StringPreference(
            private val key: String,
            private val defaultValue: String?
        ) : ReadWriteProperty<Any, String?> {
            override fun getValue(thisRef: Any, property: KProperty<*>) =
                sharedPreferences.getString(key, defaultValue)

            override fun setValue(thisRef: Any, property: KProperty<*>, value: String?) {
                // Passing null to putString removes the key, so the next read returns defaultValue
                // again.
                sharedPreferences.edit().putString(key, value).commit()
            }
        }

        // Non-null variant of StringPreference: a missing key yields defaultValue, never null.
        private class DefaultStringPreference(
            private val key: String,
            private val defaultValue: String
        ) : ReadWriteProperty<Any, String> {
            /**
             * getString returns null only when null is stored under the key, which this delegate's
             * setter never writes, so the empty-string fallback just keeps the non-null return
             * type.
             */
            override fun getValue(thisRef: Any, property: KProperty<*>) =
                sharedPreferences.getString(key, defaultValue)?:""

            override fun setValue(thisRef: Any, property: KProperty<*>, value: String) {
                sharedPreferences.edit().putString(key, value).commit()
            }
        }
    }
}
