/*
 * Shows or hides a banner ad in a given container. When FeatureGate reports enabled and
 * AppSettings.alwaysShowAd is off, the container is emptied and hidden. Otherwise it is made
 * visible and, if it is empty, given one AdView sized to the container width and loaded with a
 * fresh request.
 */
package app.util

import android.app.Activity
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import app.core.FeatureGate
import app.prefs.AppSettings
import app.util.AppHelper.loadSafely
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

object AdUtils {
fun loadBanner(adUnitId: String, adContainer: ViewGroup) {
    // Determine the width to use for the adaptive ad size.
    val adSizeProvider: () -> AdSize? = {
        var ad: AdSize? = null
        val context = adContainer.context
        if (context is Activity) {
            val display = context.windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            var adWidthPixels = adContainer.width.toFloat()
            // If the ad hasn't been laid out, default to the full screen width.
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }
            // Converts pixels to density-independent units; for example, a 1080-pixel width at
            // density 2.625 gives 411.
            val adWidth = (adWidthPixels / density).toInt()
            // Only an Activity context gets an adaptive size; any other context gives null and
            // falls back to AdSize.BANNER.
            ad = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
        }
        ad
    }

    if (FeatureGate().isFeatureEnabled(adContainer.context)
        && !AppSettings.alwaysShowAd) {
        adContainer.removeAllViews()
        // GONE takes the container out of layout as well as hiding it, so no blank strip is left
        // where the ad was.
        adContainer.visibility = View.GONE
    } else {
        adContainer.visibility = View.VISIBLE
        // Only an empty container gets a new AdView, so calling again for a visible banner keeps
        // the existing ad instead of stacking another.
        if (adContainer.childCount == 0) {
            val adView = AdView(adContainer.context)
            adView.adUnitId = adUnitId
            adView.adSize = adSizeProvider() ?: AdSize.BANNER
            val adRequest = AdRequest.Builder().build()
            adView.adListener = object : AdListener() {
                override fun onAdFailedToLoad(errorCode: Int) {
                    // Code 3 is logged as no fill and every other code is logged with its number;
                    // neither case retries.
                    if (errorCode == 3) {
                        AppLogger.logDebug("AdUtil", "onAdFailedToLoad ERROR_CODE_NO_FILL")
                    } else {
                        AppLogger.logDebug("AdUtil", "onAdFailedToLoad, errorCode: $errorCode")
                    }
                }

                override fun onAdLoaded() {
                    AppLogger.logInfo("AdUtil", "Succeed to load banner: $adUnitId")
                }
            }
            adView.loadSafely(adRequest)
            adContainer.addView(adView)
        }
    }

}
}
