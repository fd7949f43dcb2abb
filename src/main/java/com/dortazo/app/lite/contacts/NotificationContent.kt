package com.dortazo.app.lite.contacts

/**
 * Built by Gson from notification content; fields absent from the JSON keep these defaults.
 */
class NotificationContent {
    var type: Int = 0
    var date: Long = 0
    var userId: Long = 0
    var names: Array<String>? = null
    var others: Int = 0
    var parameters: HashMap<String?, String?>? = null
}
