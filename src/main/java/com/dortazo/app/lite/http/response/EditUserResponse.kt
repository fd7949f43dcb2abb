package com.dortazo.app.lite.http.response

import com.dortazo.app.lite.http.StatusResponse
import com.dortazo.app.lite.http.models.User

/**
 * Status response to a user edit, with optional updated user and access token.
 */
data class EditUserResponse(
    var user: User? = null,
    var accessToken: String? = null
) : StatusResponse()
