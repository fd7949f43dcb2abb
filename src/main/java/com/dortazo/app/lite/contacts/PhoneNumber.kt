/*
 * Phone number text with a favorite flag; it prints as the bare number.
 */
package com.dortazo.app.lite.contacts

class PhoneNumber @JvmOverloads constructor(var number: String, var isFavorite: Boolean = false) {
    override fun toString(): String {
        return this.number
    }
}
