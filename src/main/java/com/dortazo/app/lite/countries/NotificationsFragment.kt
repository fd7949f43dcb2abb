/*
 * Shows the stored notifications in a list and opens a user's profile when some kinds are tapped.
 * Each load reads the whole list from DatabaseDao and builds a new adapter. Loads happen when the
 * view is created, on every resume, and whenever a pushed message arrives while the fragment is
 * registered with ListenerRegistry between onResume and onPause. The notifications field holds the
 * same list the adapter was built from, so a tapped row's position indexes straight into it.
 * Opening the view also marks every stored notification read.
 */
package com.dortazo.app.lite.countries

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import com.dortazo.app.lite.R
import com.dortazo.app.lite.adapters.NotificationAdapter
import com.dortazo.app.lite.database.DatabaseDao
import com.dortazo.app.lite.database.model.NotificationItem
import com.dortazo.app.lite.firebase.ListenerRegistry
import com.dortazo.app.lite.firebase.MessageHandler
import com.dortazo.app.lite.firebase.notification.NotificationDispatcher

class NotificationsFragment : Fragment(), NotificationAdapter.OnNotificationClickListener, MessageHandler {

    private var adapter: NotificationAdapter? = null
    /**
     * Must always be the list the current adapter was built from, because onNotificationClick
     * indexes it by adapter position.
     */
    private var notifications: List<NotificationItem>

    init {
        this.notifications = arrayListOf()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the toolbar's up arrow never reaches onOptionsItemSelected.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_notifications, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        loadNotifications()
        // Runs after the first load, so the list is read before the read flags change.
        DatabaseDao.getInstance(context!!).markAllNotificationsRead()
    }

    override fun onResume() {
        super.onResume()
        // Paired with removeListener in onPause, so onMessage reloads only while the fragment is
        // resumed.
        ListenerRegistry.addListener(this)
        // Picks up notifications stored while the fragment was paused, although onViewCreated has
        // just loaded once.
        loadNotifications()
    }

    override fun onPause() {
        super.onPause()
        ListenerRegistry.removeListener(this)
    }

    /**
     * Both arguments are ignored, and the whole list is re-read from the database instead.
     */
    override fun onMessage(notification: NotificationItem, message: RemoteMessage.Notification?) {
        loadNotifications()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                // The up arrow pops this fragment off the back stack and returns to whatever added
                // it.
                fragmentManager?.popBackStack()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun setupToolbar() {
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = ""
        val activity = activity as AppCompatActivity
        activity.setSupportActionBar(toolbar)
        activity.supportActionBar?.setDisplayShowHomeEnabled(true)
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * An empty list shows the status text and hides the RecyclerView. Otherwise each call sets a
     * new adapter and layout manager rather than updating the existing adapter.
     */
    fun loadNotifications() {
        notifications = DatabaseDao.getInstance(context!!).notifications
        if (notifications.isEmpty()) {
            requireView().findViewById<TextView>(R.id.txtStatus).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.lvNotifications).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.txtStatus).visibility = View.GONE
            adapter = NotificationAdapter(context!!, notifications, this)
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.lvNotifications)
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = adapter
            recyclerView.visibility = View.VISIBLE
        }
    }

    override fun onNotificationClick(view: View) {
        // Adapter position equals the index in notifications because the adapter was created from
        // that same list.
        val pos = requireView().findViewById<RecyclerView>(R.id.lvNotifications).getChildAdapterPosition(view)
        val notificationData = notifications[pos]
        val type = notificationData.type

        // The image, image-user and text types each add a ProfileFragment for the sender's userId
        // over main_content, on the back stack, so pressing back returns here. The update and
        // message types, and any unmatched type, do nothing.
        when (type) {
            NotificationDispatcher.imageType -> {
                val profileFragment = ProfileFragment.newInstanceByUserId(notificationData.userId)
                fragmentManager!!
                        .beginTransaction()
                        .add(R.id.main_content, profileFragment, "javaClass")
                        .addToBackStack(null)
                        .commit()
            }

            NotificationDispatcher.imageUserType -> {
                val profileFragment = ProfileFragment.newInstanceByUserId(notificationData.userId)
                fragmentManager!!
                        .beginTransaction()
                        .add(R.id.main_content, profileFragment, "javaClass")
                        .addToBackStack(null)
                        .commit()
            }

            NotificationDispatcher.updateType ->  {
                // Do nothing. No action defined
            }

            NotificationDispatcher.messageType ->  {
                // Do nothing. No action defined
            }

            NotificationDispatcher.textType -> {
                val profileFragment = ProfileFragment.newInstanceByUserId(notificationData.userId)
                fragmentManager!!
                        .beginTransaction()
                        .add(R.id.main_content, profileFragment, "javaClass")
                        .addToBackStack(null)
                        .commit()
            }
        }
    }

}
