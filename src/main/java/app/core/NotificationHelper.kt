/*
 * Builds the timer's notifications and the Android O+ channels they post to. buildNotification is
 * the entry point: it first calls createChannels, then builds either the finished alert through
 * buildCountDownFinishedNotification or a quiet countdown notification on the normal channel. The
 * finished alert uses a per-phase channel whose id embeds the chosen ringtone, so getChannelId
 * must give the same id in createChannel, in the alert builder and in deleteChannel. A tap on the
 * notification and every action button open MainActivity, and each action carries its own action
 * string.
 */
package app.core

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.text.format.DateUtils
import androidx.core.app.NotificationCompat
import app.timer.model.TimerState
import app.prefs.AppSettings
import app.util.ExceptionReporter
import com.AT.PomodoroTimer.timer.R
import com.AT.PomodoroTimer.timer.ui.activity.MainActivity

class NotificationHelper {

    /**
     * Picks which ringtone setting and which channel id prefix a channel uses; the LongBreak timer
     * state maps to Break.
     */
    enum class TimerPhase { Work, Break }

    /**
     * Registers the high-importance channel for one phase. The id includes the current ringtone,
     * so picking a new ringtone yields a new channel rather than an edit of the old one. The
     * system keeps the sound of a channel that already exists, so reusing one id would leave the
     * old sound in place.
     */
    private fun createChannel(context: Context, phase: TimerPhase, notificationManager: NotificationManager) {
        val ringtone = when (phase) {
            TimerPhase.Work -> AppSettings.workDoneNotificationRingtoneUri
            TimerPhase.Break -> AppSettings.breakDoneNotificationRingtoneUri
        }
        val channelId = getChannelId(phase, ringtone)
        val name = when (phase) {
            TimerPhase.Work -> context.getString(R.string.notification_channel_desc_timer_work_completed, context.getString(R.string.app_name))
            TimerPhase.Break -> context.getString(R.string.notification_channel_desc_timer_break_completed, context.getString(R.string.app_name))
        }

        val channel = NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH).apply {
            // A null ringtone or the "default_end_ringtone" value leaves the channel on the
            // system's default sound.
            if (ringtone != null && ringtone != "default_end_ringtone") {
                setSound(Uri.parse(ringtone), null)
            }
            enableLights(true)
            enableVibration(true)
        }
        notificationManager.createNotificationChannel(channel)
    }

    private fun getChannelId(phase: TimerPhase, ringtone: String?): String {
        return when (phase) {
            TimerPhase.Work -> if (ringtone != null) "com.xfanteam.brainfocus.v1_work_important" + ringtone else "com.xfanteam.brainfocus.v1_work_important"
            TimerPhase.Break -> if (ringtone != null) "com.xfanteam.brainfocus.v1_break_important" + ringtone else "com.xfanteam.brainfocus.v1_break_important"
        }
    }

    /**
     * Builds the alert shown when a countdown ends. With sound on, the text and channel follow the
     * phase that finished. With sound off, it uses generic text on the silent normal channel, and
     * ringtone stays null.
     */
    private fun buildCountDownFinishedNotification(context: Context, currentTimerState: TimerState, soundEnabled: Boolean): Notification {
        var ringtone: String? = null
        val notificationBuilder: NotificationCompat.Builder
        if (soundEnabled) {
            when (currentTimerState) {
                TimerState.Work -> {
                    ringtone = AppSettings.workDoneNotificationRingtoneUri
                    notificationBuilder = createBuilder(context, context.getString(R.string.notification_work_end), getChannelId(TimerPhase.Work, AppSettings.workDoneNotificationRingtoneUri))
                }
                // Both break kinds share the Break channel and the break-end text.
                TimerState.Break, TimerState.LongBreak -> {
                    ringtone = AppSettings.breakDoneNotificationRingtoneUri
                    notificationBuilder = createBuilder(context, context.getString(R.string.notification_break_end), getChannelId(TimerPhase.Break, AppSettings.breakDoneNotificationRingtoneUri))
                }
                else -> {
                    ExceptionReporter.recordException(IllegalStateException("Illegal count down finished notification, currentModeState: ${currentTimerState.name}"))
                    ringtone = AppSettings.workDoneNotificationRingtoneUri
                    notificationBuilder = createBuilder(context, context.getString(R.string.notification_content_count_down_finished), getChannelId(TimerPhase.Work, AppSettings.workDoneNotificationRingtoneUri))
                }
            }
        } else {
            notificationBuilder = createBuilder(context, context.getString(R.string.notification_content_count_down_finished))
        }
        // Sets the sound on the notification itself as well. On Android O and later the channel's
        // sound is the one played, so this matters on older releases, which have no channels.
        if (soundEnabled) {
            if (ringtone != null && ringtone != "default_end_ringtone") {
                notificationBuilder.setSound(Uri.parse(ringtone))
            } else {
                val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                notificationBuilder.setSound(defaultSoundUri)
            }
        }
        setContentIntent(context, notificationBuilder)
        // Raises the priority from the PRIORITY_MIN that createBuilder sets, so the alert can pop
        // up on releases that use priority instead of channel importance.
        notificationBuilder.priority = NotificationCompat.PRIORITY_MAX
        // Sets no default sound, vibration or light flags, so only the sound chosen above applies.
        notificationBuilder.setDefaults(0)
        // The actions appear in this order: Work, then Break or Long break, then Cancel.
        addWorkAction(notificationBuilder, context)
        // Offers Long break instead of Break when TimerStateHolder.isLongBreakDue() returns true.
        if (TimerStateHolder.isLongBreakDue()) {
            addLongBreakAction(notificationBuilder, context)
        } else {
            addBreakAction(notificationBuilder, context)
        }
        addCancelAction(notificationBuilder, context)
        return notificationBuilder.build()
    }

    /**
     * Base builder shared by all notifications: small icon, the saved theme color from
     * ThemeManager, public lock-screen visibility, no sound and minimum priority. Frequent
     * countdown updates therefore stay quiet unless a caller overrides these settings. The channel
     * defaults to the silent normal channel.
     */
    private fun createBuilder(context: Context, contentText: String, channelId: String = "com.xfanteam.brainfocus.v1_normal"): NotificationCompat.Builder {
        return NotificationCompat.Builder(context, channelId).apply {
            setSmallIcon(R.drawable.ic_notification_small)
            color = ThemeManager.getThemeColor(context)
            setContentText(contentText)
            setSound(null)
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            priority = NotificationCompat.PRIORITY_MIN
        }
    }

    /**
     * Makes a tap on the notification open MainActivity. FLAG_UPDATE_CURRENT updates a matching
     * existing PendingIntent instead of creating another one.
     */
    private fun setContentIntent(context: Context, notificationBuilder: NotificationCompat.Builder) {
        val intent = Intent(context, MainActivity::class.java)
        val pending = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        notificationBuilder.setContentIntent(pending)
    }

    /**
     * Each action helper wraps a MainActivity intent that has a distinct action string. The action
     * string makes the intents differ under Intent.filterEquals, so their PendingIntents do not
     * replace one another.
     */
    private fun addCancelAction(notificationBuilder: NotificationCompat.Builder, context: Context) {
        val intent = Intent(context, MainActivity::class.java).apply {
            action = "cancel"
        }
        val pending = PendingIntent.getActivity(context, 7, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        notificationBuilder.addAction(R.mipmap.ic_launcher, context.getString(R.string.btn_cancel), pending)
    }

    /**
     * Break and Long break are alternatives on the finished alert; only one of them is ever added.
     */
    private fun addBreakAction(notificationBuilder: NotificationCompat.Builder, context: Context) {
        val intent = Intent(context, MainActivity::class.java).apply {
            action = "break"
        }
        val pending = PendingIntent.getActivity(context, 5, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        notificationBuilder.addAction(R.mipmap.ic_launcher, context.getString(R.string.have_a_break), pending)
    }

    private fun addLongBreakAction(notificationBuilder: NotificationCompat.Builder, context: Context) {
        val intent = Intent(context, MainActivity::class.java).apply {
            action = "long_break"
        }
        val pending = PendingIntent.getActivity(context, 6, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        notificationBuilder.addAction(R.mipmap.ic_launcher, context.getString(R.string.long_break), pending)
    }

    private fun addWorkAction(notificationBuilder: NotificationCompat.Builder, context: Context) {
        val intent = Intent(context, MainActivity::class.java).apply {
            action = "work"
        }
        val pending = PendingIntent.getActivity(context, 4, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        notificationBuilder.addAction(R.mipmap.ic_launcher, context.getString(R.string.work), pending)
    }

    /**
     * Stop is added to every countdown notification, whatever its state.
     */
    private fun addStopAction(notificationBuilder: NotificationCompat.Builder, context: Context) {
        val intent = Intent(context, MainActivity::class.java).apply {
            action = "stop"
        }
        val pending = PendingIntent.getActivity(context, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        notificationBuilder.addAction(R.mipmap.ic_launcher, context.getString(R.string.btn_stop), pending)
    }

    /**
     * Pause goes on states 1 and 3, and Resume goes on state 2.
     */
    private fun addPauseAction(notificationBuilder: NotificationCompat.Builder, context: Context) {
        val intent = Intent(context, MainActivity::class.java).apply {
            action = "pause"
        }
        val pending = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        notificationBuilder.addAction(R.mipmap.ic_launcher, context.getString(R.string.btn_pause), pending)
    }

    private fun addResumeAction(notificationBuilder: NotificationCompat.Builder, context: Context) {
        val intent = Intent(context, MainActivity::class.java).apply {
            action = "resume"
        }
        val pending = PendingIntent.getActivity(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        notificationBuilder.addAction(R.mipmap.ic_launcher, context.getString(R.string.btn_resume), pending)
    }

    /**
     * state selects the layout: 5 is the finished alert; 1 and 3 add Pause, 2 adds Resume; every
     * other value gets only Stop. time is in seconds, as formatElapsedTime expects.
     */
    fun buildNotification(context: Context, currentModeState: TimerState, state: Int, time: Long, soundEnabled: Boolean): Notification {
        // Runs on every build so the channels exist before anything is posted. A ringtone changed
        // since the last build also gets its new channel id registered here.
        createChannels(context)

        // State 5 skips the countdown layout entirely, and time is ignored for it.
        if (state == 5) {
            return buildCountDownFinishedNotification(context, currentModeState, soundEnabled)
        }
        // formatElapsedTime turns seconds into clock text: for example, 1500 gives "25:00" and
        // 3725 gives "1:02:05". Idl has no time text.
        val contentText = when (currentModeState) {
            TimerState.Work -> context.getString(R.string.work_time_left, DateUtils.formatElapsedTime(time))
            TimerState.Break -> context.getString(R.string.break_time_left, DateUtils.formatElapsedTime(time))
            TimerState.LongBreak -> context.getString(R.string.long_break_time_left, DateUtils.formatElapsedTime(time))
            TimerState.Idl -> ""
        }
        val notificationBuilder = createBuilder(context, contentText)
        setContentIntent(context, notificationBuilder)

        // States other than 1, 2 and 3 get no Pause or Resume button.
        when (state) {
            1 -> addPauseAction(notificationBuilder, context)
            2 -> addResumeAction(notificationBuilder, context)
            3 -> addPauseAction(notificationBuilder, context)
        }
        addStopAction(notificationBuilder, context)
        return notificationBuilder.build()
    }

    /**
     * Posts plain text on the normal channel at minimum priority, with no tap target and no
     * actions.
     */
    fun buildNotificationWithText(context: Context, contentText: String): Notification {
        return createBuilder(context, contentText)
                .build()
    }

    /**
     * Does nothing below Android O, where channels don't exist. Creating a channel whose id is
     * already registered does not change its sound or importance, so repeated calls leave existing
     * channels as they were.
     */
    fun createChannels(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channels based on settings for work and break completed notifications
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The normal channel has no sound and no vibration. Countdown notifications and the
            // sound-off alert post here.
            val defaultChannel = NotificationChannel("com.xfanteam.brainfocus.v1_normal", context.getString(R.string.notification_channel_desc_timer, context.getString(R.string.app_name)),
                    NotificationManager.IMPORTANCE_DEFAULT).apply {
                setSound(null, null)
                enableVibration(false)
            }
            notificationManager.createNotificationChannel(defaultChannel)
            createChannel(context = context, phase = TimerPhase.Work, notificationManager)
            createChannel(context = context, phase = TimerPhase.Break, notificationManager)
        }
    }

    /**
     * Removes a phase channel. The ringtone must be the one the channel was created with, because
     * the id is rebuilt from it, for example to remove an old ringtone's channel after the setting
     * changes.
     */
    fun deleteChannel(context: Context, phase: TimerPhase, ringtone: String?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.deleteNotificationChannel(getChannelId(phase, ringtone))
        }
    }
}
