/*
 * Base response type that carries a numeric status code and optional status text.
 */
package com.dortazo.app.lite.http

open class StatusResponse(
        val statusCode: Int = 0, val status: String? = null) {


    companion object {
        var STATUS_CODE_OK = 100
        var STATUS_CODE_ERROR = 200
        var STATUS_CODE_AUTH_ERROR = 500
    }
}
