package com.dortazo.app.lite.contacts

/**
 * Returns exactly the same values as ErrorPlaceholder; only the runtime type tells them apart.
 */
class LimitReachedPlaceholder: SearchResult {
    override val contactId: Long
        get() = 0

    override val searchName: String?
        get() = null

    override val searchNumber: PhoneNumber?
        get() = null

    override val searchImage: String?
        get() = null

    override val searchIsPro: Boolean
        get() = false

    override val searchType: Int
        get() = 0

    override val searchUserId: Long
        get() = 0

    override val searchDialCode: Int
        get() = 0

    override val searchNationalNumber: Long
        get() = 0
}
