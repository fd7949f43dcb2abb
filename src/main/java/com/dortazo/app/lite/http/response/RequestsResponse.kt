package com.dortazo.app.lite.http.response

import com.dortazo.app.lite.http.StatusResponse
import com.dortazo.app.lite.http.models.Request

/**
 * Status response carrying a list of requests, with no default value.
 */
data class RequestsResponse(
    var requests: ArrayList<Request>?
) : StatusResponse()
