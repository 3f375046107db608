// Stand-in for the ads SDK's AdView (Google Mobile Ads, not used here): a banner that loads
// nothing and tells its listener that no ad came.
package com.google.android.gms.ads

import android.content.Context
import android.widget.FrameLayout

class AdView(context: Context) : FrameLayout(context) {
    var adUnitId: String? = null
    var adSize: AdSize? = null
    var adListener: AdListener? = null

    /**
     * Loads the banner for [request]: nothing is fetched, the listener hears of a failure with
     * code 3 (no fill).
     */
    fun loadAd(request: AdRequest) {
        adListener?.onAdFailedToLoad(3)
    }
}
