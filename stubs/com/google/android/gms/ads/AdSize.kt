// Stand-in for the ads SDK's AdSize (Google Mobile Ads, not used here): a banner size in dp,
// with the two members AdUtils calls.
package com.google.android.gms.ads

import android.content.Context

class AdSize(val width: Int, val height: Int) {
    /**
     * Adaptive height is fixed at 50 here; the SDK computes it.
     */
    companion object {
        /** The standard 320x50 banner. */
        @JvmField
        val BANNER = AdSize(320, 50)

        /** An adaptive banner [width] dp wide. */
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int): AdSize = AdSize(width, 50)
    }
}
