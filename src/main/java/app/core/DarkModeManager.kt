/*
 * Stores the user's dark mode choice in AppSettings as an integer code from DarkMode and passes
 * the matching night mode to AppCompatDelegate, so the stored code and the applied mode change
 * together. applySavedMode reads the stored code and applies it again. applyDayMode and
 * applyNightMode write the code first and then set the mode. getModeLabel and isNightModeActive
 * read only the stored code, while isSystemInDarkMode reads the context's current configuration.
 */
package app.core

import android.content.Context
import android.content.res.Configuration

import androidx.appcompat.app.AppCompatDelegate

import app.prefs.AppSettings

import com.AT.PomodoroTimer.timer.R

/**
 * 深色模式的设置与查询
 */
object DarkModeManager {
    fun applySavedMode() {
        val mode = AppSettings.darkMode
        // A stored code that matches none of the three entries makes this chain do nothing, so
        // AppCompatDelegate keeps its current default.
        if (mode == DarkMode.Day.value) {
            // set to day
            applyDayMode()
        } else if (mode == DarkMode.Night.value) {
            // set to night
            applyNightMode()
        } else if (mode == DarkMode.FollowSystem.value) {
            // follow system
            AppSettings.darkMode = DarkMode.FollowSystem.value
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }
    }

    fun applyDayMode() {
        AppSettings.darkMode = DarkMode.Day.value
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }


    fun applyNightMode() {
        AppSettings.darkMode = DarkMode.Night.value
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
    }


    /**
     * Maps the stored code to a display string: Day gives off, Night gives on and FollowSystem
     * gives its own label. Any other code throws instead of falling back to a default.
     */
    fun getModeLabel(context: Context): String {
        val label: String
        val mode = AppSettings.darkMode
        if (mode == DarkMode.Day.value) {
            label = context.getString(R.string.off)
        } else if (mode == DarkMode.Night.value) {
            label = context.getString(R.string.on)
        } else if (mode == DarkMode.FollowSystem.value) {
            label = context.getString(R.string.follow_system)
        } else {
            throw IllegalArgumentException("Unknown dark mode: " + AppSettings.darkMode)
        }
        return label
    }

    fun isSystemInDarkMode(context: Context): Boolean {
        // uiMode packs several fields into one int. Masking keeps only the night bits, so a
        // configuration that is night-yes with any UI type still compares equal to
        // UI_MODE_NIGHT_YES.
        val currentNightMode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return currentNightMode == Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * True only for an explicit Night choice. With FollowSystem it returns false even when the
     * system is dark; isSystemInDarkMode answers that case.
     */
    fun isNightModeActive(): Boolean {
        return AppSettings.darkMode == DarkMode.Night.value
    }

    /**
     * value is the integer kept in AppSettings.darkMode, so changing these numbers would make
     * choices already stored map to a different mode or to none.
     */
    enum class DarkMode(val value: Int) {
        Day(1), Night(2), FollowSystem(3)
    }
}
