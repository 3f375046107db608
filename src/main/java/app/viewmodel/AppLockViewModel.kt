/*
 * Backs an app-lock selection screen: it takes the launchable apps from AppLockRepository, marks
 * those that already have an AppLock row, and publishes them with a locked count through
 * appInfoLiveData. The list is built once, on an IO thread, when the ViewModel is created. lockApp
 * and unlockApp write or delete the lock row on IO and then start RefreshConfigService; they do
 * not rebuild or republish the list.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.repository.AppLockRepository
import app.util.AppLogger
import com.AT.PomodoroTimer.timer.database.AppLock
import com.AT.PomodoroTimer.timer.service.RefreshConfigService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppLockViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = AppLockRepository(application)

    private val appInfoData = MutableLiveData<AppListData>()


    /**
     * Loaded once on first access and reused, so later rebuilds reflect lock changes only through
     * the isLocked flags already set on these same objects.
     */
    private val installedApps: List<app.timer.model.App> by lazy {
        repository.getLaunchableApps()
    }

    init {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // postValue is needed because this runs on an IO thread, where setting the value
                // directly is not allowed.
                appInfoData.postValue(buildAppInfo())
            }
        }
    }

    val appInfoLiveData: LiveData<AppListData>
        get() = appInfoData


    val lockedApps: List<AppLock>
        get() = repository.getAppLocks()

    data class AppListData(val selectedCount: Int, val apps: List<app.timer.model.App>)

    override fun onCleared() {
        AppLogger.logInfo(TAG, "onCleared: ${AndroidViewModel::class.java.simpleName}")
    }

    private fun buildAppInfo(): AppListData {
        val locks = repository.getAppLocks()
        var selectedCount = 0
        // Checks every installed app against every lock; break stops at the first matching
        // package, so a duplicated lock row still counts that app once. This loop only ever sets
        // flags to true.
        for (app in installedApps) {
            for (lock in locks) {
                if (lock.packageName == app.packageName) {
                    app.isLocked = true
                    ++selectedCount
                    break
                }
            }
        }
        val sortedApps = installedApps.sortedWith(SelectedFirstComparator())
        return AppListData(selectedCount, sortedApps)
    }

    // Orders selected apps before unselected ones.
    class SelectedFirstComparator : Comparator<app.timer.model.App> {
        override fun compare(a: app.timer.model.App, b: app.timer.model.App): Int {
            // false sorts before true, so a locked app (negated to false) comes first: a locked
            // and b unlocked gives compareValues(false, true) < 0. Equal flags return 0, and the
            // stable sort keeps the repository order inside each group.
            return compareValues(!a.isLocked, !b.isLocked)
        }
    }

    fun lockApp(app: app.timer.model.App) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val id = repository.insertAppLock(AppLock(packageName = app.packageName))
                // A non-positive row id is logged as a failure, and the refresh service below is
                // still started either way.
                if (id <= 0) {
                    AppLogger.logError(TAG, "Failed lock ${app.packageName}")
                }
            }
            // Runs only after the IO block has returned, back on the dispatcher of viewModelScope.
            RefreshConfigService.start(getApplication<Application>())
        }
    }

    fun unlockApp(app: app.timer.model.App) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val deletedCount = repository.deleteAppLock(app.packageName)
                // A count of zero, for example when no lock existed for the package, is logged as
                // a failure.
                if (deletedCount <= 0) {
                    AppLogger.logError(TAG, "Failed to unlock ${app.packageName}")
                }
            }
            RefreshConfigService.start(getApplication<Application>())
        }
    }

    companion object {
        private const val TAG = "AppLockViewModel"
    }
}
