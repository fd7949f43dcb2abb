/*
 * Shows the first-run screen, with the EULA text as clickable HTML and a start button that slides
 * up a country picker. When the picker reports a choice, the country is saved as the default, the
 * first-time flag is cleared, and main_content is replaced with MainFragment.
 */
package com.dortazo.app.lite.countries

import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.dortazo.app.lite.R
import com.dortazo.app.lite.contacts.Country
import com.dortazo.app.lite.support.AppPreferences

class OnboardingFragment: Fragment(), View.OnClickListener, CountriesFragment.CountrySelectListener {

    private val countriesTag = "COUNTRIES_FRAGMENT"

    /**
     * CountriesFragment calls this through the listener set in onClick.
     */
    override fun onCountrySelected(countryInfo: Country) {
        val context = context!!
        val appPreferences = AppPreferences(context)
        // Both preferences are written before the transaction that leaves this screen.
        appPreferences.defaultCountryCode = countryInfo
        appPreferences.firstTime = false
        fragmentManager!!.beginTransaction().replace(R.id.main_content, MainFragment()).commit()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_onboarding, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    override fun onClick(view: View?) {
        val countriesFragment = CountriesFragment()
        countriesFragment.setListener(this)
        // The picker is added on top of this fragment with a back-stack entry, so pressing back
        // dismisses it and returns here.
        fragmentManager!!.beginTransaction()
                .setCustomAnimations(R.animator.slide_up, R.animator.slide_down)
                .add(R.id.main_content, countriesFragment, countriesTag)
                .addToBackStack(null)
                .commit()
    }

    fun setupViews() {
        requireView().findViewById<Button>(R.id.btnStart).setOnClickListener(this)
        val txtEula = requireView().findViewById<TextView>(R.id.txtEula)
        txtEula.text = toHtmlText(getString(R.string.eula_text))
        // Without LinkMovementMethod the links in the EULA HTML would render but not respond to
        // taps.
        txtEula.movementMethod = LinkMovementMethod.getInstance()
    }

    fun toHtmlText(text: String): Spanned {
        // On API 24 and up the overload with a mode flag is used, and older releases fall back to
        // the single-argument form.
        return when (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            true -> Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
            false -> Html.fromHtml(text)
        }
    }

}
