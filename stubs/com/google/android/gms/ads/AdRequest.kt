// Stand-in for Google Mobile Ads' ad request, which is not served here: no ad is ever fetched, so
// the request carries nothing.
package com.google.android.gms.ads

class AdRequest private constructor() {

    class Builder {

        fun addTestDevice(deviceId: String): Builder = this

        fun build(): AdRequest = AdRequest()
    }
}
