package com.dortazo.app.lite.http.response

import com.dortazo.app.lite.http.StatusResponse
import com.dortazo.app.lite.http.models.BlockedUser
import com.dortazo.app.lite.http.models.User

/**
 * Status response to a verification call, holding the user, a user code, a token, a background URL
 * and a block list, each null when absent.
 */
data class FBAccountKitVerifyResponse(
    val user: User? = null,
    val userCode: String? = null,
    val token: String? = null,
    val backgroundUrl: String? = null,
    val blockList: Array<BlockedUser>? = null
) : StatusResponse()
