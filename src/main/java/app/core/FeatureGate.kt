/*
 * Decides whether paid features are unlocked. A debug build with forcePro set unlocks them
 * regardless of anything else. Otherwise the package's signature hash must equal an embedded
 * constant and the stored pro flag must also be set. setFeatureEnabled only writes that flag and
 * does not change the signature check.
 */
package app.core

import android.content.Context

import app.prefs.AppSettings
import app.util.AppHelper

class FeatureGate {
    /**
     * 校验应用签名
     */
    private fun verifyAppSignature(context: Context): Boolean {
        val originalSignature =
            "395A1DF2DD28A69FC34469433E3707A4C7B552DB19701D63A69A1EC9AD87A1F8C9A88898"
        val currentSignature = AppHelper.getSignatureHash(context.packageName)
        if (originalSignature == currentSignature) {
            return true
        }
        return false
    }

    /**
     * 判断应用功能是否启用
     */
    fun isFeatureEnabled(context: Context): Boolean {
        if (AppSettings.isDebug && AppSettings.forcePro) {
            // 调试的时候设置为专业版
            return true
        }
        if (verifyAppSignature(context) && AppSettings.isProUser) {
            return true
        }
        return false
    }

    fun setFeatureEnabled(bool: Boolean) {
        AppSettings.isProUser = bool
    }
}
