/*
 * Runs a phone-number login through Account Kit and, when the login yields an access token, opens
 * the profile creation screen with that token. When the view is created, the background overlay
 * fades to 0.7 alpha, the verify panel appears at the end of the fade, and the verify button
 * starts the login activity. Its result comes back in onActivityResult under
 * accountKitRequestCode. An error or a cancel ends in a toast.
 */
package com.dortazo.app.lite.countries

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import com.facebook.accountkit.AccountKitLoginResult
import com.facebook.accountkit.ui.AccountKitActivity
import com.facebook.accountkit.ui.AccountKitConfiguration
import com.facebook.accountkit.ui.LoginType
import com.dortazo.app.lite.R

class VerifyFragment : Fragment(), View.OnClickListener {

    /**
     * Links startActivityForResult to onActivityResult. Results that carry any other request code
     * are ignored.
     */
    private val accountKitRequestCode = 100

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_verify, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showVerifyLayout()
    }

    override fun onClick(v: View?) = startAccountKitLogin()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == accountKitRequestCode) {

            // Assumes the login activity always returns an intent that holds its result under this
            // key.
            val loginResult = data!!.getParcelableExtra<AccountKitLoginResult>("account_kit_log_in_result")
            var toastMessage: String? = ""

            // The first matching branch wins: error, then cancel, then token. If none of them
            // matches, the toast shows an empty string.
            when {
                loginResult.error != null -> toastMessage = loginResult.error?.errorType?.message
                loginResult.wasCancelled() -> toastMessage = getString(R.string.verify_cancelled)
                loginResult.accessToken != null -> {

                    val bundle = HashMap<String, String>()
                    // Only the token string is passed on, under the key "AccessToken", in the map
                    // given to CreateProfileFragment.newInstance.
                    bundle["AccessToken"] = loginResult.accessToken!!.token

                    fragmentManager!!.beginTransaction()
                            .add(R.id.main_content, CreateProfileFragment.newInstance(bundle))
                            .addToBackStack(null)
                            .commit()

                    // Returning here skips the toast below.
                    return
                }
            }

            Toast.makeText(context!!, toastMessage, Toast.LENGTH_LONG).show()
        }
    }

    fun showVerifyLayout() {

        // Animates from the overlay's current alpha to 0.7 with the default duration.
        val animation = ObjectAnimator.ofFloat(view!!.findViewById<View>(R.id.bgOverlay), "alpha", 0.7f)

        animation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                // The view is gone when the screen was left before the fade ended.
                view?.findViewById<LinearLayout>(R.id.verifyLayout)?.visibility = View.VISIBLE
            }
        })

        animation.start()

        // The button gets its listener at once, even though the panel holding it stays hidden
        // until the fade ends.
        view!!.findViewById<Button>(R.id.btnVerify).setOnClickListener(this)
    }

    fun startAccountKitLogin() {
        val intent = Intent(activity, AccountKitActivity::class.java)

        // Asks for phone login with ResponseType.TOKEN, so a successful result carries the access
        // token that onActivityResult checks for.
        val configuration = AccountKitConfiguration.AccountKitConfigurationBuilder(
                LoginType.PHONE, AccountKitActivity.ResponseType.TOKEN).build()

        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configuration)
        startActivityForResult(intent, accountKitRequestCode)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
