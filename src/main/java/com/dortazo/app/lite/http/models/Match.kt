package com.dortazo.app.lite.http.models

import com.dortazo.app.lite.contacts.PhoneNumber
import com.dortazo.app.lite.contacts.SearchResult

/**
 * The answer to a number search. The names come from the phone books users uploaded; the profile
 * fields are filled only when a registered user has the number. A non-empty error means no match.
 */
class Match : SearchResult {
    var name: String? = null
    var secondaryName: String? = null
    /**
     * The full number as text, "+<dialCode><nationalNumber>".
     */
    var number: String? = null
    var dialCode: Int = 0
    var nationalNumber: Long = 0
    var userId: Long = 0
    var job: String? = null
    var email: String? = null
    var birthdate: String? = null
    var gender: Int = -1
    var imageUrl: String? = null
    var isPro: Boolean = false
    override var contactId: Long = 0
    var error: String? = null

    override val searchName: String? get() = name
    override val searchImage: String? get() = imageUrl
    override val searchIsPro: Boolean get() = isPro
    override val searchType: Int get() = 0
    override val searchUserId: Long get() = userId
    override val searchDialCode: Int get() = dialCode
    override val searchNationalNumber: Long get() = nationalNumber
    override val searchNumber: PhoneNumber? get() = if (number != null) PhoneNumber(number!!) else null
}
