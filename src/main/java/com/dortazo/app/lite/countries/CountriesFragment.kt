package com.dortazo.app.lite.countries

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.dortazo.app.lite.R
import com.dortazo.app.lite.adapters.CountryListAdapter
import com.dortazo.app.lite.contacts.Country

/**
 * Country picker. Lists the countries of R.array.countries, narrows them by name as the user
 * types, and hands the tapped one to the listener, which also decides how the picker goes away.
 */
class CountriesFragment : Fragment(), CountryListAdapter.OnCountryClickListener, TextWatcher {

    interface CountrySelectListener {
        fun onCountrySelected(countryInfo: Country)
    }

    private var listener: CountrySelectListener? = null
    private var adapter: CountryListAdapter? = null

    fun setListener(listener: CountrySelectListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_countries, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val countries = Country.getCountriesFromStringArray(resources.getStringArray(R.array.countries))
        adapter = CountryListAdapter(countries, context!!, this)

        val recyclerView = view.findViewById<RecyclerView>(R.id.lvCountries)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter

        view.findViewById<EditText>(R.id.txtSearch).addTextChangedListener(this)
    }

    override fun onCountryClick(country: Country) {
        listener?.onCountrySelected(country)
    }

    override fun afterTextChanged(s: Editable?) {
        // The filter takes no null, so a cleared field filters with "" and shows every country.
        adapter?.getFilter()?.filter(s?.toString() ?: "")
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
