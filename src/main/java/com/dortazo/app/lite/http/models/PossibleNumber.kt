package com.dortazo.app.lite.http.models

/**
 * Another number that may belong to the same person, as dial code and national number.
 */
class PossibleNumber {
    var dialCode: Int = 0
    var number: Long = 0
}
