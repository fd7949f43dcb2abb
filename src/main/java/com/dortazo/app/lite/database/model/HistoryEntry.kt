/*
 * Plain holder for one History row, filled column by column by DatabaseDao.history.
 */
package com.dortazo.app.lite.database.model

class HistoryEntry {
    var id: Long = 0
    var name: String? = null
    var type = 0
    var number: Long = 0
    var imageUrl: String? = null
    var userId: Long = 0
    var dialCode = 0
    var facebookId: String? = null
    var contactId = 0
}
