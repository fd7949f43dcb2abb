/*
 * Lists sent requests in a RecyclerView, each row showing the recipient's name with initials, a
 * relative send time, a profile image and a divider. Binding reads the Request at each position
 * and resets every field it touches, since rows are reused. One PrettyTime instance is created per
 * adapter and shared by all binds. The view holder registers itself as click listener on both the
 * row and its delete button and stores the row view in the button's tag, so onClick can tell the
 * two apart by view id and hand the row view to the listener.
 */
package com.dortazo.app.lite.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.dortazo.app.lite.R
import com.dortazo.app.lite.http.models.Request
import com.dortazo.app.lite.support.ImageLoader
import com.dortazo.app.lite.support.PhoneUtils
import org.ocpsoft.prettytime.PrettyTime
import java.util.Date

class SentRequestsAdapter(private val context: Context, private val requests: List<Request>, private val itemClickListener: SentRequestClickListener) : RecyclerView.Adapter<SentRequestsAdapter.SentRequestViewHolder>() {

    private val prettyTime: PrettyTime = PrettyTime()

    override fun getItemCount(): Int {
        return requests.size
    }

    /**
     * When stable ids are enabled, each row's id is the request's own id rather than its position,
     * so the id stays with the request if the order changes.
     */
    override fun getItemId(position: Int): Long {
        return requests[position].id
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): SentRequestViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(viewGroup.context)
        return SentRequestViewHolder(inflater.inflate(R.layout.sent_request_list_item, viewGroup, false), itemClickListener)
    }

    override fun onBindViewHolder(currentRequestView: SentRequestViewHolder, position: Int) {
        val currentRequest: Request = requests[position]
        // Name and initials are written when a name exists; otherwise both are cleared, so a
        // recycled row does not show the previous request's name.
        if (!currentRequest.userName.isNullOrEmpty()) {
            currentRequestView.name.text = currentRequest.userName
            currentRequestView.letters.text = PhoneUtils.getInitials(currentRequest.userName!!)
        } else {
            currentRequestView.name.text = ""
            currentRequestView.letters.text = ""
        }
        // date is treated as epoch milliseconds and shown as relative text such as "3 minutes
        // ago".
        currentRequestView.date.text = prettyTime.format(Date(currentRequest.date))
        val image: String? = currentRequest.userImage
        // A non-empty URL is loaded with the anonymous drawable shown while loading and on error;
        // without one the anonymous drawable is loaded directly.
        if (!image.isNullOrEmpty()) {
            currentRequestView.letters.visibility = View.GONE
            ImageLoader.with(context).load(image).placeholder(R.drawable.ic_list_anonymous).error(R.drawable.ic_list_anonymous).into(currentRequestView.image)
        } else {
            currentRequestView.letters.visibility = View.GONE
            ImageLoader.with(context).load(R.drawable.ic_list_anonymous).placeholder(R.drawable.ic_list_anonymous).error(R.drawable.ic_list_anonymous).into(currentRequestView.image)
        }
        // The last item has no divider below it
        if (position == requests.size - 1) {
            currentRequestView.divider.visibility = View.GONE
        } else {
            currentRequestView.divider.visibility = View.VISIBLE
        }
    }

    interface SentRequestClickListener {

        fun onItemClick(view: View)

        fun onItemLongClick(view: View): Boolean

    }

    /**
     * With a null listener, every tap is ignored.
     */
    class SentRequestViewHolder(view: View, private val listener: SentRequestClickListener?) : RecyclerView.ViewHolder(view), View.OnClickListener {

        val name: TextView = view.findViewById(R.id.txtName)
        val date: TextView = view.findViewById(R.id.txtDate)
        val letters: TextView = view.findViewById(R.id.txtLetters)
        val image: ImageView = view.findViewById(R.id.imgUser)
        val divider: View = view.findViewById(R.id.divider)

        private val deleteButton: Button = view.findViewById(R.id.btnDelete)

        init {
            // The tag lets onClick pass the row view, not the button, to the listener.
            deleteButton.tag = view
            view.setOnClickListener(this)
            deleteButton.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            if(view != null && listener != null) {
                // The delete button is told apart from the row by its view id.
                if (view.id == R.id.btnDelete) {
                    listener.onItemClick(view.tag as View)
                } else {
                    listener.onItemLongClick(view)
                }
            }
        }
    }

}
