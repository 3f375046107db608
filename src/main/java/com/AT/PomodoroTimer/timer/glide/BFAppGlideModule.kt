/*
 * Registers AppIconLoader's factory with Glide, so any load whose model is an AppIconModel
 * resolves to an InputStream of the icon; manifest parsing for Glide modules is turned off.
 */
package com.AT.PomodoroTimer.timer.glide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule
import java.io.InputStream

/**
 * App-wide Glide module that registers the loader for application icons.
 */
@GlideModule
class BFAppGlideModule : AppGlideModule() {

    override fun isManifestParsingEnabled(): Boolean {
        return false
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // Register load logic
        registry.append(
            AppIconModel::class.java, InputStream::class.java, AppIconLoader.Factory()
        )
    }
}
