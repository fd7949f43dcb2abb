package com.dortazo.app.lite.http.request

import com.dortazo.app.lite.http.models.Contact

/**
 * Request body with added and updated contacts, each list starting empty.
 */
class SendContactsRequest {
    var name = "test to check"
    var AddedContacts: ArrayList<Contact> = ArrayList()
    var UpdatedContacts: ArrayList<Contact> = ArrayList()
}
