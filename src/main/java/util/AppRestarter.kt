package util

import android.app.Activity
import android.content.Intent
import android.os.Process

/** Restarts the app: a fresh task from the launcher activity, then this process ends. */
object AppRestarter {
    fun restart(activity: Activity) {
        // Without a launch intent nothing happens.
        val launch = activity.packageManager.getLaunchIntentForPackage(activity.packageName) ?: return
        activity.startActivity(Intent.makeRestartActivityTask(launch.component))
        // The screens are closed before the process is killed, so the restart begins clean.
        activity.finishAffinity()
        Process.killProcess(Process.myPid())
    }
}
