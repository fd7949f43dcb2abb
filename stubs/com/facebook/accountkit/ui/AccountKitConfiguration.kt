// Stand-in for Account Kit's sign-in configuration, which is not served here: it carries the login
// and response type to AccountKitActivity.
package com.facebook.accountkit.ui

import android.os.Parcel
import android.os.Parcelable

class AccountKitConfiguration private constructor(
        val loginType: LoginType, val responseType: AccountKitActivity.ResponseType) : Parcelable {

    class AccountKitConfigurationBuilder(
            private val loginType: LoginType, private val responseType: AccountKitActivity.ResponseType) {

        fun build(): AccountKitConfiguration = AccountKitConfiguration(loginType, responseType)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(loginType.name)
        dest.writeString(responseType.name)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AccountKitConfiguration> {
            override fun createFromParcel(source: Parcel): AccountKitConfiguration =
                    AccountKitConfiguration(LoginType.valueOf(source.readString()!!),
                            AccountKitActivity.ResponseType.valueOf(source.readString()!!))

            override fun newArray(size: Int): Array<AccountKitConfiguration?> = arrayOfNulls(size)
        }
    }
}
