package app.timer.model

import androidx.annotation.RawRes

/**
 * 白噪音
 *
 * [name]白噪音名
 * [code] 白噪音播放代码
 * [resId] 资源id
 * [isProFeature]是否是Pro专属特性
 */
data class WhiteNoise(
    val name: String,
    val code: String,
    @RawRes val resId: Int,
    val isProFeature: Boolean = false
)
