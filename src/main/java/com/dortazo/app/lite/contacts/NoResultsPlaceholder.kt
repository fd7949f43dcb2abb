package com.dortazo.app.lite.contacts

/**
 * Every field is zero, null or false; distinguishable from the other placeholders only by type.
 */
class NoResultsPlaceholder: SearchResult {
    override val searchType: Int get() = 0
    override val searchUserId: Long get() = 0
    override val searchDialCode: Int get() = 0
    override val searchNationalNumber: Long get() = 0

    override val searchName: String?
        get() = null

    override val searchNumber: PhoneNumber?
        get() = null

    override val searchImage: String?
        get() = null

    override val searchIsPro: Boolean
        get() = false

    override val contactId: Long
        get() = 0
}
