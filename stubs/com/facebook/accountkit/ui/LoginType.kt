// Stand-in for Account Kit's login types, which are not served here: only sign-in by phone number.
package com.facebook.accountkit.ui

enum class LoginType {
    PHONE
}
