/*
 * Robolectric tests for BlockedNotificationActivity, seeded by writing a JSON array of entries
 * into the view model's shared-preference store before launch. open returns the activity with its
 * root view cast to the binding type. row lays out the list and clicks a button inside one row,
 * and shows looks for visible text. One test walks through the detail dialog, opening an app, a
 * failed launch and deletion; the other checks the empty state for "[]".
 */
package com.AT.PomodoroTimer.timer.ui.activity

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.AT.PomodoroTimer.databinding.ActivityBlockedNotificationBinding
import com.AT.PomodoroTimer.timer.R
import com.AT.PomodoroTimer.timer.eventually
import com.AT.PomodoroTimer.timer.viewmodel.BlockedNotificationViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.AT.PomodoroTimer.timer.FreshProcess
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BlockedNotificationActivityTest {
    @get:Rule
    val process = FreshProcess()
    private val app = RuntimeEnvironment.getApplication()

    private fun open(json: String): Pair<BlockedNotificationActivity, ActivityBlockedNotificationBinding> {
        // commit writes synchronously, so the value is stored before the activity is built and
        // reads it.
        app.getSharedPreferences(BlockedNotificationViewModel.STORE, Context.MODE_PRIVATE).edit()
            .putString(BlockedNotificationViewModel.KEY, json).commit()
        val activity = Robolectric.buildActivity(BlockedNotificationActivity::class.java).setup().get()
        val root = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        // The cast fails at once if the content's first child is not that type.
        return activity to root as ActivityBlockedNotificationBinding
    }

    private fun ActivityBlockedNotificationBinding.row(position: Int, button: Int) {
        // Raw ints used as MeasureSpecs carry mode bits 0, which is UNSPECIFIED: 1000 means size
        // 1000 with an unspecified mode.
        recyclerView.measure(1000, 2000)
        recyclerView.layout(0, 0, 1000, 2000)
        // The !! fails when the position has no laid-out holder.
        recyclerView.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(button).performClick()
    }

    private fun View.shows(text: String): Boolean = visibility == View.VISIBLE &&
        ((this is TextView && this.text == text) ||
            (this is ViewGroup && (0 until childCount).any { getChildAt(it).shows(text) }))

    @Test
    fun listsDetailsOpensAppAndDeletes() {
        // Only com.example.one resolves a launcher intent, so opening com.example.two has to fail.
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.one")
        shadowOf(app.packageManager).addResolveInfoForIntent(launcher, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.example.one"; name = "com.example.one.Main" }
        })
        val (activity, binding) = open(
            """[{"packageName":"com.example.one","description":"Meeting at 10"},
               {"packageName":"com.example.two","description":"Sale ends today"}]"""
        )
        eventually(2) { binding.recyclerView.adapter!!.itemCount }

        binding.row(0, R.id.btn_detail)
        assertEquals("Meeting at 10", binding.detailDialog.detailView.detailTextView.text)
        binding.detailDialog.dialogView.positiveButton.performClick()
        // The positive button launches the entry's app and hides the dialog.
        assertEquals("com.example.one", shadowOf(activity).nextStartedActivity.component!!.packageName)
        assertEquals(View.GONE, binding.detailDialog.visibility)

        binding.row(1, R.id.btn_detail)
        binding.detailDialog.dialogView.positiveButton.performClick()
        // The second entry has no launcher, so a toast reports the failure.
        assertEquals(activity.getString(R.string.app_launch_failed), ShadowToast.getTextOfLatestToast())

        binding.row(0, R.id.btn_delete)
        // Confirming the delete dialog removes the first entry.
        binding.deleteNotificationDialog.dialogView.positiveButton.performClick()
        eventually(1) { binding.recyclerView.adapter!!.itemCount }
        // The remaining entry has moved to position 0.
        binding.row(0, R.id.btn_detail)
        assertEquals("Sale ends today", binding.detailDialog.detailView.detailTextView.text)
        // The empty-state text stays hidden while one entry is left.
        assertTrue(!binding.shows(activity.getString(R.string.no_blocked_notifications)))
    }

    @Test
    fun emptyStoreShowsEmptyState() {
        val (activity, binding) = open("[]")
        eventually(true) { binding.shows(activity.getString(R.string.no_blocked_notifications)) }
    }
}
