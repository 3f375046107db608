package app.util

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import androidx.core.os.ConfigurationCompat
import app.prefs.AppSettings
import com.AT.PomodoroTimer.timer.R
import java.util.Locale

/**
 * Keeps the language chosen in the settings in AppSettings.language ("auto" follows the system)
 * and applies it as the app's locale.
 */
object LanguageUtils {
    private const val AUTO = "auto"

    // "auto" first, then each language the app has strings for (values/ holds English).
    private val languages = listOf(AUTO, "en")

    fun getLanguages(): List<String> = languages

    fun getCurrentLanguage(): String = AppSettings.language

    fun saveLanguage(language: String) {
        AppSettings.language = language
    }

    fun getLocale(language: String): Locale {
        if (language == AUTO) {
            // "auto" reads the system's first locale, not the app's overridden one, and falls back
            // to the JVM default.
            return ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0] ?: Locale.getDefault()
        }
        // Other values are language tags, e.g. "en".
        return Locale.forLanguageTag(language)
    }

    fun currentLocale(): Locale = getLocale(getCurrentLanguage())

    // Only language and country pick the resources; script and variant are dropped.
    fun normalizeLocale(locale: Locale): Locale = Locale(locale.language, locale.country)

    fun applyLocale(locale: Locale) {
        // Sets only the JVM default; updateResources changes what the resources use.
        Locale.setDefault(locale)
    }

    // Puts the saved language into the context's resources.
    @Suppress("DEPRECATION")
    fun updateResources(context: Context) {
        val resources = context.resources
        // A copy, so the live configuration is untouched until updateConfiguration.
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(normalizeLocale(currentLocale()))
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    // Recreates the open screens so they show the language.
    fun refresh() {
        ActivityTracker.forEachActivity { it.recreate() }
    }

    fun getLanguageName(context: Context, language: String): String {
        if (language == AUTO) {
            return context.getString(R.string.language_auto)
        }
        val locale = getLocale(language)
        // Named in its own language, first letter capitalized by that locale's rules.
        return locale.getDisplayName(locale).replaceFirstChar { it.titlecase(locale) }
    }
}
