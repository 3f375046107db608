/*
 * Lets the user choose the sound played when a work or break session ends. The launch intent's
 * purpose extra decides which of the two settings this screen edits. In onStart the view model
 * loads the ringtones and publishes them through ringtoneList; the observer fills the adapter and
 * marks the saved choice. A tap plays the item, moves the mark and stores the item, and onDestroy
 * stops playback. onCreate has to build the adapter in initViews before observeRingtones runs,
 * because the observer writes to that adapter.
 */
package com.AT.PomodoroTimer.timer.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.AT.PomodoroTimer.timer.R
import com.AT.PomodoroTimer.timer.ui.adapter.RingtoneAdapter
import app.timer.model.NotificationRingtone
import app.prefs.AppSettings
import app.util.AdUtils
import app.util.AppHelper
import app.util.AppHelper.obtainViewModel
import app.util.AppHelper.startActivitySafely
import app.viewmodel.NotificationRingtoneViewModel

class ChooseNotificationRingtoneActivity : BaseActivity() {

    private lateinit var viewModel: NotificationRingtoneViewModel

    private lateinit var adapter: RingtoneAdapter
    private lateinit var adContainer: ViewGroup

    /**
     * Stays PURPOSE_WORK_DONE when the launch intent carries no purpose extra.
     */
    private var purpose: Int = PURPOSE_WORK_DONE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_choose_notification_ringtone)

        purpose = intent.getIntExtra(KEY_PURPOSE, PURPOSE_WORK_DONE)

        initViews()

        viewModel = obtainViewModel(NotificationRingtoneViewModel::class.java)

        observeRingtones()

    }

    private fun initViews() {
        setupToolbar().setTitle(R.string.title_notification_ringtone)

        setupRecyclerView()

        adContainer = findViewById(R.id.ad_view_container)
    }

    private fun setupRecyclerView() {
        val rvNotificationTone = findViewById<RecyclerView>(R.id.rv_notification_ringtone)
        rvNotificationTone.layoutManager = LinearLayoutManager(this)

        adapter = RingtoneAdapter()

        adapter.setOnItemClickListener(object : RingtoneAdapter.OnItemClickListener {
            override fun onItemClick(
                view: View?,
                position: Int,
                list: MutableList<NotificationRingtone?>?
            ) {
                // A null list gives a null item, and that null is passed to playRingtone, to the
                // adapter and to the setter.
                val item = list?.get(position)
                viewModel.playRingtone(item)
                adapter.setSelectedUri(item?.uri)

                // Any purpose value other than PURPOSE_WORK_DONE stores the break ringtone.
                if (purpose == PURPOSE_WORK_DONE) {
                    viewModel.setWorkRingtone(item)
                } else {
                    viewModel.setBreakRingtone(item)
                }
            }

        })

        rvNotificationTone.adapter = adapter
    }

    private fun observeRingtones() {
        // Runs for every list that is published, so each reload in onStart replaces the items and
        // marks the saved uri again.
        viewModel.ringtoneList.observe(this, Observer { ringtoneList ->
            adapter.setItems(ringtoneList)

            when (purpose) {
                PURPOSE_WORK_DONE -> {
                    adapter.setSelectedUri(AppSettings.workDoneNotificationRingtoneUri)
                }

                PURPOSE_BREAK_DONE -> {
                    adapter.setSelectedUri(AppSettings.breakDoneNotificationRingtoneUri)
                }

                else -> {
                    // An unexpected purpose falls back to the work-done ringtone when choosing
                    // which item to mark.
                    adapter.setSelectedUri(AppSettings.workDoneNotificationRingtoneUri)
                }
            }
        })
    }

    override fun onStart() {
        super.onStart()
        val unitId = getString(R.string.banner_notification_ringtone_list)
        // Both the banner and the ringtone list reload on every start, including a return from
        // another screen.
        AdUtils.loadBanner(unitId, adContainer)

        viewModel.loadNotificationRingtones(this)
    }

    override fun onDestroy() {
        // Playback is stopped before super.onDestroy so the preview sound does not keep playing
        // after the screen is gone.
        viewModel.stopRingtone()
        super.onDestroy()
    }

    companion object {

        /**
         * Key and values for the purpose extra; the two launch helpers below each set one of the
         * values.
         */
        const val KEY_PURPOSE = "purpose"
        const val PURPOSE_WORK_DONE = 1
        const val PURPOSE_BREAK_DONE = 2

        fun launchForWorkDone(context: Context) {
            val intent = Intent(context, ChooseNotificationRingtoneActivity::class.java)
            intent.putExtra(KEY_PURPOSE, PURPOSE_WORK_DONE)
            context.startActivitySafely(intent)
        }

        fun launchForBreakDone(context: Context) {
            val intent = Intent(context, ChooseNotificationRingtoneActivity::class.java)
            intent.putExtra(KEY_PURPOSE, PURPOSE_BREAK_DONE)
            context.startActivitySafely(intent)
        }

    }

}
