/*
 * Wraps android.util.Log behind one global switch and a shared tag. Logging starts disabled, and
 * every level method returns early until setEnabled(true) is called. setTag puts the tag in
 * brackets, and a non-empty sub-tag is appended in brackets as well.
 */
package app.util

import android.util.Log

object AppLogger {
    private var TAG = "FanLog"
    private var IS_LOG_ENABLE = false
    fun setTag(value: String) {
        TAG = value.wrap()
    }

    fun setEnabled(enabled: Boolean) {
        IS_LOG_ENABLE = enabled
    }

    fun logDebug(subTag: String? = null, message: String) {
        if (!IS_LOG_ENABLE) {
            return
        }
        Log.d(getTag(subTag), message)
    }

    fun logDebugMessage(message: String) {
        logDebug(message = message)
    }


    fun logInfo(subTag: String?, message: String) {
        if (!IS_LOG_ENABLE) {
            return
        }
        Log.i(getTag(subTag), message)
    }

    fun logWarning(subTag: String?, message: String) {
        if (!IS_LOG_ENABLE) {
            return
        }
        Log.w(getTag(subTag), message)
    }

    fun logError(subTag: String?, message: String) {
        if (!IS_LOG_ENABLE) {
            return
        }
        Log.e(getTag(subTag), message)
    }

    fun logErrorWithThrowable(
        subTag: String? = null,
        message: String,
        throwable: Throwable
    ) {
        if (!IS_LOG_ENABLE) {
            return
        }
        Log.e(getTag(subTag), message, throwable)
    }

    fun logException(message: String, throwable: Throwable) {
        logErrorWithThrowable(message = message, throwable = throwable)
    }

    /**
     * For example, tag "[App]" with sub-tag "Net" gives "[App][Net]". A null or empty sub-tag
     * gives the tag alone.
     */
    private fun getTag(subTag: String?): String {
        return if (subTag.isNullOrEmpty()) {
            TAG
        } else "$TAG${subTag.wrap()}"
    }
}
