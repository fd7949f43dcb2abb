/*
 * Binds NotificationItem rows with a relative time for the date, the names as the title, an
 * HTML-rendered description and a user picture, and reports row taps through
 * OnNotificationClickListener. The list is fixed at construction and read by position in
 * onBindViewHolder, getItemCount and getItemId. Rows carry no tag, so the listener receives only
 * the clicked row view.
 */
package com.dortazo.app.lite.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dortazo.app.lite.R
import com.dortazo.app.lite.database.model.NotificationItem
import com.dortazo.app.lite.firebase.notification.NotificationDispatcher
import com.dortazo.app.lite.support.ImageLoader
import java.util.Date
import org.ocpsoft.prettytime.PrettyTime

class NotificationAdapter(private val context: Context,
                          private val notifications: List<NotificationItem>,
                          private val listener: NotificationAdapter.OnNotificationClickListener)
    : RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>() {

    /**
     * One PrettyTime instance is shared by all rows, and each text is phrased relative to the
     * moment its row is bound.
     */
    private val timeFormatter = PrettyTime()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        val view : View = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.notification_list_item, parent, false)
        return NotificationViewHolder(view, listener)
    }

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {

        val notification : NotificationItem? = notifications[position]
        if (notification != null) {
            // notification.date goes to Date(Long), so it is read as milliseconds since the epoch.
            // The relative text is not refreshed until the row is bound again.
            holder.dateText.text = timeFormatter.format(Date(notification.date))
            holder.titleText.text = notification.names
            // The output of getDisplayText(true) is parsed as HTML, so its markup becomes styled
            // text rather than literal tags.
            holder.descriptionText.text = Html.fromHtml(notification.getDisplayText(true))

            with(notification.image) {
                if (this != null && this.isNotEmpty()) {
                    // A non-empty image URL is loaded with the anonymous icon shown while loading
                    // and on error.
                    ImageLoader.with(context).load(this)
                        .placeholder(R.drawable.ic_list_anonymous)
                        .error(R.drawable.ic_list_anonymous)
                        .into(holder.userImage)
                } else {

                    // Without a URL, the anonymous icon is loaded through ImageLoader and then set
                    // directly for each listed type. Other types keep the loaded icon.
                    ImageLoader.with(context).load(R.drawable.ic_list_anonymous)
                        .into(holder.userImage)

                    when (notification.type) {
                        NotificationDispatcher.imageType -> holder.userImage.setImageResource(R.drawable.ic_list_anonymous)
                        NotificationDispatcher.imageUserType -> holder.userImage.setImageResource(R.drawable.ic_list_anonymous)
                        NotificationDispatcher.updateType -> holder.userImage.setImageResource(R.drawable.ic_list_anonymous)
                        NotificationDispatcher.messageType -> holder.userImage.setImageResource(R.drawable.ic_list_anonymous)
                        NotificationDispatcher.textType -> holder.userImage.setImageResource(R.drawable.ic_list_anonymous)
                        NotificationDispatcher.imageCountType -> holder.userImage.setImageResource(R.drawable.ic_list_anonymous)
                        else -> {}
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return this.notifications.size
    }

    override fun getItemId(position: Int): Long {
        // Item ids come from NotificationItem.id. RecyclerView uses them only when stable ids are
        // enabled.
        return this.notifications[position].id.toLong()
    }

    class NotificationViewHolder(itemView: View,
                                 private val listener: NotificationAdapter.OnNotificationClickListener?)
        : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        /**
         * Declared before the view fields, so it runs before they are looked up. It only needs
         * itemView.
         */
        init {
            itemView.setOnClickListener(this)
        }

        val userImage = itemView.findViewById(R.id.imgUser) as ImageView
        val titleText: TextView = itemView.findViewById(R.id.txtTitle)
        val dateText: TextView = itemView.findViewById(R.id.txtDate)
        val descriptionText: TextView = itemView.findViewById(R.id.txtDescription)

        override fun onClick(view: View?) {
            if (view != null && listener != null) {
                listener.onNotificationClick(view)
            }
        }
    }

    interface OnNotificationClickListener {

        fun onNotificationClick(view: View) : Unit
    }
}
