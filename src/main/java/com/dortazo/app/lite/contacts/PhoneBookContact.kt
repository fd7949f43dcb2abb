package com.dortazo.app.lite.contacts

import java.util.ArrayList

class PhoneBookContact(): SearchResult {
    /**
     * Search-only fields that this type does not fill are fixed at zero.
     */
    override val searchType: Int get() = 0
    override val searchUserId: Long get() = 0
    override val searchDialCode: Int get() = 0
    override val searchNationalNumber: Long get() = 0

    override var contactId: Long = 0
    var id: Long = 0
    var name: String?  = null
    var lookupKey: String? = null
    override var searchName: String? = null
    var userId: Long = 0
    var isFavorite: Boolean = false
    var numbers: ArrayList<PhoneNumber>? = null
    var emails: ArrayList<String>? = null
    override var searchImage: String? = null
    var photoUri: String? = null

    /**
     * Only the first entry of numbers is exposed to search; null when numbers is null or empty.
     */
    override val searchNumber: PhoneNumber? get() = if (numbers != null && numbers!!.size > 0) numbers!!.get(0) else null
    override val searchIsPro: Boolean get() = false
}
