/*
 * Decides, from each reported top app, when the lock callback should act. The AppMonitorKernel
 * singleton's scheduler is started with 200L while the manager is started or resumed and the user
 * whitelist has entries or the temporary flag is on; this object is its listener. accept skips
 * ignored packages, posts showLockScreen to the main thread when the top app changes, and records
 * the top package and lock flag for the next call. setLockCallback must be called before accept
 * does anything, and AppContextHolder.init before any post. Pause and stop halt the scheduler;
 * stop also forgets the last package.
 */
package com.AT.PomodoroTimer.timer.lock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;

import app.monitor.task.AppMonitorKernel;
import app.monitor.task.TaskInfo;
import app.util.AppLogger;

import java.util.List;

public class AppLockManager implements AppMonitorKernel.TaskListener {

    @SuppressLint("StaticFieldLeak")
    private static AppLockManager instance;

    private Context context;

    /**
     * When true, monitoring runs even with an empty whitelist, and package installers count as
     * locked.
     */
    private boolean temporarilyUnlocked = false;
    private AppLockWhitelist whitelist;

    private AppMonitorKernel monitor;
    // 1 = started, 2 = paused, 3 = resumed, 4 = stopped
    private int monitorState;

    private LockScreenCallback lockCallback;
    /**
     * Top package recorded by the previous accept call; null at first and after stop.
     */
    private volatile String latestActivePackage;
    /**
     * Set true by accept for packages that are not locked, and to the negation of shouldLock for
     * locked ones; while true and the top package is unchanged, accept returns early.
     */
    private volatile boolean screenLocked = false;
    /**
     * When non-empty and equal to the next top package, it is cleared and that package is recorded
     * without a lock check.
     */
    private volatile String pendingUnlockPackage = "";

    private long lastCheckTime = 0;

    private AppLockManager(Context context) {
        this.context = context.getApplicationContext();
        this.monitor = AppMonitorKernel.getInstance(context);
        this.monitor.setListener(this);
        this.whitelist = AppLockWhitelist.getInstance();
    }

    /**
     * The first caller's context builds the instance; contexts passed on later calls are ignored.
     */
    public static AppLockManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AppLockManager.class) {
                if (instance == null) {
                    instance = new AppLockManager(context);
                }
            }
        }
        return instance;
    }

    private boolean shouldMonitor() {
        // start, resume and updateMonitor use this to choose between starting and stopping the
        // scheduler.
        boolean hasLockedPackages = !CollectionUtils.isCollectionEmpty(whitelist.getUserWhitelist());
        return hasLockedPackages || temporarilyUnlocked;
    }

    private boolean isLockedPackage(final String packageName) {
        return whitelist.isUserWhitelisted(packageName) || (temporarilyUnlocked && whitelist.isPackageInstaller(packageName));
    }

    private void lockApp(final String topPackageName) {
        AppLogger.INSTANCE.logDebugMessage("==> lockAppAndChangePackageUnlockedState");

        updateLockState(topPackageName);
    }

    private void updateMonitor() {
        // Only states 1 and 3 react, so a whitelist change while paused or stopped leaves the
        // scheduler off until start or resume.
        if (monitorState == 3 || monitorState == 1) {
            if (shouldMonitor()) {
                AppLogger.INSTANCE.logDebugMessage("onDataChanged, has something to lock, start monitor");
                monitor.startScheduler(200L);
            } else {
                AppLogger.INSTANCE.logDebugMessage("onDataChanged, has nothing to lock, stop monitor");
                monitor.stopScheduler();
            }
        }
    }

    public void pause() {
        AppLogger.INSTANCE.logDebugMessage("==> pause");
        monitorState = 2;
        monitor.stopScheduler();
        // With screenLocked false, the first accept after resuming cannot take the early return
        // for an unchanged package.
        screenLocked = false;
    }

    public void resume() {
        AppLogger.INSTANCE.logDebugMessage("==> resume");
        monitorState = 3;
        if (shouldMonitor()) {
            AppLogger.INSTANCE.logDebugMessage("resume, has something to lock, start monitor");
            monitor.startScheduler(200L);
        } else {
            AppLogger.INSTANCE.logDebugMessage("resume, has nothing to lock, stop monitor");
            monitor.stopScheduler();
        }
    }

    public void setLockCallback(LockScreenCallback callback) {
        this.lockCallback = callback;
    }

    public void setWhitelist(List<String> whitelist) {
        this.whitelist.setUserWhitelist(whitelist);
        updateMonitor();
    }

    public void start() {
        AppLogger.INSTANCE.logDebugMessage("==> start");
        monitorState = 1;
        if (shouldMonitor()) {
            AppLogger.INSTANCE.logDebugMessage("start, has something to lock, start monitor");
            monitor.startScheduler(200L);
        } else {
            AppLogger.INSTANCE.logDebugMessage("start, has nothing to lock, stop monitor");
            monitor.stopScheduler();
        }
    }

    public void stop() {
        AppLogger.INSTANCE.logDebugMessage("==> stop");
        monitorState = 4;
        monitor.stopScheduler();
        screenLocked = false;
        // With latestActivePackage null, shouldDismissLockScreen stays false until accept records
        // a package again.
        latestActivePackage = null;
    }

    private boolean shouldDismissLockScreen(String topPackage) {
        // Example: "x" was recorded with screenLocked false because shouldLock("x") returned true,
        // and the top is now "y"; all three tests pass, so showLockScreen("x", "y") is posted.
        return !topPackage.equals(latestActivePackage) && !screenLocked && latestActivePackage != null;
    }

    private boolean shouldLockPackage(String topPackage) {
        long now = SystemClock.elapsedRealtime();
        long interval = now - lastCheckTime;
        // True for locked packages when more than 1000 ms have passed since lastCheckTime, or
        // when now is below it; these go to lockApp.
        return isLockedPackage(topPackage) && (interval > 1000 || (now < lastCheckTime));
    }

    @Override
    public boolean accept(TaskInfo taskInfo) {
        // With no callback there is nothing to drive, so state is left untouched and true is
        // returned.
        if (lockCallback == null) {
            return true;
        }
        // A null TaskInfo or empty top package returns false without touching any state.
        if (taskInfo == null || CollectionUtils.isStringEmpty(taskInfo.topPackageName)) {
            return false;
        }
        final String topPackage = taskInfo.topPackageName;
        String currentPackage = taskInfo.basePackageName;

        AppLogger.INSTANCE.logDebugMessage("topPackageName: " + topPackage);
        AppLogger.INSTANCE.logDebugMessage("latestActivePackage: " + latestActivePackage);

        // Ignored packages return before latestActivePackage is updated, so going from "x" to the
        // system UI and back to "x" looks like no change.
        if (isIgnoredTopPackage(taskInfo, topPackage, currentPackage)) {
            return true;
        }

        if (shouldDismissLockScreen(topPackage)) {
            AppLogger.INSTANCE.logDebugMessage("dismissLockingScreen");
            // Taken now, as the runnable runs after this method has set latestActivePackage to
            // topPackage.
            final String fromPackage = latestActivePackage;
            AppContextHolder.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    AppLogger.INSTANCE.logDebugMessage("ui do dismissLockingScreen");
                    lockCallback.showLockScreen(fromPackage, topPackage);
                }
            });
        }

        // While the callback reports its lock screen showing, false is returned and neither
        // latestActivePackage nor screenLocked changes.
        if (lockCallback.isLockScreenShowing()) {
            AppLogger.INSTANCE.logDebugMessage("isLockingScreenShowing");
            return false;
        }

        if (!CollectionUtils.isStringEmpty(pendingUnlockPackage) && pendingUnlockPackage.equals(topPackage)) {
            pendingUnlockPackage = "";
            latestActivePackage = topPackage;
            return true;
        }

        if (topPackage.equals(latestActivePackage) && screenLocked) {
            return true;
        }
        // Any top package that reaches here cancels a pending unlock.
        pendingUnlockPackage = "";
        if (shouldLockPackage(topPackage)) {
            lockApp(topPackage);
        } else {
            screenLocked = true;
        }
        latestActivePackage = topPackage;
        return true;
    }

    /**
     * Top packages that never trigger locking: leaving a whitelisted settings app, this app itself,
     * system packages and whitelisted activities.
     */
    private boolean isIgnoredTopPackage(TaskInfo taskInfo, String topPackage, String currentPackage) {

        // Leaving the settings app for another package is ignored only when settings itself is on
        // the user whitelist.
        if (currentPackage != null && currentPackage.equals("com.android.settings") && !topPackage.equals("com.android.settings")) {
            if (whitelist.isUserWhitelisted("com.android.settings")) {
                return true;
            }
        }
        // Tasks whose base package is this app are ignored, whatever is on top.
        if (currentPackage != null && currentPackage.equalsIgnoreCase(context.getPackageName())) {
            return true;
        }
        if (whitelist.isSystemPackage(topPackage)) {
            return true;
        }

        if (whitelist.isWhitelistedActivity(topPackage, taskInfo.topClassName)) {
            return true;
        }
        return false;
    }

    private void updateLockState(final String topPackage) {
        // screenLocked ends true when the callback says not to lock and false when it says to
        // lock.
        screenLocked = !lockCallback.shouldLock(topPackage);
    }

    /**
     * showLockScreen runs through AppContextHolder's handler; shouldLock and isLockScreenShowing
     * run on the thread that calls accept.
     */
    public interface LockScreenCallback {
        boolean shouldLock(String topPackage);

        void showLockScreen(String fromPackage, String toPackage);

        boolean isLockScreenShowing();
    }
}
