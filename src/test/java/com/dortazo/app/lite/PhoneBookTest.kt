package com.dortazo.app.lite

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.Photo
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Contacts
import android.provider.ContactsContract.Data
import com.dortazo.app.lite.http.request.SendContactsRequest
import com.dortazo.app.lite.http.response.MatchResponse
import com.dortazo.app.lite.support.ContactsReader
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/** The device's contacts provider as ContactsReader queries it: one Data row per detail. */
class TestContactsProvider : ContentProvider() {

    class Row(val contactId: Long, val mimeType: String, val data1: String?, val starred: Boolean = false, val photoUri: String? = null)

    val rows = ArrayList<Row>()

    override fun onCreate() = true

    // Only the app's query: the Data rows of the contacts that have a phone number
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        check(uri == Data.CONTENT_URI && selection == "${Data.HAS_PHONE_NUMBER} = ?" && selectionArgs!!.toList() == listOf("1")) { "$uri $selection" }
        val cursor = MatrixCursor(projection)
        rows.filter { row -> rows.any { it.contactId == row.contactId && it.mimeType == Phone.CONTENT_ITEM_TYPE } }.forEachIndexed { id, row ->
            cursor.addRow(projection!!.map {
                when (it) {
                    Data._ID -> id
                    Data.CONTACT_ID -> row.contactId
                    Data.MIMETYPE -> row.mimeType
                    Data.DATA1 -> row.data1
                    Data.PHOTO_URI -> row.photoUri
                    Contacts.STARRED -> if (row.starred) 1 else 0
                    else -> null
                }
            })
        }
        return cursor
    }

    fun add(contactId: Long, name: String, vararg details: Pair<String, String>) {
        rows.add(Row(contactId, StructuredName.CONTENT_ITEM_TYPE, name))
        details.forEach { rows.add(Row(contactId, it.first, it.second)) }
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}

class PhoneBookTest : AppTest() {

    private val uploads = CopyOnWriteArrayList<SendContactsRequest>()
    private lateinit var serverUrl: String
    private lateinit var proxy: HttpServer
    private lateinit var contacts: TestContactsProvider

    // The app talks to the server through this proxy, which keeps each phone book it uploads
    @Before
    fun startProxy() {
        serverUrl = System.getProperty("baseLiteUrl")
        proxy = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        proxy.createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes()
            if (exchange.requestURI.path == "/Contacts") uploads.add(Gson().fromJson(String(body), SendContactsRequest::class.java))
            val request = Request.Builder().url(serverUrl + exchange.requestURI.toString().substring(1))
                    .method(exchange.requestMethod, if (exchange.requestMethod == "GET") null else RequestBody.create(MediaType.parse(exchange.requestHeaders.getFirst("Content-Type")), body))
            exchange.requestHeaders.getFirst("auth")?.let { request.header("auth", it) }
            val answer = http.newCall(request.build()).execute().body()!!.bytes()
            exchange.sendResponseHeaders(200, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        proxy.start()
        System.setProperty("baseLiteUrl", "http://127.0.0.1:${proxy.address.port}/")
        contacts = Robolectric.setupContentProvider(TestContactsProvider::class.java, ContactsContract.AUTHORITY)
    }

    @After
    fun stopProxy() {
        proxy.stop(0)
    }

    @Test
    fun homeUploadsNewThenChangedContactsWhichTheNumberSearchFinds() {
        contacts.add(1, "Alice Smith", Phone.CONTENT_ITEM_TYPE to "+44 7400 123456", Phone.CONTENT_ITEM_TYPE to "07400 123456")
        contacts.add(2, "Bob Jones", Phone.CONTENT_ITEM_TYPE to "07400 654321", Email.CONTENT_ITEM_TYPE to "bob@example.com")
        contacts.add(3, "No Number", Email.CONTENT_ITEM_TYPE to "none@example.com")
        signIn(register("+447400111222", "Me"))
        prefs.firstTime = false
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)

        startApp()
        waitFor("phone book upload") { prefs.serverSyncedContacts != null }
        val first = uploads.single()
        assertEquals(listOf(1L, 2L), first.AddedContacts.map { it.Id })
        assertTrue(first.UpdatedContacts.isEmpty())
        val alice = first.AddedContacts[0].ContactNumbers.single()
        assertEquals(listOf(7400123456L, 44L), listOf(alice.Number, alice.CountryDialCode.toLong()))
        assertEquals("GB", alice.CountryCode)
        assertEquals("bob@example.com", first.AddedContacts[1].ContactEmails.single().Email)
        assertEquals("Alice Smith", searchName(7400123456))

        contacts.rows.removeAll { it.contactId == 2L && it.mimeType == StructuredName.CONTENT_ITEM_TYPE }
        contacts.rows.add(TestContactsProvider.Row(2, StructuredName.CONTENT_ITEM_TYPE, "Robert Jones"))
        startApp()
        waitFor("second upload") { uploads.size == 2 && prefs.serverSyncedContacts!!.contains("Robert Jones") }
        assertTrue(uploads[1].AddedContacts.isEmpty())
        assertEquals(listOf("Robert Jones"), uploads[1].UpdatedContacts.map { it.Name })
        assertEquals("Robert Jones", searchName(7400654321))
    }

    @Test
    fun readerKeepsOneEntryPerContactAndEachNumberAndEmailOnce() {
        contacts.add(1, "Alice", Phone.CONTENT_ITEM_TYPE to "+16502530000", Email.CONTENT_ITEM_TYPE to "a@example.com",
                Phone.CONTENT_ITEM_TYPE to "650-253-0000", Phone.CONTENT_ITEM_TYPE to "+16502530000", Email.CONTENT_ITEM_TYPE to "a@example.com",
                Phone.CONTENT_ITEM_TYPE to "+16502531111", Email.CONTENT_ITEM_TYPE to "b@example.com")
        contacts.add(2, "Bob", Phone.CONTENT_ITEM_TYPE to "(650) 253-2222", Phone.CONTENT_ITEM_TYPE to "+1 650 253 2222")

        val read = read()
        assertEquals(listOf(1L, 2L), read.keys.toList())
        assertEquals(listOf("Alice", "Bob"), read.values.map { it.name })
        assertEquals(listOf("+16502530000", "+16502531111"), read[1]!!.numbers!!.map { it.number })
        assertEquals(listOf("(650) 253-2222"), read[2]!!.numbers!!.map { it.number })
        assertEquals(listOf("a@example.com", "b@example.com"), read[1]!!.emails)
    }

    @Test
    fun readerMarksStarredContactsAndReadsAnEmptyPhotoAsNone() {
        contacts.add(1, "Starred", Phone.CONTENT_ITEM_TYPE to "+16502530000")
        contacts.rows.add(TestContactsProvider.Row(1, Phone.CONTENT_ITEM_TYPE, "+16502531111", starred = true))
        contacts.rows.add(TestContactsProvider.Row(1, Photo.CONTENT_ITEM_TYPE, null, photoUri = "content://com.android.contacts/contacts/1/photo"))
        contacts.rows.add(TestContactsProvider.Row(1, Email.CONTENT_ITEM_TYPE, "s@example.com"))
        contacts.add(2, "Plain", Phone.CONTENT_ITEM_TYPE to "+16502532222")
        contacts.rows.add(TestContactsProvider.Row(2, Photo.CONTENT_ITEM_TYPE, null, photoUri = ""))

        val read = read()
        assertTrue(read[1]!!.isFavorite)
        assertEquals(listOf(false, true), read[1]!!.numbers!!.map { it.isFavorite })
        assertEquals("content://com.android.contacts/contacts/1/photo", read[1]!!.photoUri)
        assertFalse(read[2]!!.isFavorite)
        assertNull(read[2]!!.photoUri)
    }

    private fun read() = ContactsReader.queryContacts(RuntimeEnvironment.getApplication(), "${Data.HAS_PHONE_NUMBER} = ?", arrayOf("1"), null)!!

    private fun searchName(number: Long): String? {
        val request = Request.Builder().url("${serverUrl}Search/Contacts?dialCode=44&number=$number").build()
        return Gson().fromJson(http.newCall(request).execute().body()!!.string(), MatchResponse::class.java).match?.name
    }
}
