package com.dortazo.app.lite

import com.dortazo.app.lite.database.DatabaseDao
import com.dortazo.app.lite.database.DatabaseHelper
import com.dortazo.app.lite.database.model.NotificationItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class NotificationRulesTest : AppTest() {

    private fun item(type: Int, names: String? = null, others: Int = 0, parameters: HashMap<String?, String?>? = null) =
            NotificationItem(context).also {
                it.type = type
                it.names = names
                it.others = others
                it.parameters = parameters
            }

    @Test
    fun displayTextFollowsTypeAndNameCount() {
        assertEquals("<b>Ann</b> and <b>Bo</b> asked for your contact details", item(1, "Ann,Bo").getDisplayText(true))
        assertEquals("Ann, Bo and 3 others shared contact details with you", item(2, "Ann,Bo", 3).getDisplayText(false))
        assertEquals("Get it", item(3, parameters = hashMapOf("text" to "Get it")).getDisplayText(true))
        assertEquals("", item(3, parameters = hashMapOf()).getDisplayText(true))
        assertEquals("", item(3).getDisplayText(true))
        val message = hashMapOf<String?, String?>("title" to "Hi", "message" to "there")
        assertEquals("<b>Hi</b> there", item(4, parameters = message).getDisplayText(true))
        assertEquals("Hi: there", item(4, parameters = message).getDisplayText(false))
        assertEquals(": ", item(4).getDisplayText(false))
        assertEquals(R.drawable.ic_launcher_foreground, item(4).iconResource)
        assertEquals("Your account has been verified.", item(5).getDisplayText(true))
        assertEquals("<b>Di</b> joined", item(8, "Di").getDisplayText(true))
        assertEquals("We found a match for Ann", item(9, "Ann").getDisplayText(false))
        assertEquals("We found matches for Ann and Bo", item(9, "Ann,Bo").getDisplayText(false))
        assertEquals("Unidentified notification", item(6).getDisplayText(true))
    }

    @Test
    fun notificationsRoundTripThroughTheDatabaseWithTheirUnreadCount() {
        val dao = DatabaseDao.getInstance(context)
        assertEquals(0, dao.countUnreadNotifications)
        assertTrue(dao.notifications.isEmpty())

        dao.insertNotification(1, 2000, 7, listOf("Ann", "Bo"), 2, hashMapOf("image" to "http://img/1", "k" to "v, \"w\""), true)
        dao.insertNotification(5, 1000, 8, null, 0, null, false)
        dao.insertNotification(8, 3000, 9, listOf("Di"), 0, hashMapOf(), true)
        assertEquals(2, dao.countUnreadNotifications)

        val (newest, middle, oldest) = dao.notifications
        assertEquals(listOf(8, 1, 5), listOf(newest.type, middle.type, oldest.type))
        assertEquals(listOf(2000L, 7L, "Ann,Bo", 2, true), listOf(middle.date, middle.userId, middle.names, middle.others, middle.isNew))
        assertEquals(hashMapOf("image" to "http://img/1", "k" to "v, \"w\""), middle.parameters)
        assertEquals("http://img/1", middle.image)
        assertEquals(listOf(null, null, false), listOf(oldest.names, oldest.parameters, oldest.isNew))
        assertEquals(emptyMap<String, String>(), newest.parameters)

        dao.markAllNotificationsRead()
        assertEquals(0, dao.countUnreadNotifications)
        assertFalse(dao.notifications.any { it.isNew })
        assertNull(dao.notifications.last().image)
    }

    @Test
    fun theDaoCanBeHadInsideAnOpenTransaction() {
        val database = DatabaseHelper.getInstance(context)!!.writableDatabase
        val worker = Thread {
            database.beginTransaction()
            DatabaseDao.getInstance(context).insertNotification(1, 1000, 7, listOf("Ann"), 0, null, true)
            database.setTransactionSuccessful()
            database.endTransaction()
        }
        worker.isDaemon = true
        worker.start()
        worker.join(5000)
        assertFalse(worker.isAlive)
        assertEquals(1, DatabaseDao.getInstance(context).countUnreadNotifications)
    }
}
