package com.dortazo.app.lite

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.dortazo.app.lite.contacts.Country
import com.dortazo.app.lite.countries.MainFragment
import com.dortazo.app.lite.countries.ProfileFragment
import com.dortazo.app.lite.countries.SearchFragment
import com.google.gson.Gson
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody

/** Seeds users, phone books and requests through the server's own endpoints; drives the search screen. */
abstract class LookupTestBase : AppTest() {

    /** Uploads the account's phone book: names with UK national numbers. */
    fun upload(account: Account, vararg contacts: Pair<String, Long>) {
        val added = contacts.mapIndexed { i, (name, number) ->
            mapOf("Id" to i + 1, "Name" to name, "ContactNumbers" to listOf(mapOf("Number" to number, "CountryCode" to "GB", "CountryDialCode" to 44)))
        }
        val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(mapOf("AddedContacts" to added)))
        call(Request.Builder().url(server.baseUrl + "Contacts").post(body), account.token)
    }

    fun request(from: Account, to: Account): Long = call(Request.Builder().url(server.baseUrl + "Requests")
            .post(FormBody.Builder().add("type", "0").add("userId", to.id.toString()).build()), from.token)["requestId"].asLong

    fun accept(by: Account, requestId: Long) {
        call(Request.Builder().url(server.baseUrl + "Requests")
                .put(FormBody.Builder().add("requestId", requestId.toString()).add("status", "1").build()), by.token)
    }

    /** The requests the account received (type 0) or sent (type 1), as the server holds them. */
    fun requestsOf(account: Account, type: Int) =
            call(Request.Builder().url(server.baseUrl + "Requests?type=$type&page=1"), account.token)["requests"].asJsonArray.map { it.asJsonObject }

    /** Starts the app at home with the United Kingdom chosen. */
    fun home(): MainActivity {
        prefs.firstTime = false
        prefs.defaultCountryCode = Country(44, "GB")
        return startApp().also { app -> waitFor("home screen") { app.top() is MainFragment } }
    }

    /** Runs a search for the text, opening the search screen from home when needed. */
    fun MainActivity.search(text: String) {
        if (top() !is SearchFragment) {
            find<View>(R.id.btnSearch).performClick()
            waitFor("search screen") { top() is SearchFragment }
        }
        find<EditText>(R.id.txtSearch).setText(text)
        find<View>(R.id.btnSearch).performClick()
    }

    fun RecyclerView.row(position: Int): View {
        measure(0, 0)
        layout(0, 0, 480, 1600)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun View.text(id: Int): String? = findViewById<TextView>(id)?.text?.toString()

    /** The names on the result rows of the search screen, ad rows left out. */
    fun MainActivity.resultNames(): List<String?> {
        val list = find<RecyclerView>(R.id.lvResults)
        return (0 until list.adapter!!.itemCount).mapNotNull { list.row(it).findViewById<TextView>(R.id.txtName) }.map { it.text.toString() }
    }

    /** Searches the name and opens the profile of its result row. */
    fun MainActivity.openProfile(name: String) {
        search(name)
        waitFor("results") { name in resultNames() }
        tapResult(name)
    }

    fun MainActivity.tapResult(name: String) {
        val list = find<RecyclerView>(R.id.lvResults)
        (0 until list.adapter!!.itemCount).map { list.row(it) }.first { it.text(R.id.txtName) == name }.performClick()
        waitProfile(name)
    }

    /** Waits until the profile on top has its answer bound. */
    fun MainActivity.waitProfile(name: String) {
        waitFor("profile of $name") {
            top() is ProfileFragment && find<ProgressBar>(R.id.imgProgress).visibility == View.GONE && find<TextView>(R.id.txtName).text.toString() == name
        }
    }

    fun MainActivity.back() {
        supportFragmentManager.popBackStackImmediate()
    }
}
