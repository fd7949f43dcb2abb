/*
 * Drives the search flow through the app's fragments against the test server. It covers number and
 * name searches, the country picker feeding the search screen, and history rows that open and
 * delete. It also covers the placeholder rows the result list shows while loading, on error, with
 * no matches and at the lookup limit. Accounts and phone books are set up before home() opens the
 * app, so each answer follows from that setup. SearchLimitTest lowers the server's limit to a
 * single lookup, which makes the order of its searches matter.
 */
package com.dortazo.app.lite

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.dortazo.app.lite.countries.CountriesFragment
import com.dortazo.app.lite.countries.LimitReachedFragment
import com.dortazo.app.lite.countries.ProfileFragment
import com.dortazo.app.lite.countries.SearchFragment
import com.dortazo.app.lite.countries.VerifyFragment
import com.dortazo.app.lite.database.DatabaseDao
import com.dortazo.app.lite.server.LiteServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SearchTest : LookupTestBase() {

    @Test
    fun numberSearchShowsTheMatchAndOpensItsProfileWithTheSearchedNumber() {
        // Two uploaders save 7400123456. The first saves it as Bob Smith, the second as Bob Smith
        // and Robert. The server counts each name once per uploader, so Bob Smith ranks first with
        // 2 and Robert second with 1, as the profile check below expects.
        upload(register("+447400123401", "Ann"), "Bob Smith" to 7400123456)
        upload(register("+447400123402", "Cy"), "Bob Smith" to 7400123456, "Robert" to 7400123456)
        val app = home()
        // A local number with its leading zero, expected to resolve to +447400123456.
        app.search("07400 123456")
        waitFor("match") { app.resultNames() == listOf("Bob Smith") }
        val row = app.find<RecyclerView>(R.id.lvResults).row(0)
        assertEquals("+447400123456", row.text(R.id.txtNumber))

        row.performClick()
        waitFor("profile") { app.top() is ProfileFragment }
        // The profile opened from a number match is marked by "match", not by a user id.
        assertEquals("match", app.top().arguments!!.getString("by"))
        assertEquals(listOf("Bob Smith", "Robert", "+447400123456"),
                listOf(R.id.txtName, R.id.txtSecondaryName, R.id.txtNumber).map { app.find<TextView>(it).text.toString() })
        // Opening the profile records exactly one history entry with the match's name, 44 and
        // 7400123456.
        val entry = DatabaseDao.getInstance(context).history.single()
        assertEquals(listOf("Bob Smith", 44, 7400123456L), listOf(entry.name, entry.dialCode, entry.number))
    }

    @Test
    fun numberSearchParsesInTheCountryPickedOnTheSearchScreen() {
        // Eva is under +34, so 612 345 678 only finds her when it is parsed in the country picked
        // below.
        register("+34612345678", "Eva")
        val app = home()
        app.find<View>(R.id.btnSearch).performClick()
        waitFor("search screen") { app.top() is SearchFragment }
        app.find<View>(R.id.btnCountry).performClick()
        waitFor("country picker") { app.top() is CountriesFragment }
        val countries = app.find<RecyclerView>(R.id.lvCountries)
        // Typing "spain" into the picker's search field filters the list to one row before it is
        // tapped.
        app.find<EditText>(R.id.txtSearch).setText("spain")
        waitFor("Spain alone") { countries.adapter!!.itemCount == 1 }
        countries.row(0).performClick()
        waitFor("search screen again") { app.top() is SearchFragment }
        assertEquals("+34", app.find<TextView>(R.id.txtCountryCode).text.toString())

        app.search("612 345 678")
        waitFor("match") { app.resultNames() == listOf("Eva") }
    }

    @Test
    fun nameSearchListsTheUsersAndOpensTheTappedOneByUserId() {
        register("+447400123401", "Anna Lopez")
        // Only this user has a job, so the Pilot shown on the profile proves the tapped row was
        // Anna Maria.
        val maria = register("+447400123402", "Anna Maria", job = "Pilot")
        register("+447400123403", "Bob")
        val app = home()
        app.search("anna")
        // The name search is expected to match "anna" without regard to case, leave out Bob and
        // keep registration order.
        waitFor("users") { app.resultNames() == listOf("Anna Lopez", "Anna Maria") }

        app.tapResult("Anna Maria")
        assertEquals("Pilot", app.find<TextView>(R.id.txtJob).text.toString())
        val arguments = app.top().arguments!!
        // A user found by name is opened by id, carried as the "userId" argument.
        assertEquals("userId" to maria.id, arguments.getString("by") to arguments.getLong("userId"))
    }

    @Test
    fun historyListsNewestFirstOpensAndDeletesEntriesAndTheDialPadTogglesInput() {
        val ann = register("+447400123401", "Ann")
        register("+447400123456", "Bob Smith")
        val dao = DatabaseDao.getInstance(context)
        // Bob Smith is stored by number with dial code 44, and Ann with her user id in place of a
        // number. Ann, inserted second, is expected first, newest first.
        dao.insertHistory(0, "Bob Smith", 7400123456, null, 44, 0, 0, null)
        dao.insertHistory(0, "Ann", 0, null, 0, ann.id, 0, null)
        val app = home()
        app.find<View>(R.id.btnSearch).performClick()
        waitFor("search screen") { app.top() is SearchFragment }
        val list = app.find<RecyclerView>(R.id.lvHistory)
        assertEquals(listOf("Ann", "Bob Smith"), (0..1).map { list.row(it).text(R.id.txtName) })
        // A stored number row shows dial code and national number joined without a plus; the
        // profile opened from it shows +447400123456.
        assertEquals("447400123456", list.row(1).text(R.id.txtNumber))

        list.row(0).performClick()
        app.waitProfile("Ann")
        assertEquals("userId", app.top().arguments!!.getString("by"))
        app.back()
        list.row(1).performClick()
        app.waitProfile("Bob Smith")
        assertEquals("+447400123456", app.find<TextView>(R.id.txtNumber).text.toString())
        app.back()

        // Deleting removes the entry from both the database and the list. After the last entry
        // goes, the whole history layout is GONE.
        list.row(0).findViewById<View>(R.id.btnDelete).performClick()
        assertEquals(listOf("Bob Smith"), dao.history.map { it.name })
        assertEquals(listOf("Bob Smith"), (0 until list.adapter!!.itemCount).map { list.row(it).text(R.id.txtName) })
        list.row(0).findViewById<View>(R.id.btnDelete).performClick()
        assertTrue(dao.history.isEmpty())
        assertEquals(View.GONE, app.find<ConstraintLayout>(R.id.lvHistoryLayout).visibility)

        // The dial pad button toggles the field between text and number input, starting from text.
        val field = app.find<EditText>(R.id.txtSearch)
        assertEquals(InputType.TYPE_CLASS_TEXT, field.inputType)
        app.find<View>(R.id.btnDialPad).performClick()
        assertEquals(InputType.TYPE_CLASS_NUMBER, field.inputType)
        app.find<View>(R.id.btnDialPad).performClick()
        assertEquals(InputType.TYPE_CLASS_TEXT, field.inputType)
    }
}

/** The server here answers one lookup, then "limit reached". */
class SearchLimitTest : LookupTestBase() {

    override fun searchLimit() = 1

    @Test
    fun placeholderRowsShowLoadingErrorWithRetryNoResultsAndLimitWithVerify() {
        val app = home()
        // Text this short is expected to send no lookup: the list stays empty and the single
        // allowed lookup is left for the retry below.
        app.search("074")
        val list = app.find<RecyclerView>(R.id.lvResults)
        assertEquals(0, list.adapter!!.itemCount)

        // Unreachable server: the loading row, then the error row
        val dead = LiteServer(0).start()
        // A server that was started on a free port and stopped at once leaves a base URL that
        // refuses connections, so the next search fails.
        System.setProperty("baseLiteUrl", dead.baseUrl)
        dead.stop()
        app.search("07400 123499")
        // Right after the search, before any answer arrives, row 0 holds a ProgressBar as its
        // first child.
        assertTrue((list.row(0) as ViewGroup).getChildAt(0) is ProgressBar)
        waitFor("error row") { list.row(0).findViewById<View>(R.id.btnRetry) != null }

        // Retry reaches the server (its one lookup, so the short text used none): no results
        System.setProperty("baseLiteUrl", server.baseUrl)
        // Retry runs the search again against the live server, which spends its one lookup and
        // finds nothing for 07400 123499.
        list.row(0).findViewById<View>(R.id.btnRetry).performClick()
        waitFor("no results row") { list.row(0).let { it is TextView && it.text.toString() == "No matches found" } }

        // A second lookup goes past the limit, so the row offers verification instead of results.
        app.search("07400 123498")
        waitFor("limit row") { list.row(0).findViewById<View>(R.id.btnVerify) != null }
        list.row(0).findViewById<View>(R.id.btnVerify).performClick()
        waitFor("verify screen") { app.top() is VerifyFragment }
    }

    @Test
    fun aProfileLookupPastTheLimitOpensLimitReached() {
        register("+447400123401", "Anna Lopez")
        val app = home()
        app.search("anna")
        waitFor("users") { app.resultNames() == listOf("Anna Lopez") }
        // Opening a profile is a lookup too, and the name search already used the only one, so the
        // tap is expected to reach LimitReachedFragment.
        app.find<RecyclerView>(R.id.lvResults).row(0).performClick()
        waitFor("limit screen") { app.top() is LimitReachedFragment }
    }
}
