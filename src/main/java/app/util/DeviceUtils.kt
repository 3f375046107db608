/*
 * Reports device facts: whether a package is installed, and whether the device looks like a Huawei
 * one, judged by a system property or a system package.
 */
package app.util

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils

object DeviceUtils {
    private fun getSystemProperty(propName: String): String? {
        try {
            // SystemProperties is read through reflection; any failure is printed and yields null.
            val clz = Class.forName("android.os.SystemProperties")
            val get = clz.getMethod("get", String::class.java)
            return get.invoke(null, propName) as String
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun isPackageInstalled(context: Context, packageName: String): Boolean {
        var installed = false
        try {
            val packageManager = context.applicationContext.packageManager
            if (packageManager != null) {
                // getPackageInfo throws NameNotFoundException for an absent package, which leaves
                // installed false; other exceptions propagate.
                packageManager.getPackageInfo(packageName, 0)
                installed = true
            }
        } catch (ignore: PackageManager.NameNotFoundException) {
        }
        return installed
    }

    fun isHuaweiDevice(context: Context): Boolean {
        return (!TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"))
                || isPackageInstalled(context, "com.huawei.systemmanager"))
    }
}
