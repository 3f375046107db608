/*
 * Shows and edits the settings of a single Task: work, break and long-break durations, how many
 * work sessions come before a long break, the keep-screen-on, sound, disable-wifi and long-break
 * switches, and the white noise. The Task comes in through the launch Intent and fills the rows in
 * initViews. Rows open picker dialogs. Those dialogs call back through the listener interfaces,
 * and each callback updates the row text and saves the change with taskViewModel.updateTask.
 * Changes that could drop the shared session count in TimerStateHolder go through a confirmation
 * dialog first. A white-noise dialog plays a preview while the user chooses.
 */
package com.AT.PomodoroTimer.timer.ui.activity

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.AT.PomodoroTimer.timer.R
import com.AT.PomodoroTimer.timer.database.Task
import com.AT.PomodoroTimer.timer.service.CountDownService
import com.AT.PomodoroTimer.timer.ui.adapter.WhiteNoiseAdapter
import com.AT.PomodoroTimer.timer.ui.dialog.ActivityDialogFragment
import com.AT.PomodoroTimer.timer.ui.dialog.SetBreakTimeDurationDialogFragment
import com.AT.PomodoroTimer.timer.ui.dialog.SetLongBreakTimeDurationDialogFragment
import com.AT.PomodoroTimer.timer.ui.dialog.SetWorkSessionsBeforeLongBreakDialogFragment
import com.AT.PomodoroTimer.timer.ui.dialog.SetWorkTimeDurationDialogFragment
import com.AT.PomodoroTimer.timer.ui.view.TextSwitch
import com.AT.PomodoroTimer.timer.ui.view.TextValue
import app.core.TimerStateHolder
import app.core.WhiteNoisePlayer
import app.databinding.WhiteNoiseDialogBinding
import app.prefs.AppSettings
import app.util.AdUtils
import app.util.AppHelper
import app.util.AppHelper.obtainViewModel
import app.util.AppHelper.showIfNotExist
import app.core.FeatureGate
import app.util.AppLogger
import app.util.EventLogger
import app.viewmodel.TaskViewModel
import app.timer.model.WhiteNoise

/**
 * Implements the four dialog listener interfaces, so each Set…DialogFragment reports the chosen
 * value back to this activity through onWorkDurationSet, onBreakDurationSet,
 * onLongBreakDurationSet and onWorkSessionsSet.
 */
class TaskSettingActivity : BaseActivity(),
    SetWorkTimeDurationDialogFragment.SetWorkTimeDurationListener,
    SetBreakTimeDurationDialogFragment.SetBreakTimeDurationListener,
    SetLongBreakTimeDurationDialogFragment.SetLongBreakTimeDurationListener,
    SetWorkSessionsBeforeLongBreakDialogFragment.SetWorkSessionsBeforeLongBreakListener {

    companion object {
        /**
         * Puts the Task in the Intent under the key "task", which initTask reads back with !!.
         * Launching this activity without that extra crashes during onCreate.
         */
        fun start(context: Context, task: Task) {
            val intent = Intent(context, TaskSettingActivity::class.java)
            intent.putExtra("task", task)
            context.startActivity(intent)
        }
    }

    /**
     * The task being edited. Every updateTask call passes it along with a lambda that sets one
     * field.
     */
    private lateinit var task: Task
    private lateinit var taskViewModel: TaskViewModel
    private lateinit var workTimeDuration: TextValue
    private lateinit var breakTimeDuration: TextValue
    private lateinit var longBreakSwitch: TextSwitch
    /**
     * The activity's own player. It is only used in initViews to turn task.whiteNoiseCode into a
     * display name, so it must exist before initTask runs.
     */
    private lateinit var whiteNoiseController: WhiteNoisePlayer
    private lateinit var longBreakTimeDuration: TextValue
    private lateinit var disableWifiSwitch: TextSwitch
    private lateinit var workSessionsBeforeLongBreak: TextValue
    private lateinit var whiteNoise: TextValue
    private lateinit var adContainer: ViewGroup

    /**
     * One listener shared by every TextValue row. It picks the action by view id, and ids that are
     * not listed do nothing. Each settings dialog is shown under its own fragment tag.
     */
    private val clickListener =
        View.OnClickListener {
            when (it.id) {
                // 点击任务
                R.id.tvt_task -> {
                    val intent = Intent(this, TaskListActivity::class.java)
                    startActivity(intent)
                }
                // 点击设置专注时间
                R.id.tvt_work_time_duration -> {
                    SetWorkTimeDurationDialogFragment().show(
                        supportFragmentManager,
                        "SetWorkTimeDurationDialogFragment"
                    )
                }
                // 点击设置休息时间
                R.id.tvt_break_time_duration -> {
                    SetBreakTimeDurationDialogFragment().show(
                        supportFragmentManager,
                        "SetBreakTimeDurationDialogFragment"
                    )
                }
                // 点击设置长休息时间
                R.id.tvt_long_break_duration -> {
                    SetLongBreakTimeDurationDialogFragment().show(
                        supportFragmentManager,
                        "SetLongBreakTimeDurationDialogFragment"
                    )
                }
                // 点击设置几轮后开启长休息
                R.id.tvt_work_sessions_before_long_break -> {
                    SetWorkSessionsBeforeLongBreakDialogFragment().show(
                        supportFragmentManager,
                        "SetWorkSessionsBeforeLongBreakDialogFragment"
                    )
                }
                // 点击选择白噪音
                R.id.tvt_white_noise -> {
                    // The dialog gets the task as an argument so its adapter can work from the
                    // task's current settings. It is shown with showIfNotExist rather than show.
                    WhiteNoiseDialog.factory.newInstance(task).showIfNotExist(
                        supportFragmentManager,
                        "ChooseWhiteNoiseDialogFragment"
                    )
                }
            }
        }


    private val switchListener =
        object : TextSwitch.OnSwitchChangeListener {
            // Can veto a switch change before it happens. For the long-break switch, a move to off
            // goes straight to the default handling. A move to on while
            // TimerStateHolder.sessionCount is above zero returns false and opens
            // DisableLongBreakWarningDialog instead. Every other switch falls through to the
            // default.
            override fun onBeforeChange(
                toggleSwitch: TextSwitch,
                changeToState: Boolean
            ): Boolean {
                when(toggleSwitch.id) {
                    R.id.ts_long_break -> {
                        // 在用户关闭长休息之前提示
                        if (!changeToState) {
                            return super.onBeforeChange(toggleSwitch, changeToState)
                        }
                        if (TimerStateHolder.sessionCount > 0) {
                            DisableLongBreakWarningDialog().show(
                                supportFragmentManager,
                                "DisableLongBreakWarningDialogFragment"
                            )
                            return false
                        }
                    }
                }
                return super.onBeforeChange(toggleSwitch, changeToState)
            }

            // Runs after a switch has changed. It saves the matching boolean on the task and logs
            // an enable or disable event. For the disable-wifi switch, the logging call sits
            // inside the updateTask lambda.
            override fun onSwitchChanged(textSwitch: TextSwitch, isChecked: Boolean) {
                when (textSwitch.id) {
                    // Disable wifi
                    R.id.ts_disable_wifi -> {
                        taskViewModel.updateTask(task) {
                            it.isDisableWifiEnabled = isChecked
                            EventLogger.logToggle(
                                isChecked,
                                "f_disable_wifi_enabled",
                                "f_disable_wifi_disabled"
                            )
                        }
                    }
                    // 常亮显示
                    R.id.ts_keep_screen_on -> {
                        taskViewModel.updateTask(task) {
                            it.isKeepScreenOnEnabled = isChecked
                        }
                        EventLogger.logToggle(
                            isChecked,
                            "f_keep_screen_on_enabled",
                            "f_keep_screen_on_disabled"
                        )
                    }
                    // 声音
                    R.id.ts_sound -> {
                        taskViewModel.updateTask(task) {
                            it.isSoundEnabled = isChecked
                        }
                        EventLogger.logToggle(
                            isChecked,
                            "f_notification_sound_enabled",
                            "f_notification_sound_disabled"
                        )
                    }
                    // 长休息
                    R.id.ts_long_break -> {
                        taskViewModel.updateTask(task) {
                            it.isLongBreakEnable = isChecked
                            AppLogger.logDebug("TaskSettingActivity", "Update longBreakEnable: " + it)
                        }
                        // The long-break duration and session-count rows follow the switch, so
                        // they hide as soon as long break is turned off.
                        setLongBreakFieldsVisible(isChecked)
                        EventLogger.logToggle(
                            isChecked,
                            "f_long_break_enabled",
                            "f_long_break_disabled"
                        )
                    }
                }
            }
        }

    /**
     * 初始化界面
     */
    private fun initViews() {
        // Binds each row to its view, fills the title and current value from task, and attaches
        // the shared listeners. It must run after task and whiteNoiseController are set. Durations
        // are stored in milliseconds and shown through AppHelper.formatMinutes.
        workTimeDuration = findViewById(R.id.tvt_work_time_duration)
        workTimeDuration.titleText = getString(R.string.item_title_work_duration)
        workTimeDuration.valueText = AppHelper.formatMinutes(this, task.workTime)
        workTimeDuration.setOnClickListener(clickListener)

        breakTimeDuration = findViewById(R.id.tvt_break_time_duration)
        breakTimeDuration.titleText = getString(R.string.item_title_break_duration)
        breakTimeDuration.valueText = AppHelper.formatMinutes(this, task.breakTime)
        breakTimeDuration.setOnClickListener(clickListener)

        // 初始化长休息
        val longBreakEnabled = task.isLongBreakEnable
        longBreakSwitch = findViewById(R.id.ts_long_break)
        longBreakSwitch.title.text = getString(R.string.item_title_long_break)
        longBreakSwitch.setSwitchChecked(longBreakEnabled)
        longBreakSwitch.setOnCheckedChangeListener(switchListener)

        longBreakTimeDuration = findViewById(R.id.tvt_long_break_duration)
        longBreakTimeDuration.titleText = getString(R.string.item_title_long_break_duration)
        longBreakTimeDuration.valueText =
            AppHelper.formatMinutes(this, task.longBreakTime)
        longBreakTimeDuration.setOnClickListener(clickListener)

        workSessionsBeforeLongBreak =
            findViewById(R.id.tvt_work_sessions_before_long_break)
        workSessionsBeforeLongBreak.titleText =
            getString(R.string.item_title_work_sessions_before_long_break)
        workSessionsBeforeLongBreak.valueText =
            task.workSessionBeforeLongBreak.toString()
        workSessionsBeforeLongBreak.setOnClickListener(clickListener)

        // 设置长休息字段的可见性
        setLongBreakFieldsVisible(longBreakEnabled)

        // 常亮显示
        val keepScreenOnSwitch: TextSwitch = findViewById(R.id.ts_keep_screen_on)
        keepScreenOnSwitch.title.text = getString(R.string.item_title_keep_screen_on)
        keepScreenOnSwitch.setSwitchChecked(task.isKeepScreenOnEnabled)
        keepScreenOnSwitch.setOnCheckedChangeListener(switchListener)

        // 声音
        val soundSwitch: TextSwitch = findViewById(R.id.ts_sound)
        soundSwitch.title.text = getString(R.string.item_title_sound)
        soundSwitch.setSwitchChecked(task.isSoundEnabled)
        soundSwitch.setOnCheckedChangeListener(switchListener)

        // Disable wifi
        disableWifiSwitch = findViewById(R.id.ts_disable_wifi)
        disableWifiSwitch.title.text =
            getString(R.string.item_title_disable_wifi)
        disableWifiSwitch.setSwitchChecked(task.isDisableWifiEnabled)
        disableWifiSwitch.setOnCheckedChangeListener(switchListener)

        // 白噪音
        whiteNoise = findViewById(R.id.tvt_white_noise)
        whiteNoise.titleText = getString(R.string.item_title_white_noise)
        // Shows the name of the noise that matches the stored code, not the code itself.
        whiteNoise.valueText = whiteNoiseController
            .findWhiteNoiseByCode(task.whiteNoiseCode)
            .name
        whiteNoise.setOnClickListener(clickListener)
    }

    /**
     * 初始化任务
     */
    private fun initTask() {
        // The !! means a missing "task" extra throws here. The toolbar title is the task name, and
        // the views are filled only after task is assigned.
        task = intent.getParcelableExtra("task")!!
        setupToolbar().title = task.name
        initViews()

        // Looked up here during onCreate, so the container already exists when loadBanner runs
        // from onStart.
        adContainer = findViewById(R.id.ad_view_container)
    }

    /**
     * Called from onStart, so the banner is requested again each time the activity comes back to
     * the foreground.
     */
    private fun loadBanner() {
        val bannerId = getString(R.string.banner_task_setting)
        AdUtils.loadBanner(bannerId, adContainer)
    }

    /**
     * Uses GONE rather than INVISIBLE, so hidden rows also give up their space in the layout.
     */
    private fun setLongBreakFieldsVisible(visible: Boolean) {
        if (visible) {
            longBreakTimeDuration.visibility = View.VISIBLE
            workSessionsBeforeLongBreak.visibility = View.VISIBLE
        } else {
            longBreakTimeDuration.visibility = View.GONE
            workSessionsBeforeLongBreak.visibility = View.GONE
        }
    }

    /**
     * Called when DisableLongBreakWarningDialog is confirmed. It resets the shared session count
     * to 0, saves isLongBreakEnable = false, sets the switch to unchecked with setCheckedDirectly,
     * and logs the same event name the switch listener uses for turning long break off.
     */
    fun disableLongBreak() {
        TimerStateHolder.sessionCount = 0
        taskViewModel.updateTask(task) {
            it.isLongBreakEnable = false
        }
        longBreakSwitch.setCheckedDirectly(false)

        EventLogger.logEvent("f_long_break_disabled", null)
    }

    /**
     * Confirmation shown from onBeforeChange. Cancel does nothing. Confirm calls disableLongBreak
     * on the host activity, and the safe call skips this when getHostActivity() returns null.
     */
    class DisableLongBreakWarningDialog : ActivityDialogFragment<TaskSettingActivity>() {

        override fun createDialog(savedInstanceState: Bundle?, context: Context): Dialog {
            val builder = AlertDialog.Builder(context)
            builder.setTitle(R.string.dialog_title_attention)
            builder.setMessage(R.string.dialog_content_disable_long_break_warning)

            builder.setNegativeButton(R.string.btn_cancel, null)
            builder.setPositiveButton(R.string.btn_confirm,
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        getHostActivity()?.disableLongBreak()
                    }
                })
            return builder.create()
        }
    }

    /**
     * Shown when the new session count is not above the current session count of the active task.
     * Confirming resets the count and applies the new value. The requested value travels in the
     * arguments under "work_sessions".
     */
    class WorkSessionLostWarningDialog : ActivityDialogFragment<TaskSettingActivity>() {

        companion object {
            val factory = Factory()
        }

        override fun createDialog(savedInstanceState: Bundle?, context: Context): Dialog {
            // Arguments are always set by Factory.newInstance, which the !! relies on.
            val arguments = arguments!!
            val workSessions = arguments.getInt("work_sessions")
            val builder = AlertDialog.Builder(context)
            builder.setTitle(R.string.dialog_title_attention)
            builder.setMessage(R.string.dialog_content_lost_work_sessions)

            builder.setNegativeButton(R.string.btn_cancel, null)
            builder.setPositiveButton(
                R.string.btn_confirm,
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        // Compares the live count with the session limit of
                        // TimerStateHolder.currentTask. If the count has already reached it, for
                        // example count 4 with limit 4, confirming only logs an event and changes
                        // nothing. With count 3 and limit 4 the change goes ahead.
                        if (TimerStateHolder.sessionCount >= TimerStateHolder.currentTask.workSessionBeforeLongBreak) {
                            EventLogger.logEvent("other_can_not_change_w_s_now", null)
                            return
                        }
                        // Finds the host through activity with a type check. If the host is not a
                        // TaskSettingActivity, the confirm does nothing, not even the reset.
                        val hostActivity = activity
                        if (hostActivity is TaskSettingActivity) {
                            TimerStateHolder.sessionCount = 0
                            hostActivity.setWorkSessionsBeforeLongBreak(workSessions)
                        }
                    }
                })
            return builder.create()
        }

        class Factory {
            fun newInstance(workSessions: Int): WorkSessionLostWarningDialog {
                val dialog = WorkSessionLostWarningDialog()
                val arguments = Bundle()
                arguments.putInt("work_sessions", workSessions)
                dialog.arguments = arguments
                return dialog
            }
        }
    }

    /**
     * Lets the user preview and choose a white noise. While a preview plays, the noise from
     * CountDownService is paused, and it is resumed when the dialog closes. The dialog keeps its
     * own WhiteNoisePlayer for the preview, separate from the activity's player.
     */
    class WhiteNoiseDialog : ActivityDialogFragment<TaskSettingActivity>() {

        private lateinit var whiteNoiseController: WhiteNoisePlayer
        /**
         * Runs on every dismissal, whether confirm, cancel or outside touch. It stops and releases
         * the preview player and restarts the service's noise. Nothing happens when the fragment
         * no longer has a context. It relies on whiteNoiseController having been set in
         * createDialog.
         */
        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)
            val context = context
            if (context != null) {
                whiteNoiseController.stop()
                whiteNoiseController.release()
                CountDownService.resumeWhiteNoise(context)
            }
        }

        companion object {
            val factory = Factory()
        }

        override fun createDialog(savedInstanceState: Bundle?, context: Context): Dialog {
            val task: Task? = arguments?.getParcelable("task")
            // Holds the last item tapped. It stays null until the user taps an item, so confirming
            // without a tap changes nothing.
            var selectedWhiteNoise: WhiteNoise? = null
            whiteNoiseController = WhiteNoisePlayer(context)
            val builder = AlertDialog.Builder(context)
            builder.setTitle(R.string.dialog_title_choose_white_noise)

            val binding = WhiteNoiseDialogBinding
                .inflate(LayoutInflater.from(context))

            val recyclerView = binding.recyclerView
            recyclerView.layoutManager = LinearLayoutManager(context)
            // The task comes from Factory.newInstance under "task", and the !! fails if the dialog
            // was built any other way.
            val whiteNoiseAdapter = WhiteNoiseAdapter(context, task!!)
            whiteNoiseAdapter.setClickListener(object : WhiteNoiseAdapter.WhiteNoiseClickListener {
                // Each tap pauses the service's noise, records the choice, and restarts the
                // preview with the new noise, so only one preview plays at a time.
                override fun onItemClick(position: Int, whiteNoise: WhiteNoise) {
                    CountDownService.pauseWhiteNoise(context)
                    selectedWhiteNoise = whiteNoise
                    whiteNoiseController.stop()
                    whiteNoiseController.play(whiteNoise)
                }
            })
            recyclerView.adapter = whiteNoiseAdapter

            builder.setView(binding.root)

            builder.setNegativeButton(R.string.btn_cancel, null)
            builder.setPositiveButton(R.string.btn_confirm,
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        // The local copy lets the smart cast work on the captured var. The choice
                        // is handed to the activity, which decides whether the task may use it.
                        val chosenNoise = selectedWhiteNoise
                        if (chosenNoise != null) {
                            getHostActivity()?.applyWhiteNoise(chosenNoise)
                        }
                    }
                })
            return builder.create()
        }

        class Factory {
            fun newInstance(task: Task): WhiteNoiseDialog {
                val dialog = WhiteNoiseDialog()
                val arguments = Bundle()
                arguments.putParcelable("task", task)
                dialog.arguments = arguments
                return dialog
            }
        }
    }

    /**
     * Applies the noise when the user is a pro user, when the noise is not a pro feature, or when
     * FeatureGate reports the feature as enabled. In that case it updates the row text and saves
     * whiteNoiseCode. Otherwise it opens the upgrade screen with "white_noise" and leaves the task
     * unchanged.
     */
    fun applyWhiteNoise(whiteNoise: WhiteNoise) {
        val itemView: TextValue = this.whiteNoise
        if (AppSettings.isProUser
            || !whiteNoise.isProFeature
            || FeatureGate().isFeatureEnabled(this)
        ) {
            itemView.valueText = whiteNoise.name
            taskViewModel.updateTask(task) {
                it.whiteNoiseCode = whiteNoise.code
            }
        } else {
            UpgradeToProActivity.start(this, "white_noise")
        }
    }

    /**
     * The single place that writes the session count. Both onWorkSessionsSet and the confirmed
     * WorkSessionLostWarningDialog end up here.
     */
    fun setWorkSessionsBeforeLongBreak(workSessions: Int) {
        workSessionsBeforeLongBreak.valueText = workSessions.toString()
        taskViewModel.updateTask(task) { it.workSessionBeforeLongBreak = workSessions }
    }

    /**
     * Applies the value at once when it is above the current session count, or when this task is
     * not the active one. Otherwise it asks first. Example: an active task with sessionCount 3
     * takes 4 directly, but choosing 3 or 2 opens WorkSessionLostWarningDialog.
     */
    override fun onWorkSessionsSet(workSessions: Int) {

        if (workSessions > TimerStateHolder.sessionCount || !TimerStateHolder.isActiveTask(task)) {
            setWorkSessionsBeforeLongBreak(workSessions)
            EventLogger.logEvent("c_change_w_s_before_l_b", null)
        } else {
            WorkSessionLostWarningDialog.factory.newInstance(workSessions).show(
                supportFragmentManager,
                "WorkSessionLostWarningDialogFragment"
            )
        }
    }


    /**
     * All three duration callbacks work the same way: they convert minutes to milliseconds,
     * refresh the row, save the field, and log a change event.
     */
    override fun onLongBreakDurationSet(minutes: Int) {
        // toLong comes before the multiply, so the math runs in Long. Example: 25 minutes × 60,000
        // = 1,500,000 ms.
        val duration = minutes.toLong() * DateUtils.MINUTE_IN_MILLIS
        longBreakTimeDuration.valueText = AppHelper.formatMinutes(this, duration)
        taskViewModel.updateTask(task) { it.longBreakTime = duration }

        EventLogger.logEvent("c_change_long_break_duration", null)
    }

    /**
     * Same conversion as the long-break callback. Example: 5 minutes becomes 300,000 ms in
     * breakTime.
     */
    override fun onBreakDurationSet(minutes: Int) {
        val duration = minutes.toLong() * DateUtils.MINUTE_IN_MILLIS
        breakTimeDuration.valueText = AppHelper.formatMinutes(this, duration)
        taskViewModel.updateTask(task) { it.breakTime = duration }

        EventLogger.logEvent("c_change_break_duration", null)
    }

    /**
     * Same conversion, written to workTime. Example: 50 minutes becomes 3,000,000 ms.
     */
    override fun onWorkDurationSet(minutes: Int) {
        // 分钟转换为毫秒
        val duration = minutes.toLong() * DateUtils.MINUTE_IN_MILLIS
        // 显示时长
        workTimeDuration.valueText = AppHelper.formatMinutes(this, duration)
        // 更新任务的相关内容
        taskViewModel.updateTask(task) { it.workTime = duration }

        EventLogger.logEvent("c_change_work_duration", null)
    }

    /**
     * The order matters. The layout must be set before findViewById, and whiteNoiseController
     * before initTask.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_setting)

        // Created ahead of initTask because initViews reads whiteNoiseController to show the white
        // noise name.
        whiteNoiseController = WhiteNoisePlayer(this)
        initTask()
        // The view model is created after initViews, so no listener that calls updateTask may fire
        // during setup; setSwitchChecked in initViews must not route through the switch
        // listener.
        taskViewModel = obtainViewModel(TaskViewModel::class.java)
    }

    /**
     * Runs loadBanner on each start, after onCreate has set adContainer.
     */
    override fun onStart() {
        super.onStart()
        loadBanner()
    }

}
