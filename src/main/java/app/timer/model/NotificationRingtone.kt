/*
 * Pairs a ringtone's display name with a uri that can be reassigned.
 */
package app.timer.model

data class NotificationRingtone(val name: String, var uri: String)
