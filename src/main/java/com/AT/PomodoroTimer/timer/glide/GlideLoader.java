package com.AT.PomodoroTimer.timer.glide;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * entry point that hands out the app's
 * Glide request manager for a context
 */
public final class GlideLoader {
    /**
     * The cast holds only when the Glide setup hands out GlideRequestManager instances; a plain
     * RequestManager makes it throw ClassCastException.
     */
    public static GlideRequestManager getRequestManager(Context context) {
        return (GlideRequestManager) Glide.with(context);
    }
}
