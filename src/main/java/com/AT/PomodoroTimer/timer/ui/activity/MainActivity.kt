/*
 * Shows the current task's timer and turns button taps, and the actions of intents that open the
 * screen, into CountDownService calls. The service answers with CountDownEvents on EventBus:
 * onCountDownEvent stores their state and seconds left, and render redraws every view from those
 * fields plus TimerStateHolder. The screen renders on create, on resume, after stop and after each
 * event. Launcher and launch open it from elsewhere, bringing back an existing instance.
 */
package com.AT.PomodoroTimer.timer.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import app.core.TimerStateHolder
import app.prefs.AppSettings
import app.timer.model.TimerState
import app.timer.state.CountDownEvent
import app.util.AppHelper.showIfNotExist
import com.AT.PomodoroTimer.timer.R
import com.AT.PomodoroTimer.timer.database.Task
import com.AT.PomodoroTimer.timer.service.CountDownService
import com.AT.PomodoroTimer.timer.ui.dialog.RateAppDialogFragment
import com.AT.PomodoroTimer.timer.ui.view.CircleProgressView
import com.AT.PomodoroTimer.timer.ui.view.WorkSessionIndicatorView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The timer's screen. Its buttons and the notification's actions drive CountDownService, whose
 * CountDownEvents redraw it.
 */
class MainActivity : BaseActivity() {
    /**
     * All views are bound in onCreate, and render must not run before that.
     */
    private lateinit var taskNameView: TextView
    private lateinit var timeLeftView: TextView
    private lateinit var progressView: CircleProgressView
    private lateinit var sessionIndicatorView: WorkSessionIndicatorView
    private lateinit var startButton: View
    private lateinit var pauseButton: View
    private lateinit var resumeButton: View
    private lateinit var stopButton: View
    private lateinit var workButton: View
    private lateinit var breakButton: View
    private lateinit var longBreakButton: View

    // The service's state as its last event told: -1 idle, 1 started, 2 paused, 3 resumed,
    // 4 stopped, 5 finished
    private var state = if (TimerStateHolder.status == TimerState.Idl) -1 else 1
    /**
     * Seconds left as last reported. Before any event this is the current task's work time, e.g.
     * 1800 for the 30-minute default.
     */
    private var leftSeconds = TimerStateHolder.currentTask.workTime / 1000
    // A phase has finished and its next step has not been chosen yet
    private var finished = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        taskNameView = findViewById(R.id.tv_task_name)
        timeLeftView = findViewById(R.id.tv_time_left)
        progressView = findViewById(R.id.circle_progress_view)
        sessionIndicatorView = findViewById(R.id.work_session_indicator)
        startButton = findViewById(R.id.btn_start)
        pauseButton = findViewById(R.id.btn_pause)
        resumeButton = findViewById(R.id.btn_resume)
        stopButton = findViewById(R.id.btn_stop)
        workButton = findViewById(R.id.btn_work)
        breakButton = findViewById(R.id.btn_break)
        longBreakButton = findViewById(R.id.btn_long_break)
        // Start and the work button both begin a work phase.
        startButton.setOnClickListener { startPhase(TimerState.Work) }
        pauseButton.setOnClickListener { CountDownService.pause(this) }
        resumeButton.setOnClickListener { CountDownService.resume(this) }
        stopButton.setOnClickListener { stop() }
        workButton.setOnClickListener { startPhase(TimerState.Work) }
        breakButton.setOnClickListener { startPhase(TimerState.Break) }
        longBreakButton.setOnClickListener { startPhase(TimerState.LongBreak) }
        // The other screens open on top of this one; coming back runs onResume, which redraws.
        findViewById<View>(R.id.btn_task_list).setOnClickListener {
            startActivity(Intent(this, TaskListActivity::class.java))
        }
        findViewById<View>(R.id.btn_report).setOnClickListener {
            startActivity(Intent(this, TaskReportActivity::class.java))
        }
        findViewById<View>(R.id.btn_setting).setOnClickListener {
            startActivity(Intent(this, SettingActivity::class.java))
        }
        // Registered while the screen exists, so a phase that finishes in the background is seen
        EventBus.getDefault().register(this)
        // A recreated screen does not repeat the action it was opened with
        if (savedInstanceState == null) {
            handleAction(intent.action)
        }
        // Renders after the intent's action, so the first frame already reflects it.
        render()
    }

    /**
     * Receives intents while the screen is already on top (launch uses SINGLE_TOP), so
     * notification actions reach the existing screen.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleAction(intent.action)
    }

    override fun onResume() {
        super.onResume()
        // Redraws on return, because TimerStateHolder or the task may have changed while the
        // screen was hidden.
        render()
    }

    override fun onDestroy() {
        // Matches the registration in onCreate. A destroyed screen left registered would keep
        // receiving events and stay referenced by the bus.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * The actions of NotificationHelper's intents; a plain intent only opens the screen.
     */
    private fun handleAction(action: String?) {
        // An unknown or null action does nothing.
        when (action) {
            "pause" -> CountDownService.pause(this)
            "resume" -> CountDownService.resume(this)
            "stop", "cancel" -> stop()
            "work" -> startPhase(TimerState.Work)
            "break" -> startPhase(TimerState.Break)
            "long_break" -> startPhase(TimerState.LongBreak)
        }
    }

    /**
     * The phase is stored in TimerStateHolder before the service starts. Clearing finished hides
     * the next-step buttons until the service's first event arrives.
     */
    private fun startPhase(phase: TimerState) {
        TimerStateHolder.phase = phase
        finished = false
        CountDownService.start(this)
    }

    /**
     * Clears finished and renders at once, so the idle buttons show before the service's stopped
     * event comes back.
     */
    private fun stop() {
        finished = false
        CountDownService.stop(this)
        render()
    }

    @Subscribe
    fun onCountDownEvent(event: CountDownEvent) {
        state = event.state
        leftSeconds = event.leftSeconds
        // State 5 marks a finished phase and states 1 to 4 clear that mark. Other values, such as
        // -1, leave finished as it was.
        when (state) {
            5 -> finished = true
            1, 2, 3, 4 -> finished = false
        }
        render()
        // A finished work session offers the rate prompt once enough of them are done
        if (state == 5 && event.currentModeState == TimerState.Work && !AppSettings.shouldRateNeverShow &&
            AppSettings.finishedCount >= AppSettings.showRateDialogMaxFinishedCount && !supportFragmentManager.isStateSaved
        ) {
            // Showing a dialog after the fragment state is saved would throw, so the condition
            // above skips it then. showIfNotExist keeps the dialog from stacking twice under its
            // tag.
            RateAppDialogFragment.newInstance().showIfNotExist(supportFragmentManager, "RateStarsDialogFragment")
        }
    }

    private fun render() {
        val task = TimerStateHolder.currentTask
        // Running means started or resumed; counting adds paused to those.
        val running = state == 1 || state == 3
        val counting = running || state == 2
        // Idle shows the work time that start runs; a finished phase shows zero
        val seconds = when {
            counting -> leftSeconds
            finished -> 0L
            else -> task.workTime / 1000
        }
        // The ring's full circle is the phase's duration while counting, and the task's work time
        // otherwise.
        val totalSeconds = if (counting) TimerStateHolder.getPhaseDuration() / 1000 else task.workTime / 1000
        taskNameView.text = task.name
        timeLeftView.text = DateUtils.formatElapsedTime(seconds)
        // For example, 900 of 1800 seconds left gives 180 degrees. A zero total draws an empty
        // ring instead of dividing by zero.
        progressView.setSweepAngle(if (totalSeconds > 0) 360f * seconds / totalSeconds else 0f)

        // Start shows only when nothing is counting and no phase is waiting for its next step.
        startButton.visibility = visibleIf(!counting && !finished)
        pauseButton.visibility = visibleIf(running)
        resumeButton.visibility = visibleIf(state == 2)
        stopButton.visibility = visibleIf(counting)
        // The same next steps as the finished notification: work, and a break, long when due
        val longBreakDue = TimerStateHolder.isLongBreakDue()
        workButton.visibility = visibleIf(finished)
        breakButton.visibility = visibleIf(finished && !longBreakDue)
        longBreakButton.visibility = visibleIf(finished && longBreakDue)

        sessionIndicatorView.visibility = visibleIf(task.isLongBreakEnable)
        sessionIndicatorView.updateProgress(TimerStateHolder.sessionCount, task.workSessionBeforeLongBreak)
        // Marks a work session as running only while a work phase is counting, paused included.
        sessionIndicatorView.setWorkSessionRunning(counting && TimerStateHolder.status == TimerState.Work)

        // The screen is kept on only while a work phase is running and the task allows it.
        // Pausing, stopping or a break clears the flag.
        if (running && TimerStateHolder.status == TimerState.Work && task.isKeepScreenOnEnabled) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    private fun visibleIf(visible: Boolean): Int {
        return if (visible) View.VISIBLE else View.GONE
    }

    class Launcher {
        /**
         * Makes the task current and starts its work; a running timer of another task is stopped
         * first.
         */
        fun start(context: Context, task: Task) {
            // The timer is stopped only when it is busy with another task; a busy timer of the
            // same task goes straight on to start.
            if (TimerStateHolder.status != TimerState.Idl && !TimerStateHolder.isCurrentTask(task)) {
                CountDownService.stop(context)
            }
            TimerStateHolder.currentTask = task
            // Stores the task's id as the last one used.
            AppSettings.lastTaskId = task.id
            TimerStateHolder.phase = TimerState.Work
            CountDownService.start(context)
            launch(context)
        }

        /**
         * Resumes the service, then brings the screen forward through launch.
         */
        fun resume(context: Context) {
            CountDownService.resume(context)
            launch(context)
        }
    }

    companion object {
        /**
         * A single shared Launcher serves all callers; it holds no state of its own.
         */
        val launcher = Launcher()

        fun launch(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
            // Brings back the screen already in the stack rather than stacking a copy
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
        }

        /**
         * Called from CountDownService when a locked app opens during work.
         */
        fun showLockScreen(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            context.startActivity(intent)
        }
    }
}
