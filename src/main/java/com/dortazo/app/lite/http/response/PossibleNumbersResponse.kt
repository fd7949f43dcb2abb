package com.dortazo.app.lite.http.response

import com.dortazo.app.lite.http.StatusResponse
import com.dortazo.app.lite.http.models.PossibleNumber

/**
 * Status response with a count of possible numbers and the array itself, which is null until set.
 */
class PossibleNumbersResponse : StatusResponse() {
    var count: Int = 0
    var possibleNumbers: Array<PossibleNumber>? = null
}
