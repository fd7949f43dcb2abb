package com.dortazo.app.lite.http.response

import com.dortazo.app.lite.http.StatusResponse

/**
 * Status response returning the id of the request sent, with no default.
 */
data class SendRequestResponse(
    var requestId: Long
) : StatusResponse()
