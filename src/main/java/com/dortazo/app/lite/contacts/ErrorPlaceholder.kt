package com.dortazo.app.lite.contacts

/**
 * Placeholder result: every field is zero, null or false, so callers need no null check.
 */
class ErrorPlaceholder: SearchResult {
    override val searchName: String? get() = null
    override val searchImage: String? get() = null
    override val searchNumber: PhoneNumber? get() = null
    override val searchType: Int get() = 0
    override val contactId: Long get() = 0
    override val searchIsPro: Boolean get() = false
    override val searchUserId: Long get() = 0
    override val searchDialCode: Int get() = 0
    override val searchNationalNumber: Long get() = 0
}
