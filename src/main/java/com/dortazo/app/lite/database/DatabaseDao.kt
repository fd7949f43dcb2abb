/*
 * Reads and writes the History and Notifications tables through one SQLiteDatabase kept in the
 * companion object. getInstance opens that database through the DatabaseHelper singleton, and
 * every DatabaseDao instance then shares it. getInstance must run before any member is used,
 * because each query dereferences the shared handle with !!. History rows are built field by field
 * from a raw query. Notification rows go through toNotification, which uses Gson to turn the JSON
 * parameters column back into a map.
 */
package com.dortazo.app.lite.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dortazo.app.lite.database.model.HistoryEntry
import com.dortazo.app.lite.database.model.NotificationItem
import java.lang.reflect.Type

class DatabaseDao {

    companion object {
        private var database: SQLiteDatabase? = null
        /**
         * Builds a new DatabaseDao on each call but reuses the shared handle, reopening it only
         * when it is null or has been closed; the DAO keeps the context passed to this call.
         */
        fun getInstance(context: Context): DatabaseDao {
            val dao = DatabaseDao(context)
            if (database != null) {
                if (!database!!.isOpen) {
                    openDatabase(context)
                }
            } else {
                openDatabase(context)
            }
            // Busy-waits while another thread holds the database lock; the current thread's own
            // lock, as in an open transaction, does not hold it up.
            while (database!!.isDbLockedByOtherThreads) {
            }
            return dao
        }

        @Throws(SQLException::class)
        private fun openDatabase(context: Context) {
            // The helper is a singleton, so writableDatabase hands back its cached connection;
            // opening can throw an SQLException when the file cannot be opened for writing.
            val dbHelper = DatabaseHelper.getInstance(context)
            database = dbHelper!!.writableDatabase
        }
    }

    private val context: Context

    /**
     * Private so that instances come only from getInstance, which opens the shared database first.
     */
    private constructor(context: Context) {
        this.context = context
    }

    val history: ArrayList<HistoryEntry>
        get() {
            val entries = ArrayList<HistoryEntry>()
            // The column order here fixes the indexes read below; date is stored but not selected,
            // and ordering by id desc puts the most recently inserted entry first.
            val query =
                    "select name, number ,dialCode ,imageUrl , id ,type , contactId, userId , facebookID from History order by id desc"
            val c = database!!.rawQuery(query, null)
            if (c != null) {
                c.moveToFirst()
                while (!c.isAfterLast) {
                    val e = HistoryEntry()
                    e.name = c.getString(0)
                    e.number = c.getLong(1)
                    e.dialCode = c.getInt(2)
                    e.imageUrl = c.getString(3)
                    e.id = c.getLong(4)
                    e.type = c.getInt(5)
                    e.contactId = c.getInt(6)
                    e.userId = c.getLong(7)
                    e.facebookId = c.getString(8)
                    entries.add(e)
                    c.moveToNext()
                }
                c.close()
            }
            return entries
        }

    val notifications: List<NotificationItem>
        get() {
            val notifications: MutableList<NotificationItem> = ArrayList()
            val gson = Gson()
            // One TypeToken is created per call and shared by every row, so Gson knows the target
            // map type.
            val hashMapTypeToken = ParametersTypeToken().type

            // toNotification reads by position in this array, so adding or moving a column means
            // changing both places.
            val columns = arrayOf("id", "type", "date", "userId", "names", "others", "parameters", "isNew")
            // Rows come back newest date first, where date is whatever value the caller of
            // insertNotification supplied.
            val cursor = database!!.query(
                    "Notifications",
                    columns,
                    null,
                    null,
                    null,
                    null,
                    "date desc"
            )
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val item = toNotification(cursor, gson, hashMapTypeToken)
                notifications.add(item)
                cursor.moveToNext()
            }
            cursor.close()
            return notifications
        }

    fun insertHistory(
            type: Int, name: String?, phone: Long, image: String?, dialCode: Int, userId: Long,
            contactId: Long, facebookID: String?
    ): Long {
        val cv = ContentValues()
        // History takes its timestamp from the system clock at insert time, not from the caller.
        cv.put("date", System.currentTimeMillis())
        cv.put("dialCode", dialCode)
        cv.put("number", phone)
        cv.put("name", name)
        cv.put("imageUrl", image)
        cv.put("type", type)
        cv.put("contactId", contactId)
        cv.put("userId", userId)
        cv.put("facebookID", facebookID)
        // insert returns the new row id, or -1 if the row could not be inserted.
        return database!!.insert("History", null, cv)
    }

    fun deleteHistory(id: Long) {
        val query = "delete from History WHERE id = ?"
        // The id is bound as an argument; an id that matches no row deletes nothing.
        database!!.execSQL(query, arrayOf(id))
    }

    fun insertNotification(
            type: Int,
            date: Long,
            userId: Long,
            names: List<String?>?,
            others: Int,
            parameters: HashMap<String?, String?>?,
            isNew: Boolean
    ): Long {
        //type ,date ,userId, names, others, parameters ,isNew
        val gson = Gson()
        val cv = ContentValues()
        cv.put("type", type)
        cv.put("date", date)
        cv.put("userId", userId)
        // Names are stored as one comma-joined string, which NotificationItem.getDisplayText
        // splits on commas again; a null list leaves the column NULL.
        if (names != null) cv.put("names", names.joinToString(","))
        cv.put("others", others)
        // Parameters become a JSON object string; when they are null the column stays NULL, and
        // toNotification then leaves parameters null.
        if (parameters != null) cv.put("parameters", gson.toJson(parameters))
        // The flag is stored as 1 or 0, and the NOT NULL column means it must always be set.
        cv.put("isNew", if (isNew) 1 else 0)
        return database!!.insert("Notifications", null, cv)
    }

    fun markAllNotificationsRead() {
        // Clears the flag on every row; SQLite matches the IsNew spelling to the isNew column
        // because identifiers are case-insensitive.
        val query = "UPDATE Notifications Set IsNew = 0"
        database!!.execSQL(query, arrayOf<String>())
    }

    val countUnreadNotifications: Int
        get() {
            // Because isNew only ever holds 0 or 1, summing it counts the unread rows; for
            // example, flags 1, 0 and 1 give 2.
            val query = "select sum(isNew) from Notifications"
            val c =
                    database!!.rawQuery(query, null)
            c.moveToFirst()
            val count = c.getInt(0)
            c.close()
            return count
        }

    /**
     * Expects the cursor to be positioned on a row whose columns follow the order of the column
     * array in notifications.
     */
    fun toNotification(
            cursor: Cursor,
            gson: Gson,
            type: Type
    ): NotificationItem {
        val notification = NotificationItem(context)
        notification.id = cursor.getLong(0)
        notification.type = cursor.getInt(1)
        notification.date = cursor.getLong(2)
        notification.userId = cursor.getLong(3)
        notification.names = cursor.getString(4)
        notification.others = cursor.getInt(5)
        val parameters = cursor.getString(6)
        if (parameters != null && parameters != "") {
            // Gson builds a HashMap because the type passed in is the one captured by
            // ParametersTypeToken.
            notification.parameters = gson.fromJson<Any>(parameters, type) as HashMap<String?, String?>
        }
        // Any positive stored value counts as new.
        notification.isNew = cursor.getInt(7) > 0
        return notification
    }

    /**
     * Subclassing TypeToken keeps the HashMap<String, String> type argument available at runtime,
     * which a plain class literal would lose.
     */
    private class ParametersTypeToken constructor() : TypeToken<HashMap<String, String>>()
}
