// Stand-in for Account Kit's sign-in screen, which is not served here: no code is sent by SMS. The
// number typed in international form ("+" and dial code) is parsed with libphonenumber and returned
// in E.164 form as the access token; a number that does not parse returns an error, back cancels.
package com.facebook.accountkit.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.dortazo.app.lite.R
import com.facebook.accountkit.AccessToken
import com.facebook.accountkit.AccountKitError
import com.facebook.accountkit.AccountKitLoginResult
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil

class AccountKitActivity : Activity(), View.OnClickListener {

    enum class ResponseType {
        TOKEN
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.com_accountkit_activity)
        findViewById<Button>(R.id.com_accountkit_next_button).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        val text = findViewById<EditText>(R.id.com_accountkit_phone_number).text.toString()
        val phoneUtil = PhoneNumberUtil.getInstance()
        try {
            // With no default region only a number that starts with "+" parses.
            val number = phoneUtil.parse(text, "")
            val token = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164)
            finishWith(RESULT_OK, AccountKitLoginResult(AccessToken(token), null))
        } catch (e: NumberParseException) {
            finishWith(RESULT_CANCELED, AccountKitLoginResult(null, AccountKitError(AccountKitError.Type(e.toString()))))
        }
    }

    override fun onBackPressed() {
        finishWith(RESULT_CANCELED, AccountKitLoginResult(null, null))
    }

    private fun finishWith(resultCode: Int, result: AccountKitLoginResult) {
        setResult(resultCode, Intent().putExtra(RESULT_KEY, result))
        finish()
    }

    companion object {
        const val ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration"

        private const val RESULT_KEY = "account_kit_log_in_result"
    }
}
