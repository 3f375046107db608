/*
 * Keeps the application context and a Handler in static fields; init must run first, and posts
 * land on the thread that called init.
 */
package com.AT.PomodoroTimer.timer.lock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

public class AppContextHolder {

    @SuppressLint("StaticFieldLeak")
    private static Context context;
    private static Handler handler;

    public static Context getContext() {
        return context;
    }

    public static void init(Context context) {
        AppContextHolder.context = context.getApplicationContext();
        // new Handler() binds to the calling thread's Looper and fails on a thread without one.
        handler = new Handler();
    }

    public static void postToMainThread(Runnable runnable) {
        handler.post(runnable);
    }
}
