package app.monitor.task;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

public class UsageTracker {
    /**
     * True when the user has granted this app usage access (needed to read the foreground app).
     */
    public static boolean checkUsageAccess(Context context) {
        // Before Lollipop there is no usage access to check, so it counts as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        // Any mode other than MODE_ALLOWED, MODE_DEFAULT included, counts as not granted.
        return mode == AppOpsManager.MODE_ALLOWED;
    }
}
