// Stand-in for the ads SDK's AdRequest (Google Mobile Ads, not used here): an empty request.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}
