// Stand-in for Google Mobile Ads' listener, which is not served here: AdView never loads an ad, so
// onAdLoaded is never called.
package com.google.android.gms.ads

open class AdListener {

    open fun onAdLoaded() {
    }
}
