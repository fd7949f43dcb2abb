package com.dortazo.app.lite.http.models

/**
 * A contact with its numbers and emails, both lists starting empty.
 */
class Contact {
    var Id: Long = 0L
    var Name: String? = null
    var ContactNumbers: ArrayList<ContactNumber> = ArrayList()
    var ContactEmails: ArrayList<ContactEmail> = ArrayList()
}
