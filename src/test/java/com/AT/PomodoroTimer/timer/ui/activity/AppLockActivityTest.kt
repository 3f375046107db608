/*
 * Robolectric tests for AppLockActivity. Fake apps are registered with the shadow package manager,
 * each with a launcher activity. Rows are found by laying out the RecyclerView and keying each
 * child by the app name it shows. Lock state is read back from the app-lock DAO. The tests cover
 * list order, locking and unlocking rows with the upgrade dialog on a second lock, and the enable
 * switch when usage-stats access is denied.
 */
package com.AT.PomodoroTimer.timer.ui.activity

import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.prefs.AppSettings
import com.AT.PomodoroTimer.timer.FreshProcess
import com.AT.PomodoroTimer.timer.R
import com.AT.PomodoroTimer.timer.database.AppLock
import com.AT.PomodoroTimer.timer.database.BFRoomDatabase
import com.AT.PomodoroTimer.timer.eventually
import com.AT.PomodoroTimer.timer.ui.view.TextSwitch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppLockActivityTest {
    @get:Rule
    val process = FreshProcess()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so the database is opened on first use inside a test body and not when the test object
     * is built.
     */
    private val dao by lazy { BFRoomDatabase.getDatabase(app).appLockDao() }

    /**
     * Gives the package a display label and a launcher component "<package>.Main". The
     * MAIN/LAUNCHER filter lets queries for launcher intents resolve it.
     */
    private fun install(packageName: String, label: String) {
        val pm = shadowOf(app.packageManager)
        val info = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = label }
        pm.installPackage(PackageInfo().apply { this.packageName = packageName; applicationInfo = info })
        val launcher = ComponentName(packageName, "$packageName.Main")
        pm.addActivityIfNotPresent(launcher)
        pm.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    /**
     * Reads every lock on the IO dispatcher and keeps only the package names, in DAO order. The
     * result is an empty list when nothing is locked.
     */
    private fun locked() = runBlocking(Dispatchers.IO) { dao.getAll().map { it.packageName } }

    // Lays the list out and returns its rows by the app name they show
    private fun rows(activity: AppLockActivity): Map<String, View> {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // The adapter fills after launch, so the test waits for rows first; measuring an empty
        // list would give no children to map.
        eventually(true) { list.adapter!!.itemCount > 0 }
        // Measuring and laying out at an exact 1000x2000 makes the RecyclerView create its child
        // views; without it childCount stays 0. Only rows that fit are returned, and two rows with
        // the same label would collapse into one map entry.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .associateBy { it.findViewById<TextView>(R.id.tv_app_name).text.toString() }
    }

    @Test
    fun installedAppsAreListedWithoutThisAppLockedFirst() {
        install("com.example.alpha", "Alpha")
        install("com.example.zulu", "Zulu")
        // Zulu is locked before the activity opens, so Zulu placed ahead of Alpha can only come
        // from lock state and not from name order.
        runBlocking(Dispatchers.IO) { dao.insert(AppLock(packageName = "com.example.zulu")) }
        val activity = Robolectric.buildActivity(AppLockActivity::class.java).setup().get()
        // associateBy keeps insertion order, so the keys follow the on-screen child order: exactly
        // two rows, locked Zulu first.
        assertEquals(listOf("Zulu", "Alpha"), rows(activity).keys.toList())
    }

    @Test
    fun rowsLockAndUnlockAndASecondLockNeedsPro() {
        install("com.example.alpha", "Alpha")
        install("com.example.zulu", "Zulu")
        val activity = Robolectric.buildActivity(AppLockActivity::class.java).setup().get()
        // The first lock needs nothing more and lands in the database.
        rows(activity)["Alpha"]!!.performClick()
        eventually(listOf("com.example.alpha")) { locked() }

        // A second lock shows the dialog tagged "UpgradeToProDialogFragment" and leaves the stored
        // locks unchanged.
        rows(activity)["Zulu"]!!.performClick()
        eventually(true) { activity.supportFragmentManager.findFragmentByTag("UpgradeToProDialogFragment") != null }
        assertEquals(listOf("com.example.alpha"), locked())

        // Unlocking an already locked row is not gated, so the table ends up empty.
        rows(activity)["Alpha"]!!.performClick()
        eventually(emptyList()) { locked() }
    }

    @Test
    fun switchOnWithoutUsageAccessOpensUsageAccessSettings() {
        val appOps = app.getSystemService(AppOpsManager::class.java)
        // MODE_IGNORED for this app's own uid makes usage-stats access count as not granted.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        val activity = Robolectric.buildActivity(AppLockActivity::class.java).setup().get()
        val switch = activity.findViewById<TextSwitch>(R.id.ts_enable_app_lock)
        switch.performClick()
        // The guide goes over the settings screen (the latest start comes first)
        assertEquals(GuideActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The second nextStartedActivity call takes the earlier start, which is the usage-access
        // settings intent.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        // The switch stays off and the stored setting stays false until access is granted.
        assertEquals(false, switch.isSwitchChecked)
        assertEquals(false, AppSettings.appLockEnabled)
    }
}
