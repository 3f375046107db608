/*
 * Holds an app's name, package name and lock flag; Glide's disk cache key is built from the
 * package name alone.
 */
package app.timer.model

import com.AT.PomodoroTimer.timer.glide.AppIconModel
import com.bumptech.glide.load.Key
import java.security.MessageDigest

/**
 * App 信息
 */
data class App(val name: String, override val packageName: String, var isLocked: Boolean = false) :
    AppIconModel {
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(packageName.toByteArray(Key.CHARSET))
    }

}
