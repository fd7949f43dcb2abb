// Stand-in for Account Kit's sign-in result, which is not served here: AccountKitActivity returns
// one holding either the verified number as the access token, an error, or neither when cancelled.
package com.facebook.accountkit

import android.os.Parcel
import android.os.Parcelable

class AccountKitLoginResult(val accessToken: AccessToken?, val error: AccountKitError?) : Parcelable {

    fun wasCancelled(): Boolean = accessToken == null && error == null

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(accessToken?.token)
        dest.writeString(error?.errorType?.message)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AccountKitLoginResult> {
            override fun createFromParcel(source: Parcel): AccountKitLoginResult {
                val token = source.readString()
                val message = source.readString()
                return AccountKitLoginResult(
                        token?.let { AccessToken(it) },
                        message?.let { AccountKitError(AccountKitError.Type(it)) })
            }

            override fun newArray(size: Int): Array<AccountKitLoginResult?> = arrayOfNulls(size)
        }
    }
}

class AccessToken(val token: String)

class AccountKitError(val errorType: Type) {

    class Type(val message: String)
}
