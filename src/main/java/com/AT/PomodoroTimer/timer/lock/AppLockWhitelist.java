/*
 * Holds the package sets the lock manager checks: a user whitelist that can be replaced at
 * runtime, and fixed sets of system packages, package installers and activities built once by the
 * singleton's constructor. The user set is a CopyOnWriteArraySet, so each write copies its array
 * and a reader iterating it never gets a ConcurrentModificationException. Which system UI package
 * counts as system is chosen from a system property read by reflection.
 */
package com.AT.PomodoroTimer.timer.lock;

import android.os.Build;
import android.text.TextUtils;

import app.util.AppLogger;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

class AppLockWhitelist {

    private final Set<String> userWhitelist = new CopyOnWriteArraySet<>();

    private static AppLockWhitelist instance;
    private Set<String> whitelistActivities;
    private Set<String> systemPackages;
    private Set<String> packageInstallers;

    private AppLockWhitelist() {
        initSystemPackages();
        initActivities();
        initPackageInstallers();
    }

    static AppLockWhitelist getInstance() {
        if (instance == null) {
            synchronized (AppLockWhitelist.class) {
                if (instance == null) {
                    instance = new AppLockWhitelist();
                }
            }
        }
        return instance;
    }

    /**
     * Reads android.os.SystemProperties.get by reflection; any exception is logged and null is
     * returned.
     */
    public static String getSystemProperty(String propName) {
        String value = null;
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            value = (String) get.invoke(null, propName);
        } catch (Exception e) {
            AppLogger.INSTANCE.logException("getSystemProperty() error", e);
        }
        return value;
    }

    private void initPackageInstallers() {
        packageInstallers = new HashSet<>();
        packageInstallers.add("com.android.packageinstaller");
        packageInstallers.add("com.google.android.packageinstaller");
        packageInstallers.add("com.samsung.android.packageinstaller");
    }

    private void initSystemPackages() {
        systemPackages = new HashSet<>();
        systemPackages.add("android");
        systemPackages.add("com.android.phone");
        systemPackages.add("com.android.incallui");
        // Exactly one of the two system UI packages is added, chosen by whether the property is
        // non-empty.
        if (isSmartisanOs()) {
            systemPackages.add("com.smartisanos.systemui");
        } else {
            systemPackages.add("com.android.systemui");
        }
    }

    private void initActivities() {
        whitelistActivities = new HashSet<>();
    }

    public static boolean isSmartisanOs() {
        // An empty or null property, including one from a failed read, gives false.
        return !TextUtils.isEmpty(AppLockWhitelist.getSystemProperty("ro.smartisan.version"));
    }

    Set<String> getUserWhitelist() {
        // Returns the live set, so callers see later setUserWhitelist changes.
        return userWhitelist;
    }

    boolean isPackageInstaller(String packageName) {
        return packageInstallers.contains(packageName);
    }

    boolean isSystemPackage(String packageName) {
        return systemPackages.contains(packageName);
    }

    boolean isWhitelistedActivity(String topPackage, String topClass) {
        // Only activities of this exact package, on API 21 or later, can match; every other
        // package gives false.
        if (!"com.AT.PomodoroTimer.timer".equals(topPackage)) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        return whitelistActivities.contains(topClass);
    }

    boolean isUserWhitelisted(String packageName) {
        return !CollectionUtils.isCollectionEmpty(userWhitelist) && userWhitelist.contains(packageName);
    }

    /**
     * A null list leaves the whitelist empty. New packages are added before old ones are removed,
     * so a package in both lists never drops out for a reader.
     */
    void setUserWhitelist(List<String> whitelist) {
        // Example: old {a, b} and new [b, c]; addAll gives {a, b, c}, then retainAll leaves {b,
        // c}.
        if (whitelist != null) {
            userWhitelist.addAll(whitelist);
            userWhitelist.retainAll(whitelist);
        } else {
            userWhitelist.clear();
        }
    }
}
