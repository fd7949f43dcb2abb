package com.dortazo.app.lite.http.response

import com.dortazo.app.lite.http.StatusResponse
import com.dortazo.app.lite.http.models.User

/**
 * Status response with one user and a request id that defaults to zero.
 */
data class UsersResponse(
    var user: User? = null,
    var requestId: Long = 0
) : StatusResponse()
