package app.monitor.task;

import android.annotation.SuppressLint;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.text.format.DateUtils;

import app.util.AppLogger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Polls UsageStatsManager on a background thread for the app in the foreground and reports it to
 * the listener.
 */
public class AppMonitorKernel {

    /**
     * The instance keeps no Context, only the UsageStatsManager taken from the application
     * context.
     */
    @SuppressLint("StaticFieldLeak")
    private static AppMonitorKernel instance;

    private final UsageStatsManager usageStatsManager;
    /**
     * One thread, so polls never overlap and topTask and lastQueryTime are touched only by it.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> future;
    private TaskListener listener;

    // The foreground app stays the last one moved to the foreground, so it is kept between polls.
    private TaskInfo topTask;
    /**
     * 0 until the first poll.
     */
    private long lastQueryTime;

    private AppMonitorKernel(Context context) {
        usageStatsManager = (UsageStatsManager) context.getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE);
    }

    /**
     * The context is used only on the first call.
     */
    public static synchronized AppMonitorKernel getInstance(Context context) {
        if (instance == null) {
            instance = new AppMonitorKernel(context);
        }
        return instance;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces any running schedule; the first poll runs at once, and periodMillis must be above
     * 0.
     */
    public synchronized void startScheduler(long periodMillis) {
        stopScheduler();
        future = executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // A failed poll must not end the schedule, which an escaping exception would do.
                try {
                    poll();
                } catch (RuntimeException e) {
                    AppLogger.INSTANCE.logException("Failed to read the foreground app", e);
                }
            }
        }, 0, periodMillis, TimeUnit.MILLISECONDS);
    }

    public synchronized void stopScheduler() {
        if (future != null) {
            // false lets a poll already running finish.
            future.cancel(false);
            future = null;
        }
    }

    private void poll() {
        long now = System.currentTimeMillis();
        // The first poll looks back a minute; later ones read only the events since the last.
        UsageEvents events = usageStatsManager.queryEvents(lastQueryTime > 0 ? lastQueryTime : now - DateUtils.MINUTE_IN_MILLIS, now);
        // The next window starts where this one ended, so the windows adjoin.
        lastQueryTime = now;
        UsageEvents.Event event = new UsageEvents.Event();
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                TaskInfo taskInfo = new TaskInfo();
                taskInfo.topPackageName = event.getPackageName();
                // Usage events carry no task, so the base is the foreground app itself.
                taskInfo.basePackageName = event.getPackageName();
                taskInfo.topClassName = event.getClassName();
                topTask = taskInfo;
            }
        }
        TaskListener l = listener;
        // The last known app is reported on every poll, even with no new event; the listener's
        // result is ignored.
        if (l != null && topTask != null) {
            l.accept(topTask);
        }
    }

    public interface TaskListener {
        boolean accept(TaskInfo taskInfo);
    }
}
