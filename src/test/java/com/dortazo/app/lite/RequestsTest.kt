package com.dortazo.app.lite

import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import com.dortazo.app.lite.countries.ReceivedRequestsFragment
import com.dortazo.app.lite.countries.RequestsFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class RequestsTest : LookupTestBase() {

    private fun MainActivity.requestRows(count: Int): RecyclerView {
        waitFor("$count requests") { find<RecyclerView>(R.id.lvRequests).adapter?.itemCount == count }
        return find(R.id.lvRequests)
    }

    private fun RecyclerView.names() = (0 until adapter!!.itemCount).map { row(it).text(R.id.txtName) }

    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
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
        request(register("+447400123403", "Cy Asker"), me)
        app.find<View>(R.id.btnRequests).performClick()
        val list = app.requestRows(2)
        assertEquals(listOf("Cy Asker", "Ann Asker"), list.names())

        val accept = list.row(1).findViewById<View>(R.id.btnAccept)
        accept.performClick()
        waitFor("accepted") { accept.isEnabled }
        assertEquals(1, requestsOf(ann, 1).single()["status"].asInt)

        list.row(0).findViewById<View>(R.id.btnCancel).performClick()
        confirm()
        waitFor("cancelled") { list.adapter!!.itemCount == 1 }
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
        signIn(me)
        val app = home()
        app.find<View>(R.id.btnRequests).performClick()
        waitFor("received requests") { app.top() is ReceivedRequestsFragment }
        app.find<View>(R.id.btnSentRequests).performClick()
        waitFor("sent requests") { app.top() is RequestsFragment }
        val list = app.requestRows(2)
        assertEquals(listOf("Cy Target", "Bo Target"), list.names())
        assertEquals("moments ago", list.row(0).text(R.id.txtDate))

        list.row(0).findViewById<View>(R.id.btnDelete).performClick()
        confirm()
        waitFor("cancelled") { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("Bo Target"), requestsOf(me, 1).map { it["userName"].asString })

        list.row(0).performClick()
        app.waitProfile("Bo Target")
    }
}
