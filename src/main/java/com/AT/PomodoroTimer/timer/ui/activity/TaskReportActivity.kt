/*
 * Shows the task report, made of an overview of task briefs and a focus-time chart, both fed by
 * LiveData from TaskReportViewModel. The report view's type and date-range listeners trigger
 * reloads in the view model. For users who are neither pro nor unlocked by FeatureGate, onCreate
 * opens a non-cancelable ReportUpgradeDialogFragment. The first time it is a free-try notice that
 * also records the free-try start time. Once FREE_TRY_DURATION has passed, it becomes an upgrade
 * prompt whose close button finishes the screen. onStart dismisses that dialog when AppSettings
 * reports a pro user.
 */
package com.AT.PomodoroTimer.timer.ui.activity

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import app.databinding.TaskReportBinding
import app.timer.model.FocusTimeBrief
import app.timer.model.FocusTimeReport
import app.timer.model.FocusTimeReportType
import app.prefs.AppSettings
import app.util.AdUtils
import app.util.EventLogger.logEvent
import app.util.AppHelper.obtainViewModel
import app.util.AppHelper.showIfNotExist
import app.viewmodel.TaskReportViewModel
import com.AT.PomodoroTimer.timer.R
import com.AT.PomodoroTimer.timer.ui.dialog.BaseDialog
import com.AT.PomodoroTimer.timer.ui.view.ChooseDateRangeView
import app.core.FeatureGate

class TaskReportActivity : BaseActivity() {
    private lateinit var binding: TaskReportBinding
    private lateinit var viewModel: TaskReportViewModel
    private lateinit var adContainer: ViewGroup

    /**
     * One dialog with two modes chosen by the FREE_TRY_DONE argument: a dismissible free-try
     * notice, or a blocking upgrade prompt.
     */
    class ReportUpgradeDialogFragment : BaseDialog {
        constructor() : super() {}

        /**
         * Creating the dialog marks it as shown and sets the start time only when none is stored
         * (<= 0), so a recreated dialog keeps the original start.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val appSetting = AppSettings
            appSetting.reportFreeTryHasShown = true
            if (appSetting.reportFreeTryStartTime <= 0) {
                appSetting.reportFreeTryStartTime = System.currentTimeMillis()
            }
        }

        override fun createDialog(savedInstanceState: Bundle?, context: Context): Dialog {
            val builder = AlertDialog.Builder(context)
            val view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_view_upgrade_to_pro, null)
            val tvMsg = view.findViewById<TextView>(R.id.tv_message)
            val btnUpgrade = view.findViewById<View>(R.id.btn_upgrade)
            // A missing argument bundle or key counts as done, so the default mode is the blocking
            // upgrade prompt.
            val freeTryDone = arguments == null || arguments!!.getBoolean(FREE_TRY_DONE, true)
            // In free-try mode the builder's own buttons replace the layout's upgrade button,
            // which is hidden.
            if (!freeTryDone) {
                tvMsg.text = getString(R.string.report_free_try)
                btnUpgrade.visibility = View.GONE
                builder.setPositiveButton(R.string.btn_upgrade_to_pro) { dialog, which ->
                    openUpgradeScreen()
                }
                builder.setNegativeButton(R.string.btn_got_it) { dialog, which ->
                    dismissDialog()
                }
            } else {
                tvMsg.text = getString(R.string.report_free_try_done)
                btnUpgrade.setOnClickListener(buttonClickListener)
                btnUpgrade.visibility = View.VISIBLE
            }
            val ivClose = view.findViewById<ImageView>(R.id.iv_close)
            ivClose.setOnClickListener(buttonClickListener)
            builder.setView(view)
            return builder.create()
        }

        private val buttonClickListener: View.OnClickListener =
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val id = v?.id
                    if (id == R.id.btn_upgrade) {
                        openUpgradeScreen()
                    } else if (id == R.id.iv_close) {
                        // Closing dismisses only the free-try notice; in done mode, or with no
                        // arguments, it finishes the host activity, leaving the report unusable.
                        if (arguments != null && !arguments!!.getBoolean(FREE_TRY_DONE, true)) {
                            dismissDialog()
                        } else {
                            if (activity != null) {
                                activity!!.finish()
                            }
                        }
                    }
                }
            }

        private fun openUpgradeScreen() {
            logEvent("c_upgrade_in_report_free_try_dialog")
            // When the fragment is detached the context is null and nothing is launched, though
            // the event has already been logged.
            val context = context
            if (context != null) {
                UpgradeToProActivity.start(context, "task_report")
            }
        }

        companion object {
            fun newInstance(freeTryDone: Boolean): ReportUpgradeDialogFragment {
                val fragment = ReportUpgradeDialogFragment()
                // Marked non-cancelable, so back and outside taps do not dismiss it; only the
                // buttons and the close icon do.
                fragment.isCancelable = false
                val arguments = Bundle()
                arguments.putBoolean(FREE_TRY_DONE, freeTryDone)
                fragment.arguments = arguments
                return fragment
            }
        }
    }

    private fun setupListeners() {
        adContainer = findViewById(R.id.ad_view_container)
        initToolbar().setTitle(getString(R.string.title_report))
        // A type change reloads through loadTaskTimeReports, while a date-range change calls
        // loadFocusTimeReports with only from and to; its type parameter is not passed on.
        binding.focusTimeReportView.setFocusTimeTypeChangeListener { type ->
            viewModel.loadTaskTimeReports(type)
        }
        binding.focusTimeReportView.setDateRangeChangedListener(object : ChooseDateRangeView.DateRangeChangedListener {
            override fun onDateRangeChanged(type: FocusTimeReportType, from: Long, to: Long) {
                viewModel.loadFocusTimeReports(from, to)
            }
        })
    }

    private fun observeData() {
        // The observers are bound to this activity's lifecycle, so updates reach the views only
        // while the screen is active.
        viewModel.taskSummaries.observe(this@TaskReportActivity, object : Observer<List<FocusTimeBrief>> {
            override fun onChanged(briefs: List<FocusTimeBrief>) {
                binding.overviewView.bindBriefs(briefs)
            }
        })
        viewModel.focusTimeReports.observe(this@TaskReportActivity, object : Observer<List<FocusTimeReport>> {
            override fun onChanged(focusTimeReportItems: List<FocusTimeReport>) {
                binding.focusTimeReportView.showFocusTimes(focusTimeReportItems)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TaskReportBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupListeners()
        viewModel = obtainViewModel(TaskReportViewModel::class.java)
        // Observers are registered before the first loads, so the initial results reach the views.
        observeData()
        viewModel.loadTaskOverview()
        // The chart starts in Day mode.
        viewModel.loadTaskTimeReports(FocusTimeReportType.Day)
        val appSetting = AppSettings
        // offer the free try or the upgrade only to users who are not pro users
        if (!appSetting.isProUser && !FeatureGate().isFeatureEnabled(this)) {
            if (!appSetting.reportFreeTryHasShown) {
                val dialog = ReportUpgradeDialogFragment.newInstance(false)
                dialog.showIfNotExist(supportFragmentManager, "report_free_try")
            } else {
                // The start time is stamped by the first dialog. For example, with a start of 1000
                // and a current time of 1000 + FREE_TRY_DURATION + 1, the difference exceeds the
                // duration and the blocking prompt is shown; at or below it, no dialog appears.
                val freeTryExpired =
                    System.currentTimeMillis() - appSetting.reportFreeTryStartTime > FREE_TRY_DURATION
                if (freeTryExpired) {
                    val dialog = ReportUpgradeDialogFragment.newInstance(true)
                    dialog.showIfNotExist(supportFragmentManager, "report_free_try")
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        val adUnit = getString(R.string.banner_task_report)
        AdUtils.loadBanner(adUnit, adContainer)
        if (AppSettings.isProUser) {
            // dismiss the free try dialog
            val fragment =
                supportFragmentManager.findFragmentByTag("report_free_try")
            // The type check skips any other fragment that might be stored under the same tag.
            if (fragment is ReportUpgradeDialogFragment) {
                fragment.dismissDialog()
            }
        }
    }

    companion object {
        private const val FREE_TRY_DONE = "free_try_done"
        /**
         * Milliseconds, because it is compared with a difference of System.currentTimeMillis
         * values.
         */
        private const val FREE_TRY_DURATION = 259200000L
    }
}
