/*
 * Wraps Android version checks around two permissions. Overlay permission is requested by opening
 * the system settings screen for this package and is checked with Settings.canDrawOverlays. The
 * usage access check is handed to UsageTracker. The two version helpers report whether the device
 * is at least API 22 or at least API 29.
 */
package app.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

import app.monitor.task.UsageTracker
import app.util.AppHelper.startActivityForResultSafely

class PermissionHelper {
    /**
     * 请求悬浮窗权限
     */
    fun requestOverlayPermission(activity: Activity, requestCode: Int) {
        // Below API 23 nothing is started, so no result ever arrives for requestCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
            intent.setData(Uri.parse("package:" + activity.packageName))
            activity.startActivityForResultSafely(intent, requestCode)
        }
    }

    /**
     * 判断是否有悬浮窗权限
     */
    fun canDrawOverlays(context: Context): Boolean {
        // Below API 23 overlays are granted at install, so there is nothing to ask for.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.canDrawOverlays(context)
        } else true
    }

    /**
     * 判断是否有权限
     */
    fun isPermissionGranted(context: Context): Boolean {
        return UsageTracker.checkUsageAccess(context)
    }

    fun isLollipopMr1OrLater(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
    }

    fun isAndroidQOrLater(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    }
}
