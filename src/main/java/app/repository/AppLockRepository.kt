/*
 * Stores and deletes app locks through a Room DAO, and lists the apps on the device that have
 * launcher activities, leaving out this app. The DAO is fetched from the database lazily, so the
 * database is not requested until a lock method is first called. Each launcher activity becomes an
 * App built from its package's label and package name. An insert that throws is reported and
 * returns -1 instead of propagating.
 */
package app.repository

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import app.timer.model.App
import app.util.AppLogger
import app.util.ExceptionReporter
import com.AT.PomodoroTimer.timer.database.AppLock
import com.AT.PomodoroTimer.timer.database.AppLockDao
import com.AT.PomodoroTimer.timer.database.BFRoomDatabase

// Responsible for storing and getting AppLocks
class AppLockRepository(context: Context) {

    /**
     * Only the application context is kept, so an Activity passed to the constructor is not
     * retained by the repository.
     */
    private val appContext = context.applicationContext

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still share one DAO
     * instance.
     */
    private val lazyDao = lazy { BFRoomDatabase.getDatabase(appContext).appLockDao() }
    private val dao: AppLockDao get() = lazyDao.value

    fun getAppLocks(): List<AppLock> {
        return dao.getAll()
    }

    fun getLaunchableApps(): List<App> {
        val pm: PackageManager = appContext.packageManager
        val launcherIntent = Intent(Intent.ACTION_MAIN)
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER)

        // If the package query throws, an empty list is used and the method returns no apps rather
        // than failing.
        val allApps = try {
            pm.queryIntentActivities(launcherIntent, 0)
        } catch (e: Exception) {
            ArrayList()
        }

        val result = ArrayList<App>()
        val myAppPackageName = appContext.packageName

        for (ri in allApps) {
            // The loop adds one App per launcher activity, so a package with two launcher
            // activities appears twice.
            if (myAppPackageName != ri.activityInfo.packageName) {
                // The label is an empty string when it cannot be read, so an App may have a blank
                // name.
                val appName = AppLabelReader.getAppLabel(pm, ri.activityInfo.packageName)
                val packageName = ri.activityInfo.packageName

                result.add(App(appName, packageName))
            }
        }

        return result
    }

    fun deleteAppLock(packageName: String): Int {
        return dao.deleteByPackageName(packageName)
    }

    // Reads an app's label, or an empty string when it can't be read
    private object AppLabelReader {
        fun getAppLabel(packageManager: PackageManager, packageName: String): String {
            try {
                val applicationInfo = packageManager.getApplicationInfo(packageName, 0)
                return packageManager.getApplicationLabel(applicationInfo).toString()
            } catch (e: Exception) {
                AppLogger.logErrorWithThrowable("AppLockRepository", "Failed to get app name", e)
                return ""
            }
        }
    }

    /**
     * On success this returns the DAO's insert result. On any exception it wraps the error with
     * the package name, reports it and returns -1, so callers must check for -1.
     */
    fun insertAppLock(appLock: AppLock): Long {
        return try {
            dao.insert(appLock)
        } catch (e: Exception) {
            ExceptionReporter.recordException(
                IllegalStateException(
                    "Failed to insert package name" +
                            ", packageName: ${appLock.packageName}, reported by manual."
                    , e
                )
            )
            -1L
        }
    }
}
