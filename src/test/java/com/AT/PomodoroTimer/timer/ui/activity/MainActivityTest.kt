/*
 * Robolectric tests for MainActivity, with CountDownService driven by hand. A button click makes
 * the app start the service, deliver checks the intent's action and passes it to a service built
 * by setupService, and elapse advances the main looper's clock so the countdown runs. setUp waits
 * until the default task has an id, then sets work time to 3000 and a long break after 2 sessions,
 * so a work session ends within elapse(4). The tests cover reports, the long break, the rate
 * prompt, notification pause, white noise and switching tasks.
 */
package com.AT.PomodoroTimer.timer.ui.activity

import android.app.NotificationManager
import android.content.Context
import android.media.MediaPlayer
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.widget.RatingBar
import android.widget.TextView
import app.core.TimerStateHolder
import app.prefs.AppSettings
import app.timer.model.TimerState
import com.AT.PomodoroTimer.timer.FreshProcess
import com.AT.PomodoroTimer.timer.R
import com.AT.PomodoroTimer.timer.database.BFRoomDatabase
import com.AT.PomodoroTimer.timer.database.Task
import com.AT.PomodoroTimer.timer.eventually
import com.AT.PomodoroTimer.timer.service.CountDownService
import com.AT.PomodoroTimer.timer.ui.dialog.RateAppDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val process = FreshProcess()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var service: CountDownService

    /**
     * Counts report rows on the IO dispatcher; the tests compare against a baseline, not an
     * absolute number.
     */
    private fun reportCount() = runBlocking(Dispatchers.IO) { BFRoomDatabase.getDatabase(app).taskRecordDao().countReports() }

    /**
     * idleFor moves the main looper's clock forward and runs every task due in that span.
     */
    private fun elapse(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    // Hands the command the app sent to CountDownService over to it
    private fun deliver(action: String) {
        val intent = shadowOf(app).nextStartedService
        assertEquals(action, intent.action)
        service.onStartCommand(intent, 0, 1)
        // Runs whatever onStartCommand posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun click(id: Int) = controller.get().findViewById<View>(id).performClick()

    private fun shown(id: Int) = controller.get().findViewById<View>(id).visibility == View.VISIBLE

    private fun timeLeft() = controller.get().findViewById<TextView>(R.id.tv_time_left).text.toString()

    /**
     * The keep-screen-on bit is tested in the window's flags.
     */
    private fun screenKeptOn() =
        controller.get().window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0

    /**
     * Maps each action of the last foreground notification back to the action string of its saved
     * intent.
     */
    private fun notificationActions() =
        shadowOf(service).lastForegroundNotification.actions.map { shadowOf(it.actionIntent).savedIntent.action }

    @Before
    fun setUp() {
        // The first launch stores the default task and makes it current once it has its id
        eventually(true) { TimerStateHolder.currentTask.id > 0 }
        // These changes are made before the activity and service are built, so both see the
        // shortened settings.
        TimerStateHolder.currentTask.apply {
            workTime = 3000
            isLongBreakEnable = true
            workSessionBeforeLongBreak = 2
        }
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        service = Robolectric.setupService(CountDownService::class.java)
    }

    @Test
    fun workSessionsEndWithReportsAndLeadToLongBreak() {
        // Baseline, because the database may already hold reports.
        val reports = reportCount()
        click(R.id.btn_start)
        deliver("start")
        val started = timeLeft()
        elapse(1)
        assertTrue(timeLeft() < started)
        // 1 + 3 seconds of looper time passes the 3000 work time, so the session ends.
        elapse(3)
        eventually(reports + 1) { reportCount() }
        // After the first of two sessions the notification offers a short break.
        assertEquals(listOf("work", "break", "cancel"), notificationActions())
        assertTrue(shown(R.id.btn_break))

        click(R.id.btn_work)
        deliver("start")
        elapse(4)
        eventually(reports + 2) { reportCount() }
        // The second finished session reaches workSessionBeforeLongBreak = 2, so long_break
        // replaces break.
        assertEquals(listOf("work", "long_break", "cancel"), notificationActions())
        assertTrue(shown(R.id.btn_long_break))
        // The default ringtone marker leaves the channel with the system default sound
        val channelId = shadowOf(service).lastForegroundNotification.channelId
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, nm.getNotificationChannel(channelId).sound)

        click(R.id.btn_long_break)
        deliver("start")
        assertEquals(TimerState.LongBreak, TimerStateHolder.status)
        // Starting the long break resets the session count to 0.
        assertEquals(0, TimerStateHolder.sessionCount)
    }

    @Test
    fun finishedWorkSessionsOfferTheRatePromptUntilRated() {
        // Runs one session from the given button for 4 seconds and returns the rate dialog if one
        // was added, else null.
        fun finish(button: Int): RateAppDialogFragment? {
            click(button)
            deliver("start")
            elapse(4)
            return controller.get().supportFragmentManager.findFragmentByTag("RateStarsDialogFragment") as RateAppDialogFragment?
        }
        // The first finished work session shows the prompt; cancel closes it.
        finish(R.id.btn_start)!!.requireDialog().findViewById<View>(R.id.btn_cancel).performClick()
        elapse(1)
        // The very next work session does not prompt again.
        assertNull(finish(R.id.btn_work))
        // a break counts for nothing
        TimerStateHolder.currentTask.breakTime = 3000
        assertNull(finish(R.id.btn_break))
        val dialog = finish(R.id.btn_work)!!.requireDialog()
        // 3 counts start, work and work; the break in between added nothing.
        assertEquals(3L, AppSettings.finishedCount)
        elapse(5)
        dialog.findViewById<RatingBar>(R.id.ratingBar).rating = 5f
        dialog.findViewById<View>(R.id.btn_primary).performClick()
        elapse(1)
        // After a 5-star rating, later work sessions never prompt.
        assertNull(finish(R.id.btn_work))
        assertNull(finish(R.id.btn_work))
    }

    @Test
    fun notificationPauseStopsCountdownAndResumeContinuesIt() {
        // 10_000 keeps the session running through the steps below.
        TimerStateHolder.currentTask.workTime = 10_000
        click(R.id.btn_start)
        deliver("start")
        elapse(1)
        assertTrue(screenKeptOn())
        // The first notification action is the pause action.
        val pause = shadowOf(service).lastForegroundNotification.actions[0].actionIntent
        // The pause intent reaches the activity as a new intent, which sends the "pause" command.
        controller.newIntent(shadowOf(pause).savedIntent)
        deliver("pause")
        val paused = timeLeft()
        elapse(5)
        // While paused, 5 seconds of looper time leave the shown time unchanged.
        assertEquals(paused, timeLeft())
        assertTrue(shown(R.id.btn_resume))
        assertFalse(screenKeptOn())

        click(R.id.btn_resume)
        deliver("resume")
        elapse(1)
        assertTrue(timeLeft() < paused)
        // a start that comes while the resumed countdown runs leaves it running as it is
        val left = timeLeft()
        // A start command during a running countdown must not reset it.
        CountDownService.start(app)
        deliver("start")
        assertEquals(left, timeLeft())
    }

    @Test
    fun sessionPlaysTheTasksWhiteNoiseUntilItEnds() {
        // Every media file reports a 60-second duration, so playback cannot end before the session
        // does.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        var player: MediaPlayer? = null
        // Keeps the player created for the session, so its state can be checked.
        ShadowMediaPlayer.setCreateListener { created, _ -> player = created }
        TimerStateHolder.currentTask.whiteNoiseCode = "ticking"
        click(R.id.btn_start)
        deliver("start")
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).state)
        assertTrue(player!!.isLooping)
        elapse(4)
        // The player reaches END once the 3-second session is over.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
    }

    @Test
    fun startingAnotherTaskStopsTheRunningOneFirst() {
        click(R.id.btn_start)
        deliver("start")
        val other = Task(id = 99, name = "Other")
        // Starting another task while one runs sends "stop" first, then "start".
        MainActivity.launcher.start(controller.get(), other)
        deliver("stop")
        deliver("start")
        assertEquals(TimerStateHolder.currentTask, other)
        // The new task becomes current and its id 99 is stored as the last task.
        assertEquals(99L, AppSettings.lastTaskId)
        assertEquals(TimerState.Work, TimerStateHolder.status)
    }
}
