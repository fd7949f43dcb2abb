package com.dortazo.app.lite.http.response

import com.dortazo.app.lite.http.StatusResponse
import com.dortazo.app.lite.http.models.Match

/**
 * Status response wrapping a single match, null by default.
 */
data class MatchResponse(
    var match: Match? = null
) : StatusResponse()
