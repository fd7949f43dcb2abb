package com.dortazo.app.lite.http.models

/**
 * Holds one email address of a contact, null until set.
 */
class ContactEmail {
    var Email: String? = null
}
