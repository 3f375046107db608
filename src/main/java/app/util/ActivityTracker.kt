/*
 * Keeps a process-wide set of BaseActivity instances that callers add and remove, and runs a given
 * action on each one currently registered.
 */
package app.util

import com.AT.PomodoroTimer.timer.ui.activity.BaseActivity

object ActivityTracker {
    private val activities = mutableSetOf<BaseActivity>()

    fun forEachActivity(consumer: (BaseActivity) -> Unit) {
        for (activity in activities) {
            consumer(activity)
        }
    }

    fun addActivity(activity: BaseActivity) {
        activities.add(activity)
    }

    fun removeActivity(activity: BaseActivity) {
        activities.remove(activity)
    }
}
