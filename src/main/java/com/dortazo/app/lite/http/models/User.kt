package com.dortazo.app.lite.http.models

import com.dortazo.app.lite.contacts.PhoneNumber
import com.dortazo.app.lite.contacts.SearchResult

/**
 * A user as the server sends it, and as the session keeps it in AppPreferences.userJson. Towards
 * another viewer dialCode and number stay 0 until that user shares them; type is 0 while the
 * details can still be asked for.
 */
class User : SearchResult {
    var id: Long = 0
    var name: String? = null
    var job: String? = null
    var email: String? = null
    /**
     * Written as "MMddyyyy", or null when not given.
     */
    var birthdate: String? = null
    /**
     * 0 male, 1 female; anything else is not specified.
     */
    var gender: Int = -1
    var image: String? = null
    var isPro: Boolean = false
    var dialCode: Int = 0
    var number: Long = 0
    var type: Int = 0
    override var contactId: Long = 0

    override val searchName: String? get() = name
    override val searchImage: String? get() = image
    override val searchIsPro: Boolean get() = isPro
    override val searchType: Int get() = type
    override val searchUserId: Long get() = id
    override val searchDialCode: Int get() = dialCode
    override val searchNationalNumber: Long get() = number

    /**
     * Only a shared number is shown, as "+<dialCode><number>".
     */
    override val searchNumber: PhoneNumber? get() = if (dialCode > 0 && number > 0) PhoneNumber("+$dialCode$number") else null
}
