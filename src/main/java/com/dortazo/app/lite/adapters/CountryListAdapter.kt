/*
 * Shows a list of Country rows, each with the localized country name, the dial code with a leading
 * plus, and a flag image, and reports taps through OnCountryClickListener. Two lists are held:
 * countries is what is currently displayed, and filteredCountries is a copy of the full list
 * passed in, used as the source for every search. CountryFilter matches the query against country
 * names, and publishResults replaces countries and redraws, so rows always index the latest filter
 * result.
 */
package com.dortazo.app.lite.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.ImageView
import android.widget.TextView
import com.dortazo.app.lite.R
import com.dortazo.app.lite.contacts.Country
import com.dortazo.app.lite.support.ImageLoader

class CountryListAdapter(countries: ArrayList<Country>,
                         private val context: Context,
                         private val listener: OnCountryClickListener)
    : RecyclerView.Adapter<CountryListAdapter.CountryViewHolder>() {

    /**
     * Replaced by CountryFilter.publishResults. onBindViewHolder and getItemCount read this field,
     * so they always reflect the latest filter result.
     */
    private var countries : ArrayList<Country> = countries
    private val filter : CountryFilter = CountryFilter()
    /**
     * Copy taken at construction and not changed here, so filtering always starts from the full
     * set rather than narrowing the previous result.
     */
    private val filteredCountries: ArrayList<Country> = ArrayList(countries)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder {
        val view : View = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.country_list_item, parent, false)
        return CountryViewHolder(view, listener)
    }

    override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {

        val country = this.countries[position]
        val locale = country.locale
        val countryName = locale.displayCountry

        holder.titleText.text = countryName
        holder.dialCodeText.text = "+${country.dialCode}"
        ImageLoader.with(context).load(country.flagUri).into(holder.flagImage)
        // The Country is stored on the row so CountryViewHolder.onClick can hand it to the
        // listener without needing the adapter position.
        holder.itemView.tag = country
    }

    override fun getItemCount(): Int {
        return this.countries.size
    }

    fun getFilter(): CountryFilter {
        return this.filter
    }

    fun getFilteredCountries() : ArrayList<Country> {
        return this.filteredCountries
    }

    class CountryViewHolder(itemView: View, private val listener: OnCountryClickListener?)
        : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        val titleText: TextView = itemView.findViewById(R.id.txtTitle)
        val dialCodeText: TextView = itemView.findViewById(R.id.txtDialCode)
        val flagImage: ImageView = itemView.findViewById(R.id.imgFlag)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            if (view != null && listener != null) {
                val country : Country = view.tag as Country
                listener.onCountryClick(country)
            }
        }
    }

    interface OnCountryClickListener {

        fun onCountryClick(country: Country) : Unit
    }

    inner class CountryFilter : Filter() {

        /**
         * Android's Filter runs this off the main thread. It only reads filteredCountries and
         * builds a new list, leaving the displayed list to publishResults.
         */
        override fun performFiltering(constraint: CharSequence): FilterResults {

            // Matching is a case-insensitive substring test on the name in the device language.
            // For example, the query "AN" becomes "an" and, under an English locale, matches
            // "germany".
            val query : String = constraint.toString().toLowerCase()
            val filterResults = FilterResults()

            if (query.isEmpty()) {
                // An empty query hands back the full-list instance itself, so countries then
                // refers to the same ArrayList as filteredCountries.
                filterResults.values = getFilteredCountries()
                filterResults.count = getFilteredCountries().size
            } else {

                val allCountries : ArrayList<Country> = getFilteredCountries()
                val filtered : ArrayList<Country> = ArrayList(allCountries.size)

                for (country in allCountries) {
                    val name : String = country.locale.displayCountry.toLowerCase()
                    if (name.contains(query)) {
                        filtered.add(country)
                    }
                }

                filterResults.values = filtered
                filterResults.count = filtered.size
            }

            return filterResults
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // Runs on the main thread after performFiltering. The cast relies on values being an
            // ArrayList<Country>, which both branches of performFiltering set.
            countries = results.values as ArrayList<Country>
            notifyDataSetChanged()
        }
    }
}
