/*
 * Keeps the user's theme as an enum name in AppSettings and maps it to a style resource. setTheme
 * stores a new name and recreates each tracked activity so it reapplies the style. The getters
 * read the stored name back on every call, so nothing is cached here.
 */
package app.core

import android.content.Context
import android.util.TypedValue
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import app.prefs.AppSettings
import app.util.ActivityTracker
import com.AT.PomodoroTimer.timer.R

object ThemeManager {

    enum class AppTheme {
        Default, Yellow, Blue, Green, Pink, Purple
    }

    private fun mapAppTheme(theme: AppTheme): Int {
        return when (theme) {
            AppTheme.Default -> R.style.AppTheme
            AppTheme.Blue -> R.style.AppTheme_Blue
            AppTheme.Yellow -> R.style.AppTheme_Yellow
            AppTheme.Green -> R.style.AppTheme_Green
            AppTheme.Pink -> R.style.AppTheme_Pink
            AppTheme.Purple -> R.style.AppTheme_Purple
        }
    }

    fun setTheme(theme: AppTheme, forceUpdate: Boolean = false) {
        // AppTheme.valueOf throws IllegalArgumentException if the stored name isn't one of the
        // enum constants.
        val currentTheme = AppTheme.valueOf(AppSettings.selectedThemeName)
        // forceUpdate recreates the activities even when the theme hasn't changed.
        if (currentTheme != theme || forceUpdate) {
            AppSettings.selectedThemeName = theme.name
            ActivityTracker.forEachActivity { it.recreate() }
        }
    }

    fun getSavedTheme(): AppTheme {
        return AppTheme.valueOf(AppSettings.selectedThemeName)
    }

    fun getThemeResId(): Int {
        return mapAppTheme(getSavedTheme())
    }

    @ColorInt
    fun getThemeColor(context: Context): Int {
        // Reads colorPrimary from the saved theme's style rather than from the context's own
        // theme, so the result follows the saved theme for any context. redPrimary is the fallback
        // when the style lacks that attribute.
        val ta = context.obtainStyledAttributes(getThemeResId(), intArrayOf(R.attr.colorPrimary))
        val primaryColor = ta.getColor(0, ContextCompat.getColor(context, R.color.redPrimary))
        // The TypedArray must be recycled once its value has been read.
        ta.recycle()
        return primaryColor
    }

    fun getThemes(): List<AppTheme> {
        return AppTheme.values().toList()
    }

    /**
     * Fetches the primary color of the theme
     * @return the primary color of the theme used by the given context
     */
    @ColorInt
    fun getPrimaryColor(context: Context): Int {
        val typedValue = TypedValue()
        val typedArray = context.obtainStyledAttributes(typedValue.data, intArrayOf(R.attr.colorPrimary))
        val color = typedArray.getColor(0, ContextCompat.getColor(context, R.color.redPrimary))
        typedArray.recycle()
        return color
    }

}
