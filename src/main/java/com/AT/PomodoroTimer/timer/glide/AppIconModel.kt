package com.AT.PomodoroTimer.timer.glide

import com.bumptech.glide.load.Key

/**
 * A interface declares required property to load icon for an application.
 *
 * @property packageName package name of an application
 *
 * @see com.AT.PomodoroTimer.timer.glide.AppIconLoader
 * @see com.AT.PomodoroTimer.timer.glide.BFAppGlideModule
 */
interface AppIconModel : Key {
    /**
     * As a Glide Key this model is used as the cache key. Implementations need equals, hashCode
     * and updateDiskCacheKey based on packageName so that icons of different apps do not share
     * cache entries.
     */
    val packageName: String
}
