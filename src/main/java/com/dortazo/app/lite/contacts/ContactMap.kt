/*
 * Holds an optional map from long keys to phone book contacts; it stays null until assigned.
 */
package com.dortazo.app.lite.contacts

class ContactMap {
    var contacts: HashMap<Long, PhoneBookContact>? = null
}
