/*
 * Forwards a throwable to Firebase Crashlytics as a non-fatal report.
 */
package app.util

import com.google.firebase.crashlytics.FirebaseCrashlytics

object ExceptionReporter {
fun recordException(throwable: Throwable) {
    FirebaseCrashlytics.getInstance().recordException(throwable)
}
}
