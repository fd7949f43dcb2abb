package com.dortazo.app.lite.support

/**
 * Signals completion without passing any data.
 */
interface ResultCallback
{
    fun onResult();
}
