// Stand-in for Google Mobile Ads' banner view, which is not served here: a view that never fills,
// so it stays empty and its listener never hears of a loaded ad.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    var adListener: AdListener? = null

    fun loadAd(request: AdRequest) {
    }
}
