/*
 * Stand-in for the app's server (baseLiteUrl), which cannot be had: a small in-memory HTTP server
 * written from the app's callers (http/ApiService.kt, its interceptors and the fragments that read
 * its answers; shared/SERVER.md sums them up). Every answer is computed from what clients sent
 * before: users, sessions, images, requests and uploaded phone books live in maps until it stops.
 * It listens on 127.0.0.1 only. Start: `LiteServer.main([port])` (default 8080); tests:
 * `LiteServer(port = 0).start()`, then `baseUrl`, then `stop()`. The number of lookups it answers
 * before "search limit reached" is the system property liteServer.searchLimit (default 100).
 */
package com.dortazo.app.lite.server

import com.google.gson.Gson
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.util.UUID

class LiteServer @JvmOverloads constructor(port: Int = 0, private val searchLimit: Int = Integer.getInteger(SEARCH_LIMIT_PROPERTY, 100)) {

    private val requestedPort = port
    private var server: HttpServer? = null
    private val gson = Gson()
    private val phoneUtil = PhoneNumberUtil.getInstance()

    // All state; requests are handled one at a time on the HTTP server's own thread
    private val users = LinkedHashMap<Long, User>()
    private val sessions = HashMap<String, Long>()
    private val images = HashMap<Long, Part>()
    private val requests = LinkedHashMap<Long, Request>()
    private val phoneBooks = HashMap<Long, MutableMap<Long, PhoneBookEntry>>()
    private var lastId = 0L
    private var lookups = 0

    /** The port bound by start(), -1 while stopped. */
    val port: Int get() = server?.address?.port ?: -1
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    fun start(): LiteServer {
        val httpServer = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0)
        httpServer.createContext("/") { handle(it) }
        httpServer.start()
        server = httpServer
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Read-only, for tests: how many notifications of that type the session's user reported. */
    fun notificationCount(token: String, type: Int): Int = sessions[token]?.let { users[it] }?.notifications?.get(type) ?: 0

    /** Read-only, for tests: the push token the session's user registered, or null. */
    fun pushToken(token: String): String? = sessions[token]?.let { users[it] }?.pushToken

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.path.trimStart('/')
            val query = parseForm(exchange.requestURI.rawQuery)
            if (exchange.requestMethod == "GET" && path.startsWith("Images/")) {
                val image = images[path.removePrefix("Images/").toLongOrNull()] ?: throw HttpError(404)
                val type = image.contentType?.takeUnless { '*' in it }
                        ?: URLConnection.guessContentTypeFromStream(ByteArrayInputStream(image.bytes)) ?: "application/octet-stream"
                return send(exchange, 200, image.bytes, type)
            }
            val reply = when ("${exchange.requestMethod} $path") {
                "GET FacebookAccountKit" -> getAccount(exchange)
                "POST FacebookAccountKit" -> saveAccount(exchange)
                "PUT Users" -> editUser(exchange)
                "GET Users" -> getUser(exchange, query)
                "GET Search/Contacts" -> searchContacts(query)
                "GET Search/Users" -> searchUsers(exchange, query)
                "POST Requests" -> sendRequest(exchange)
                "DELETE Requests" -> deleteRequest(exchange, query)
                "PUT Requests" -> updateRequest(exchange)
                "GET Requests" -> getRequests(exchange, query)
                "PUT FirebaseToken" -> updateFirebaseToken(exchange)
                "PUT Notifications" -> updateNotifications(exchange, query)
                "POST Contacts" -> saveContacts(exchange)
                else -> throw HttpError(404)
            }
            send(exchange, 200, gson.toJson(reply).toByteArray(Charsets.UTF_8), "application/json; charset=utf-8")
        } catch (e: HttpError) {
            send(exchange, e.code, ByteArray(0), "text/plain")
        } catch (e: RuntimeException) {
            // A malformed number, form or body: logged, and answered as a plain error
            e.printStackTrace()
            send(exchange, 200, gson.toJson(status(STATUS_ERROR)).toByteArray(Charsets.UTF_8), "application/json; charset=utf-8")
        } finally {
            exchange.close()
        }
    }

    // ---- Account: the AccessToken header is the verified phone number, "+447700900123"

    private fun getAccount(exchange: HttpExchange): Map<String, Any?> {
        val phone = accessPhone(exchange) ?: return status(STATUS_ERROR)
        return ok("user" to userByPhone(phone)?.let { userJson(it, it) })
    }

    private fun saveAccount(exchange: HttpExchange): Map<String, Any?> {
        val phone = accessPhone(exchange) ?: return status(STATUS_ERROR)
        val parts = multipart(exchange)
        if (parts["name"]?.text.isNullOrBlank()) return status(STATUS_ERROR)
        val user = userByPhone(phone) ?: User(++lastId, phone, UUID.randomUUID().toString()).also { users[it.id] = it }
        store(user, parts)
        val token = UUID.randomUUID().toString()
        sessions[token] = user.id
        return ok("user" to userJson(user, user), "token" to token, "userCode" to user.code, "backgroundUrl" to null, "blockList" to emptyList<Any>())
    }

    private fun editUser(exchange: HttpExchange): Map<String, Any?> {
        val me = caller(exchange) ?: return status(STATUS_AUTH_ERROR)
        val parts = multipart(exchange)
        if (parts["userId"]?.text?.toLongOrNull() != me.id || parts["code"]?.text != me.code) return status(STATUS_ERROR)
        if (parts["removeImage"]?.text == "true") {
            me.imageId?.let { images.remove(it) }
            me.imageId = null
        }
        store(me, parts)
        return ok("user" to userJson(me, me))
    }

    // The profile fields both forms send; a missing birthdate means none, a missing image keeps the old one
    private fun store(user: User, parts: Map<String, Part>) {
        parts["name"]?.let { user.name = it.text }
        parts["job"]?.let { user.job = it.text }
        parts["email"]?.let { user.email = it.text }
        parts["gender"]?.let { user.gender = it.text.trim().toInt() }
        user.birthdate = parts["birthdate"]?.text?.takeIf { it.isNotBlank() }
        parts["image"]?.let { image ->
            user.imageId?.let { images.remove(it) }
            user.imageId = ++lastId
            images[lastId] = image
        }
    }

    // ---- Lookups, limited all together since they come without a session

    private fun getUser(exchange: HttpExchange, query: Map<String, String>): Map<String, Any?> {
        // Signed out (a profile opened from a search), the viewer sees what anyone may see
        val me = caller(exchange)
        if (limitReached()) return status(STATUS_LIMIT)
        val userId = query.long("userId")
        val user = (if (userId != 0L) users[userId] else userByPhone(normalize(query.long("number"), query.long("dialCode").toInt(), null)))
                ?: throw HttpError(404)
        val pending = requests.values.firstOrNull { it.from == me?.id && it.to == user.id && it.status == 0 }
        return ok("user" to userJson(user, me), "requestId" to (pending?.id ?: 0L))
    }

    private fun searchContacts(query: Map<String, String>): Map<String, Any?> {
        if (limitReached()) return status(STATUS_LIMIT)
        val phone = normalize(query.long("number"), query.long("dialCode").toInt(), null)
        // Each uploader counts once for each name they saved the number under
        val names = phoneBooks.values.flatMap { book ->
            book.values.filter { phone in it.numbers }.mapNotNull { it.name?.trim()?.takeIf(String::isNotEmpty) }.distinct()
        }
        val ranked = names.groupingBy { it }.eachCount().entries.sortedByDescending { it.value }.map { it.key }
        val user = userByPhone(phone)
        if (ranked.isEmpty() && user == null) return status(STATUS_NOT_FOUND)
        return ok("match" to linkedMapOf(
                "name" to (ranked.firstOrNull() ?: user!!.name), "secondaryName" to ranked.getOrNull(1),
                "number" to "+${phone.dialCode}${phone.number}", "dialCode" to phone.dialCode, "nationalNumber" to phone.number,
                "userId" to (user?.id ?: 0L), "job" to user?.job, "email" to user?.email, "birthdate" to user?.birthdate,
                "gender" to (user?.gender ?: -1), "imageUrl" to imageUrl(user), "isPro" to false, "contactId" to 0L, "error" to null))
    }

    private fun searchUsers(exchange: HttpExchange, query: Map<String, String>): Map<String, Any?> {
        if (limitReached()) return status(STATUS_LIMIT)
        val viewer = exchange.requestHeaders.getFirst("auth")?.let { sessions[it] }?.let { users[it] }
        val text = query["search"].orEmpty()
        val found = users.values.filter { it.name.contains(text, ignoreCase = true) }.page(query.long("page").toInt())
        return if (found.isEmpty()) status(STATUS_NOT_FOUND) else ok("users" to found.map { userJson(it, viewer) })
    }

    private fun limitReached() = ++lookups > searchLimit

    // ---- Contact requests: status 0 pending, 1 accepted (shares the sender's view of the number)

    private fun sendRequest(exchange: HttpExchange): Map<String, Any?> {
        val me = caller(exchange) ?: return status(STATUS_AUTH_ERROR)
        val form = parseForm(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        val to = users[form.long("userId")] ?: return status(STATUS_NOT_FOUND)
        val request = requests.values.firstOrNull { it.from == me.id && it.to == to.id && it.status == 0 }
                ?: Request(++lastId, me.id, to.id, form.long("type").toInt(), System.currentTimeMillis()).also { requests[it.id] = it }
        return ok("requestId" to request.id)
    }

    private fun deleteRequest(exchange: HttpExchange, query: Map<String, String>): Map<String, Any?> {
        val me = caller(exchange) ?: return status(STATUS_AUTH_ERROR)
        val request = requests[query.long("requestId")]
        if (request == null || (request.from != me.id && request.to != me.id)) return status(STATUS_NOT_FOUND)
        requests.remove(request.id)
        return status(STATUS_OK)
    }

    private fun updateRequest(exchange: HttpExchange): Map<String, Any?> {
        val me = caller(exchange) ?: return status(STATUS_AUTH_ERROR)
        val form = parseForm(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        val request = requests[form.long("requestId")]
        if (request == null || request.to != me.id) return status(STATUS_NOT_FOUND)
        request.status = form.long("status").toInt()
        return status(STATUS_OK)
    }

    // type 0: the requests the caller received, 1: those the caller sent; newest first
    private fun getRequests(exchange: HttpExchange, query: Map<String, String>): Map<String, Any?> {
        val me = caller(exchange) ?: return status(STATUS_AUTH_ERROR)
        val received = when (query.long("type")) {
            0L -> true
            1L -> false
            else -> return status(STATUS_ERROR)
        }
        val list = requests.values.filter { if (received) it.to == me.id else it.from == me.id }
                .sortedWith(compareByDescending<Request> { it.date }.thenByDescending { it.id }).page(query.long("page").toInt())
        return ok("requests" to list.map {
            val other = users[if (received) it.from else it.to]
            linkedMapOf("id" to it.id, "userId" to other?.id, "userName" to other?.name, "userImage" to imageUrl(other),
                    "date" to it.date, "status" to it.status, "type" to it.type)
        })
    }

    // ---- Push token, notification counts and the phone-book upload

    private fun updateFirebaseToken(exchange: HttpExchange): Map<String, Any?> {
        val me = caller(exchange) ?: return status(STATUS_AUTH_ERROR)
        me.pushToken = parseForm(exchange.requestBody.readBytes().toString(Charsets.UTF_8))["token"]
        return status(STATUS_OK)
    }

    private fun updateNotifications(exchange: HttpExchange, query: Map<String, String>): Map<String, Any?> {
        val me = caller(exchange) ?: return status(STATUS_AUTH_ERROR)
        me.notifications.merge(query.long("type").toInt(), 1, Int::plus)
        return status(STATUS_OK)
    }

    // SendContactsRequest: added contacts join the caller's phone book, updated ones replace the entry with their Id
    private fun saveContacts(exchange: HttpExchange): Map<String, Any?> {
        val me = caller(exchange) ?: return status(STATUS_AUTH_ERROR)
        val body = gson.fromJson(exchange.requestBody.readBytes().toString(Charsets.UTF_8), ContactsBody::class.java)
        val book = phoneBooks.getOrPut(me.id) { LinkedHashMap() }
        (body.AddedContacts.orEmpty() + body.UpdatedContacts.orEmpty()).forEach { contact ->
            book[contact.Id] = PhoneBookEntry(contact.Name, contact.ContactNumbers.orEmpty().map { normalize(it.Number, it.CountryDialCode, it.CountryCode) })
        }
        return status(STATUS_OK)
    }

    // ---- Helpers

    // The session user of an (auth) endpoint: null without the header, HTTP 401 for an unknown token
    private fun caller(exchange: HttpExchange): User? {
        val token = exchange.requestHeaders.getFirst("auth") ?: return null
        return users[sessions[token] ?: throw HttpError(401)]
    }

    private fun accessPhone(exchange: HttpExchange): Phone? {
        val token = exchange.requestHeaders.getFirst("AccessToken") ?: return null
        return try {
            phoneUtil.parse(token, null).let { Phone(it.countryCode, it.nationalNumber) }
        } catch (e: NumberParseException) {
            null
        }
    }

    private fun userByPhone(phone: Phone) = users.values.firstOrNull { it.phone == phone }

    // A number as the app sends it (a Long without leading zeros, with its dial code, its region or
    // neither) read into the form users register with: the first reading libphonenumber finds
    // valid, else the first it can read at all, else as given
    private fun normalize(number: Long, dialCode: Int, region: String?): Phone {
        val readings = listOf("+$dialCode$number" to null, number.toString() to region?.uppercase(), "+$number" to null).mapNotNull {
            try {
                phoneUtil.parse(it.first, it.second)
            } catch (e: NumberParseException) {
                null
            }
        }
        val best = readings.firstOrNull { phoneUtil.isValidNumber(it) } ?: readings.firstOrNull()
        return if (best != null) Phone(best.countryCode, best.nationalNumber) else Phone(dialCode, number)
    }

    // The user as the viewer may see them: the number only to themselves or after accepting the viewer's request
    private fun userJson(user: User, viewer: User?): Map<String, Any?> {
        val shared = viewer != null && (viewer.id == user.id || requests.values.any { it.from == viewer.id && it.to == user.id && it.status == 1 })
        return linkedMapOf("id" to user.id, "name" to user.name, "job" to user.job, "email" to user.email,
                "birthdate" to user.birthdate, "gender" to user.gender, "image" to imageUrl(user), "isPro" to false,
                "dialCode" to (if (shared) user.phone.dialCode else 0), "number" to (if (shared) user.phone.number else 0L),
                "type" to (if (shared) 1 else 0), "contactId" to 0L)
    }

    private fun imageUrl(user: User?) = user?.imageId?.let { "${baseUrl}Images/$it" }

    private fun <T> List<T>.page(page: Int) = drop((maxOf(page, 1) - 1) * PAGE_SIZE).take(PAGE_SIZE)

    private fun ok(vararg fields: Pair<String, Any?>) = linkedMapOf<String, Any?>("statusCode" to STATUS_OK, *fields)

    private fun status(code: Int) = linkedMapOf<String, Any?>("statusCode" to code)

    private fun Map<String, String>.long(key: String) = this[key]?.trim()?.toLong() ?: 0L

    private fun parseForm(text: String?): Map<String, String> = text.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    // multipart/form-data as Retrofit writes it: parts by the name in their Content-Disposition
    private fun multipart(exchange: HttpExchange): Map<String, Part> {
        val contentType = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
        val boundary = Regex("boundary=\"?([^\";]+)").find(contentType)?.groupValues?.get(1)
                ?: throw IllegalArgumentException("Not multipart: $contentType")
        val body = exchange.requestBody.readBytes()
        val delimiter = "--$boundary".toByteArray(Charsets.ISO_8859_1)
        val parts = HashMap<String, Part>()
        // Each part follows "--boundary" and a CRLF, and ends at the CRLF before the next one; "--boundary--" closes
        var at = indexOf(body, delimiter, 0)
        while (at >= 0 && at + delimiter.size + 2 <= body.size && body[at + delimiter.size] != '-'.code.toByte()) {
            val start = at + delimiter.size + 2
            val end = indexOf(body, "\r\n".toByteArray() + delimiter, start)
            if (end < 0) break
            val part = body.copyOfRange(start, end)
            val headerEnd = indexOf(part, "\r\n\r\n".toByteArray(), 0)
            val headers = String(part, 0, maxOf(headerEnd, 0), Charsets.UTF_8).split("\r\n")
            fun header(name: String) = headers.firstOrNull { it.startsWith("$name:", ignoreCase = true) }?.substringAfter(':')?.trim()
            val name = Regex("(?:^|[;\\s])name=\"([^\"]*)\"").find(header("Content-Disposition").orEmpty())?.groupValues?.get(1)
            if (name != null && headerEnd >= 0) parts[name] = Part(part.copyOfRange(headerEnd + 4, part.size), header("Content-Type"))
            at = end + 2
        }
        return parts
    }

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - pattern.size) {
            for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
    }

    private fun send(exchange: HttpExchange, code: Int, bytes: ByteArray, contentType: String) {
        exchange.responseHeaders.set("Content-Type", contentType)
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    private class HttpError(val code: Int) : RuntimeException()

    private data class Phone(val dialCode: Int, val number: Long)

    private class User(val id: Long, val phone: Phone, val code: String) {
        var name = ""
        var job: String? = null
        var email: String? = null
        var birthdate: String? = null
        var gender = -1
        var imageId: Long? = null
        var pushToken: String? = null
        val notifications = HashMap<Int, Int>()
    }

    private class Part(val bytes: ByteArray, val contentType: String?) {
        val text: String get() = String(bytes, Charsets.UTF_8)
    }

    private class Request(val id: Long, val from: Long, val to: Long, val type: Int, val date: Long, var status: Int = 0)

    private class PhoneBookEntry(val name: String?, val numbers: List<Phone>)

    // The JSON of SendContactsRequest, http/models/Contact and ContactNumber (Gson, field names as written)
    private class ContactsBody(val AddedContacts: List<ContactIn>?, val UpdatedContacts: List<ContactIn>?)

    private class ContactIn(val Id: Long, val Name: String?, val ContactNumbers: List<NumberIn>?)

    private class NumberIn(val Number: Long, val CountryCode: String?, val CountryDialCode: Int)

    companion object {
        const val SEARCH_LIMIT_PROPERTY = "liteServer.searchLimit"
        const val STATUS_OK = 100
        const val STATUS_ERROR = 200
        const val STATUS_LIMIT = 300
        const val STATUS_NOT_FOUND = 400
        const val STATUS_AUTH_ERROR = 500
        private const val PAGE_SIZE = 20

        /** Runs the server on 127.0.0.1 at the port given (default 8080) until the process ends. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = LiteServer(args.firstOrNull()?.toInt() ?: 8080).start()
            println("LiteServer listening on ${server.baseUrl}")
        }
    }
}
