/*
 * Builds Material snackbars without showing them, so callers still call show(); success and
 * warning only add a background tint.
 */
package helper

import android.graphics.Color
import android.view.View
import com.google.android.material.snackbar.Snackbar

/** Snackbars for a result: plain, success (green) and warning (orange). */
object SnackbarHelper {
    fun make(view: View, text: String, duration: Int): Snackbar = Snackbar.make(view, text, duration)

    fun makeSuccess(view: View, text: String, duration: Int): Snackbar =
        make(view, text, duration).setBackgroundTint(Color.rgb(46, 125, 50))

    /**
     * Warnings always use LENGTH_LONG.
     */
    fun makeWarning(view: View, text: String): Snackbar =
        make(view, text, Snackbar.LENGTH_LONG).setBackgroundTint(Color.rgb(230, 81, 0))
}
