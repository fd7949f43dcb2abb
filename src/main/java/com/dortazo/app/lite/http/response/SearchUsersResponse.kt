package com.dortazo.app.lite.http.response

import com.dortazo.app.lite.http.StatusResponse
import com.dortazo.app.lite.http.models.User

/**
 * Status response holding the users a search returned, null by default.
 */
data class SearchUsersResponse(
    var users: Collection<User>? = null
) : StatusResponse()
