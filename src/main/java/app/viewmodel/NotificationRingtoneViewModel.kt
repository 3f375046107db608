/*
 * Backs a notification-sound picker: it loads the device's notification tones into LiveData, plays
 * one preview at a time, and saves the chosen tone for the work or break phase. Loading walks the
 * RingtoneManager cursor on the IO dispatcher, then publishes the list from the launching
 * coroutine. Previews start on IO threads, and the one that is playing is held in a single field
 * that the next preview, stopRingtone and onCleared stop. Saving a choice deletes the channel tied
 * to the old URI, stores the new name and URI in AppSettings, and then recreates the channels, in
 * that order.
 */
package app.viewmodel

import android.app.Application
import android.content.Context
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.core.NotificationHelper
import app.core.NotificationHelper.TimerPhase
import app.timer.model.NotificationRingtone
import app.prefs.AppSettings
import app.util.AppLogger
import app.util.ExceptionReporter
import com.AT.PomodoroTimer.timer.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NotificationRingtoneViewModel(application: Application) :
    AndroidViewModel(application) {

    private val ringtones: MutableLiveData<List<NotificationRingtone>> = MutableLiveData()
    /**
     * Built once and set to the notification type in init, so its cursor lists only notification
     * sounds; getRingtoneUri(position) must be called on this same manager.
     */
    private val ringtoneManager = RingtoneManager(application)
    /**
     * The last preview started, or null before the first playRingtone.
     */
    private var ringtone: Ringtone? = null
    private val timerNotifier = NotificationHelper()

    init {
        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION)
    }

    val ringtoneList: LiveData<List<NotificationRingtone>>
        get() = ringtones

    override fun onCleared() {
        stopRingtone()
        viewModelScope.coroutineContext.cancel()
        AppLogger.logDebug(TAG, "onCleared()")
    }

    fun loadNotificationRingtones(context: Context) {
        viewModelScope.launch {
            // The default entry always comes first and carries the "default_end_ringtone" marker,
            // which playRingtone turns into the system default notification URI.
            val loadedRingtones: MutableList<NotificationRingtone> = ArrayList<NotificationRingtone>()

            val defaultRingtone = context.getString(R.string.str_default)
            loadedRingtones.add(NotificationRingtone(defaultRingtone, "default_end_ringtone"))

            // do file IO on IO thread
            withContext(Dispatchers.IO) {
                // The walk stops at the first row with no URI and drops any rows after it; if rows
                // 0 and 1 have URIs and row 2 has none, the list holds the default entry plus two
                // tones.
                val ringtoneCursor = ringtoneManager.cursor
                if (ringtoneCursor.moveToFirst()) {
                    do {
                        val title = ringtoneCursor.getString(RingtoneManager.TITLE_COLUMN_INDEX)
                        val position = ringtoneCursor.position
                        val ringtoneUri = ringtoneManager.getRingtoneUri(position)
                        if (ringtoneUri != null) {
                            loadedRingtones.add(NotificationRingtone(title, ringtoneUri.toString()))
                        } else {
                            break
                        }
                    } while (ringtoneCursor.moveToNext())
                }

            }

            // Runs after withContext returns, back on the coroutine's own dispatcher, where
            // setting the LiveData value directly is allowed.
            ringtones.value = loadedRingtones
        }
    }

    fun playRingtone(ringtoneItem: NotificationRingtone?) {
        // Stops the old tone right away on the caller's thread, before the new one is loaded on
        // IO.
        ringtone?.stop()

        viewModelScope.launch(Dispatchers.IO) {
            try {
                val application: Application = getApplication()
                // A null item, a null uri or the default marker all resolve to the system default
                // notification URI.
                val uri = if (ringtoneItem?.uri == null || ringtoneItem.uri == "default_end_ringtone") {
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                } else {
                    Uri.parse(ringtoneItem.uri)
                }
                // Picks that overlap on IO threads take turns: each stops the tone stored before
                // it, so two previews never play at once.
                val newRingtone = RingtoneManager.getRingtone(application, uri)
                synchronized(this@NotificationRingtoneViewModel) {
                    ringtone?.stop()
                    ringtone = newRingtone
                    newRingtone?.play()
                }
            } catch (e: SecurityException) {
                ExceptionReporter.recordException(e)
            }
        }
    }

    fun stopRingtone() {
        ringtone?.stop()
    }

    /**
     * The old channel is deleted using the stored break ringtone URI before the new name and URI are
     * saved, then the channels are rebuilt so the new sound takes effect. A null item changes
     * nothing.
     */
    fun setBreakRingtone(ringtoneItem: NotificationRingtone?) {
        ringtoneItem?.let {
            val application = getApplication<Application>()
            timerNotifier.deleteChannel(application, TimerPhase.Break,
                AppSettings.breakDoneNotificationRingtoneUri)
            AppSettings.breakDoneNotificationRingtoneName = ringtoneItem.name
            AppSettings.breakDoneNotificationRingtoneUri = ringtoneItem.uri
            timerNotifier.createChannels(application)
        }
    }

    /**
     * Same order as setBreakRingtone, using the work phase and the work settings; a null item
     * leaves everything unchanged.
     */
    fun setWorkRingtone(ringtoneItem: NotificationRingtone?) {
        ringtoneItem?.let {
            val application = getApplication<Application>()
            timerNotifier.deleteChannel(application, TimerPhase.Work, AppSettings.workDoneNotificationRingtoneUri)
            AppSettings.workDoneNotificationRingtoneName = ringtoneItem.name
            AppSettings.workDoneNotificationRingtoneUri = ringtoneItem.uri
            timerNotifier.createChannels(application)
        }
    }

    companion object {
        const val TAG: String = "NotificationRingtoneViewModel"
    }
}
