// Stand-in for the analytics service (Firebase Analytics, not used here): each event is written
// through AppLogger.
package app.util

import android.os.Bundle

object EventLogger {
    fun logEvent(name: String, bundle: Bundle? = null) {
        AppLogger.logInfo("Event", if (bundle == null) name else "$name $bundle")
    }

    fun logToggle(on: Boolean, enabledEvent: String, disabledEvent: String) {
        logEvent(if (on) enabledEvent else disabledEvent)
    }
}
