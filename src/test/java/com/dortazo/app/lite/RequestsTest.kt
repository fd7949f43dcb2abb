/*
 * Robolectric tests for the received and sent request lists. They cover newest-first ordering,
 * accepting, cancelling behind a confirmation dialog and opening the requester's profile.
 * confirmAndHoldTheAnswer lets a cancel reach the server while its reply stays queued on the main
 * looper. That way a second action runs against a list that does not yet reflect the first, and
 * the final row count shows that both changes landed.
 */
package com.dortazo.app.lite

import android.content.DialogInterface
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import com.dortazo.app.lite.adapters.SentRequestsAdapter
import com.dortazo.app.lite.countries.ReceivedRequestsFragment
import com.dortazo.app.lite.countries.RequestsFragment
import com.dortazo.app.lite.http.models.Request
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class RequestsTest : LookupTestBase() {

    /**
     * The list loads asynchronously, so this waits until the adapter holds exactly count rows.
     */
    private fun MainActivity.requestRows(count: Int): RecyclerView {
        waitFor("$count requests") { find<RecyclerView>(R.id.lvRequests).adapter?.itemCount == count }
        return find(R.id.lvRequests)
    }

    /**
     * Reads the name of every adapter row in order.
     */
    private fun RecyclerView.names() = (0 until adapter!!.itemCount).map { row(it).text(R.id.txtName) }

    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * Confirms the cancelling of the button's row, and holds the main looper once the call is sent
     * until the server has made the change: its answer then waits there while the row is listed.
     */
    private fun confirmAndHoldTheAnswer(button: View, done: () -> Boolean) {
        confirm()
        // Runs main-looper tasks one at a time until the button disables, which marks the request
        // as sent.
        while (button.isEnabled) shadowOf(Looper.getMainLooper()).runOneTask()
        // Polls the server state every 10 ms for up to 10 seconds; the extra 200 ms gives the
        // reply time to be queued on the looper that is now held.
        val end = System.currentTimeMillis() + 10000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for the server" }
            Thread.sleep(10)
        }
        Thread.sleep(200)
    }

    /** Of three rows, cancels the second while the answer for the first is on its way. */
    private fun cancelTheFirstTwoRows(list: RecyclerView, button: Int, me: Account, type: Int) {
        // The first row's cancel is held; the row is still listed, so the next tap hits what is
        // still the second row.
        list.row(0).findViewById<View>(button).let {
            it.performClick()
            confirmAndHoldTheAnswer(it) { requestsOf(me, type).size == 2 }
        }
        list.row(1).findViewById<View>(button).performClick()
        confirm()
        // From three rows, both cancels must land, leaving one.
        waitFor("cancelled") { list.adapter!!.itemCount == 1 }
    }

    @Test
    fun receivedRequestsAreListedAcceptedCancelledAndOpenTheRequester() {
        val me = register("+447400123401", "Me")
        signIn(me)
        val app = home()
        app.find<View>(R.id.btnRequests).performClick()
        waitFor("no requests") { app.top() is ReceivedRequestsFragment && app.find<View>(R.id.txtStatus).visibility == View.VISIBLE }
        app.back()

        val ann = register("+447400123402", "Ann Asker")
        request(ann, me)
        for ((phone, name) in listOf("+447400123403" to "Cy Asker", "+447400123404" to "Di Asker", "+447400123405" to "Ed Asker")) {
            request(register(phone, name), me)
        }
        app.find<View>(R.id.btnRequests).performClick()
        val list = app.requestRows(4)
        // Newest first: Ed's request was made last and is listed first.
        assertEquals(listOf("Ed Asker", "Di Asker", "Cy Asker", "Ann Asker"), list.names())

        // Ann is accepted while the answer to cancelling the first row is on its way
        val cancel = list.row(0).findViewById<View>(R.id.btnCancel)
        cancel.performClick()
        confirmAndHoldTheAnswer(cancel) { requestsOf(me, 0).size == 3 }
        // Ann's accept is tapped while Ed's cancel reply is still queued.
        val accept = list.row(3).findViewById<View>(R.id.btnAccept)
        accept.performClick()
        // Once both replies are handled, three rows remain; the accepted request stays listed and
        // its button becomes usable again.
        waitFor("accepted") { list.adapter!!.itemCount == 3 && accept.isEnabled }
        // On Ann's side, her sent request (type 1) now has status 1.
        assertEquals(1, requestsOf(ann, 1).single()["status"].asInt)

        cancelTheFirstTwoRows(list, R.id.btnCancel, me, 0)
        assertEquals(listOf("Ann Asker"), list.names())
        // The server's received list agrees with the screen.
        assertEquals(listOf("Ann Asker"), requestsOf(me, 0).map { it["userName"].asString })

        list.row(0).performClick()
        app.waitProfile("Ann Asker")
        app.back()
        app.find<View>(R.id.btnSentRequests).performClick()
        waitFor("sent requests") { app.top() is RequestsFragment }
    }

    @Test
    fun sentRequestsShowTheirDateCancelOnConfirmAndOpenTheProfile() {
        val me = register("+447400123401", "Me")
        request(me, register("+447400123402", "Bo Target"))
        request(me, register("+447400123403", "Cy Target"))
        request(me, register("+447400123404", "Di Target"))
        signIn(me)
        val app = home()
        app.find<View>(R.id.btnRequests).performClick()
        waitFor("received requests") { app.top() is ReceivedRequestsFragment }
        app.find<View>(R.id.btnSentRequests).performClick()
        waitFor("sent requests") { app.top() is RequestsFragment }
        val list = app.requestRows(3)
        assertEquals(listOf("Di Target", "Cy Target", "Bo Target"), list.names())
        // A request made moments before is dated "moments ago".
        assertEquals("moments ago", list.row(0).text(R.id.txtDate))

        cancelTheFirstTwoRows(list, R.id.btnDelete, me, 1)
        assertEquals(listOf("Bo Target"), list.names())
        assertEquals(listOf("Bo Target"), requestsOf(me, 1).map { it["userName"].asString })

        // A row bound again for a request without a name shows none
        val adapter = SentRequestsAdapter(app, listOf(Request().apply { userName = "Bo Target" }, Request()), app.top() as RequestsFragment)
        val holder = adapter.onCreateViewHolder(list, 0)
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, 1)
        assertEquals(listOf("", ""), listOf(holder.name.text.toString(), holder.letters.text.toString()))

        // Tapping a sent row opens the target's profile.
        list.row(0).performClick()
        app.waitProfile("Bo Target")
    }
}
