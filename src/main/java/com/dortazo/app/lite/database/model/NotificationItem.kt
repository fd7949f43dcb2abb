/*
 * Holds one row of the Notifications table and turns it into what the UI shows: an icon resource,
 * an optional image taken from parameters, and display text. getDisplayText compares type with the
 * NotificationDispatcher constants. Depending on the type, it splits the comma-joined names back
 * into a list for PhoneUtils.formatNameList and fills a localized template, or it reads title,
 * message or text from parameters. The full flag is passed on to formatNameList and, for messages,
 * chooses bold markup over a colon separator. The Context given at construction supplies the
 * strings for every branch that formats text.
 */
package com.dortazo.app.lite.database.model

import android.content.Context
import com.dortazo.app.lite.R
import com.dortazo.app.lite.firebase.notification.NotificationDispatcher
import com.dortazo.app.lite.support.PhoneUtils

class NotificationItem(private val context: Context) {
    var id: Long = 0
    var type = 0
    var userId: Long = 0
    var names: String? = null
    var others = 0
    /**
     * Null when the stored parameters column was NULL or empty; the types that read it then take
     * each key as missing.
     */
    var parameters: HashMap<String?, String?>? = null
    var isNew = false
    var date: Long = 0
    /**
     * No column in the Notifications table holds this flag, so it lives only in memory and is
     * false again whenever rows are read anew.
     */
    var isHidden = false

    val iconResource: Int
        get() {
            if (type == TYPE_1) {
                return R.drawable.ic_launcher_foreground
            } else if (type == TYPE_2) {
                return R.drawable.ic_launcher_foreground
            } else if (type == TYPE_3) {
                return R.drawable.ic_launcher_foreground
            } else if (type == TYPE_4) {
                if (parameters?.containsKey("title") == true) {
                    val title = parameters!!["title"]
                }
                if (parameters?.containsKey("message") == true) {
                    val message = parameters!!["message"]
                }
                return R.drawable.ic_launcher_foreground
            } else if (type == TYPE_5) {
                return R.drawable.ic_launcher_foreground
            } else if (type == TYPE_6) {
                return R.drawable.ic_launcher_foreground
            } else if (type == TYPE_7) {
                return R.drawable.ic_launcher_foreground
            }
            return R.drawable.ic_launcher_foreground
        }

    val image: String?
        get() = parameters?.get("image")

    fun getDisplayText(full: Boolean): String? {
        val names = names
        // Null names give a null list, which is passed on to formatNameList as it is.
        val namesArr = names?.split(",")
        if (type == NotificationDispatcher.imageType) {
            val namesFormatted =
                PhoneUtils.formatNameList(context, namesArr, others, full)
            val raw = context.getString(R.string.nContactRequest)
            return String.format(raw, namesFormatted)
        } else if (type == NotificationDispatcher.imageUserType) {
            val namesFormatted =
                PhoneUtils.formatNameList(context, namesArr, others, full)
            val raw = context.getString(R.string.nContactRequestApproved)
            return String.format(raw, namesFormatted)
        } else if (type == NotificationDispatcher.updateType) {
            // Starts empty so that a missing text key yields an empty string.
            var body: String? = ""
            if (parameters?.containsKey("text") == true) {
                body = parameters!!["text"]
            }
            return body
        } else if (type == NotificationDispatcher.messageType) {
            var title: String? = ""
            if (parameters?.containsKey("title") == true) {
                title = parameters!!["title"]
            }
            var message: String? = ""
            if (parameters?.containsKey("message") == true) {
                message = parameters!!["message"]
            }
            // With title Hi and message Yo, full gives <b>Hi</b> Yo and the short form gives Hi:
            // Yo; a missing key leaves its part empty.
            return if (full) {
                "<b>$title</b> $message"
            } else {
                "$title: $message"
            }
        } else if (type == NotificationDispatcher.requestType) {
            return context.getString(R.string.accountHasBeenVerified)
        } else if (type == NotificationDispatcher.textType) {
            // This branch always asks for the full name list, whatever full says.
            val namesFormatted =
                PhoneUtils.formatNameList(context, namesArr, others, true)
            val raw = context.getString(R.string.nUserJoined)
            return String.format(raw, namesFormatted)
        } else if (type == NotificationDispatcher.imageCountType) {
            val namesFormatted =
                PhoneUtils.formatNameList(context, namesArr, others, full)
            // Picks the plural template when the split yields more than one name; for example,
            // Ann,Bob splits into two names and gets nFoundMatchesFor, while a single name or null
            // names get nFoundMatchFor.
            return if (namesArr != null && namesArr.size > 1) {
                val raw = context.getString(R.string.nFoundMatchesFor)
                String.format(raw, namesFormatted)
            } else {
                val raw = context.getString(R.string.nFoundMatchFor)
                String.format(raw, namesFormatted)
            }
        }
        // Reached when type matches none of the dispatcher constants.
        return "Unidentified notification"
    }

    fun toggleHidden() {
        // Only flips the in-memory flag; nothing is written back to the database.
        isHidden = !isHidden
    }

    companion object {
        private var TYPE_1 = 1
        private var TYPE_2 = 2
        private var TYPE_3 = 3
        private var TYPE_4 = 4
        private var TYPE_5 = 5
        private var TYPE_6 = 6
        private var TYPE_7 = 7
        private const val TYPE_8 = 8
        private const val TYPE_9 = 9
        private const val TYPE_10 = 10
    }
}
