package com.dortazo.app.lite.support

/**
 * Signals completion without passing any data.
 */
interface Callback2
{
    fun onResult();
}
