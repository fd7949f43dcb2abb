package com.dortazo.app.lite.http.models

/**
 * A contact details request. userId, userName and userImage describe the other user; date is in
 * milliseconds; status 0 is pending and 1 accepted.
 */
class Request {
    var id: Long = 0
    var userId: Long = 0
    var userName: String? = null
    var userImage: String? = null
    var date: Long = 0
    var status: Int = 0
    var type: Int = 0
}
