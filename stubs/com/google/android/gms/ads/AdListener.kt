// Stand-in for the ads SDK's AdListener (Google Mobile Ads, not used here): the two callbacks
// AdUtils overrides.
package com.google.android.gms.ads

abstract class AdListener {
    open fun onAdFailedToLoad(errorCode: Int) {}

    /** The ad loaded. */
    open fun onAdLoaded() {}
}
