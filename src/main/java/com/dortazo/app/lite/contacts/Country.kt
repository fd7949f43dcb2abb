/*
 * Builds country entries from comma-separated strings. Each entry pairs an integer dial code with
 * a country code, and the constructor derives a region-only locale and a bundled flag image path
 * from that code.
 */
package com.dortazo.app.lite.contacts

import android.net.Uri
import java.util.Locale

class Country(dialCode: Int, countryCode: String) {
    val dialCode: Int
        get() {
            return field
        }
    val countryCode: String
        get() {
            return field
        }
    val locale: Locale
    val flagUri: Uri

    companion object {

        fun getCountriesFromStringArray(strArray: Array<String>): ArrayList<Country> {
            val result = ArrayList<Country>()
            for (i in strArray) {
                val data: List<String> = i.split(",")
                // Each string needs an integer first part and a second part. For example, "44,GB"
                // gives 44 and GB; anything else throws.
                result.add(Country(Integer.parseInt(data[0]), data[1]))
            }
            return result
        }
    }

    init {
        this.dialCode = dialCode
        this.countryCode = countryCode
        locale = Locale("", countryCode)

        // The code is lowercased with the root locale, so "GB" becomes gb.png on any device
        // language.
        this.flagUri = Uri.parse("file:///android_asset/flags/" + countryCode.toLowerCase(Locale.ROOT) + ".png")
    }
}
