package com.dortazo.app.lite.http.models

/**
 * One phone number with its country code and dial code, zero by default.
 */
class ContactNumber {
    var Number: Long = 0L
    var CountryCode: String? = null
    var CountryDialCode: Int = 0
}
