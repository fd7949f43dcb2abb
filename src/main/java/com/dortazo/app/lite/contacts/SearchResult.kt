/*
 * Common view of a search hit: a contact id plus name, number, image, type and dialing parts.
 */
package com.dortazo.app.lite.contacts

interface SearchResult {
    val contactId: Long
    val searchName: String?
    val searchNumber: PhoneNumber?
    val searchImage: String?
    val searchIsPro: Boolean
    val searchType: Int
    val searchUserId: Long
    val searchDialCode: Int
    val searchNationalNumber: Long
}
