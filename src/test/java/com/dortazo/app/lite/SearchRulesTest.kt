/*
 * Checks the plain rules behind lookups: number normalizing and parsing in PhoneUtils, initials
 * and name lists, where AdInsertAdapter places ad rows among a wrapped adapter's items, and the
 * country list filter. Most tests feed inputs straight in and assert on outputs. The country test
 * instead attaches the adapter to a RecyclerView in the app from home() and waits for the filter's
 * results. The number test depends on order: a local number must fail before prefs.userJson is set
 * and succeed with its dial code after.
 */
package com.dortazo.app.lite

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.dortazo.app.lite.adapters.AdInsertAdapter
import com.dortazo.app.lite.adapters.CountryListAdapter
import com.dortazo.app.lite.contacts.Country
import com.dortazo.app.lite.support.PhoneUtils
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SearchRulesTest : LookupTestBase() {

    /**
     * Reduces a parsed number to its country code and national number so results compare as pairs;
     * null stays null, which the assertNull checks rely on.
     */
    private fun digits(number: com.google.i18n.phonenumbers.Phonenumber.PhoneNumber?) = number?.let { it.countryCode to it.nationalNumber }

    @Test
    fun numbersNormalizeWithThe00PrefixOrTheUsersDialCodeAndParseInTheRegion() {
        // Both the 00 and the + international prefix are expected to give 44 and 7400123456.
        assertEquals(44 to 7400123456L, digits(PhoneUtils.normalizeNumber(context, "0044 7400 123456")))
        assertEquals(44 to 7400123456L, digits(PhoneUtils.normalizeNumber(context, "+44 7400 123456")))
        // A local number needs the signed-in user's dial code
        assertNull(PhoneUtils.normalizeNumber(context, "07400 123456"))
        // Stores a signed-in user with dialCode 34, after which 0612 345 678 is expected to read
        // as 34 and 612345678.
        prefs.userJson = Gson().toJson(mapOf("id" to 1, "name" to "Me", "dialCode" to 34, "number" to 612345678))
        assertEquals(34 to 612345678L, digits(PhoneUtils.normalizeNumber(context, "0612 345 678")))
        // Empty and non-numeric text give null even with a dial code stored.
        assertNull(PhoneUtils.normalizeNumber(context, ""))
        assertNull(PhoneUtils.normalizeNumber(context, "not a number"))

        // parseNumber takes the region as an argument, so the local number that failed above reads
        // as a GB number here.
        assertEquals(44 to 7400123456L, digits(PhoneUtils.parseNumber("07400 123456", "GB")))
        assertNull(PhoneUtils.parseNumber("anna", "GB"))
    }

    @Test
    fun initialsAndNameLists() {
        // Only the first letters of the first two words are kept, so Anna Maria Lopez gives AL;
        // blank, empty and null names give empty strings.
        assertEquals(listOf("JS", "AL", "M", "", "", ""),
                listOf("John Smith", "Anna Maria Lopez", "Madonna", "   ", "", null).map { PhoneUtils.getInitials(it) })
        assertEquals("Ann, Bo and Cy", PhoneUtils.formatNameList(context, listOf("Ann", "Bo", "Cy"), 0, false))
        // The count is shown as "and N others" after the listed names, and true wraps each name in
        // b tags.
        assertEquals("<b>Ann</b>, <b>Bo</b> and 2 others", PhoneUtils.formatNameList(context, listOf("Ann", "Bo"), 2, true))
        assertEquals("Ann, Bo and 1 others", PhoneUtils.formatNameList(context, listOf("Ann", "Bo"), 1, false))
        assertEquals(listOf("", ""), listOf(null, emptyList<String>()).map { PhoneUtils.formatNameList(context, it, 3, false) })
    }

    @Test
    fun adRowsSitAtOneAndEveryTenthWithEachItemShownOnce() {
        class Items(val count: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = count
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(View(context)) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        }
        // An empty wrapped list gets no ad row at all, not even at position 1.
        assertEquals(0, AdInsertAdapter(context, Items(0)).itemCount)
        for (count in 1..45) {
            val adapter = AdInsertAdapter(context, Items(count))
            // View type -2 marks an ad row; every other position is a wrapped item.
            val items = (0 until adapter.itemCount).filter { adapter.getItemViewType(it) != -2 }
            // Ads sit at position 1 and at each positive multiple of ten. For 10 items that gives
            // ads at 1 and 10 and items at 0, 2 to 9 and 11, so 12 rows.
            assertEquals("ads for $count items", (0 until adapter.itemCount).filter { it == 1 || it > 0 && it % 10 == 0 },
                    (0 until adapter.itemCount) - items)
            assertEquals("items for $count", (0 until count).toList(), items.map { adapter.getWrappedPosition(it) })
        }
    }

    @Test
    fun countryFilterMatchesLocalNamesIgnoringCaseAndWidensBack() {
        val all = Country.getCountriesFromStringArray(context.resources.getStringArray(R.array.countries))
        val app = home()
        val list = RecyclerView(app).apply { layoutManager = LinearLayoutManager(app) }
        val adapter = CountryListAdapter(all, app, object : CountryListAdapter.OnCountryClickListener {
            override fun onCountryClick(country: Country) {}
        })
        list.adapter = adapter
        fun filter(text: String, count: Int) {
            // Filtering runs off the main thread, so the test waits on the item count instead of
            // asserting at once.
            adapter.getFilter().filter(text)
            waitFor("$count countries for '$text'") { adapter.itemCount == count }
        }
        // Matching ignores case: "UNITED" is expected to match three countries, in the order AE,
        // GB, US.
        filter("UNITED", 3)
        assertEquals(listOf("AE", "GB", "US"), (0..2).map { (list.row(it).tag as Country).countryCode })
        filter("zzz", 0)
        // An empty query brings back the full list after the empty result.
        filter("", all.size)
    }
}
