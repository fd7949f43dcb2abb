package com.dortazo.app.lite.countries

import android.support.v4.app.Fragment
import android.view.View

/**
 * The support library's Fragment has no requireView(), which the fragments here call: it returns
 * the view made in onCreateView and throws while there is none.
 */
internal fun Fragment.requireView(): View =
        view ?: throw IllegalStateException("Fragment $this has no view")
