/*
 * Binds received Request rows with a user name, a picture, an accept button and a cancel button,
 * and routes taps on the buttons or the row to OnRequestActionListener. onBindViewHolder falls
 * back to a string resource for a missing name and to the anonymous icon for a missing picture.
 * Every callback receives the row's itemView rather than the Request, so the listener has to map
 * that view back to its item.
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
import org.ocpsoft.prettytime.PrettyTime

class RequestAdapter(private val context: Context,
                     private val requests: List<Request>,
                     private val listener: OnRequestActionListener)
    : RecyclerView.Adapter<RequestAdapter.RequestViewHolder>() {

    private val timeFormatter = PrettyTime()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RequestViewHolder {
        val view : View = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.received_request_list_item, parent, false)
        return RequestViewHolder(view, listener)
    }

    override fun onBindViewHolder(holder: RequestViewHolder, position: Int) {

        val request : Request = requests[position]

        // Both null and empty names show the R.string.unkown text.
        if (request.userName.isNullOrEmpty()) {
            holder.nameText.setText(R.string.unkown)
        } else {
            holder.nameText.text = request.userName
        }

        val imageUrl = request.userImage

        // The letters view is hidden in both branches, so only the picture or the icon is shown.
        if (imageUrl.isNullOrEmpty()) {
            holder.lettersText.visibility = View.GONE
            holder.userImage.setImageResource(R.drawable.ic_list_anonymous)
        } else {
            holder.lettersText.visibility = View.GONE

            ImageLoader.with(context).load(imageUrl)
                    .placeholder(R.drawable.ic_list_anonymous)
                    .error(R.drawable.ic_list_anonymous)
                    .into(holder.userImage)
        }
    }

    override fun getItemCount(): Int {
        return this.requests.size
    }

    override fun getItemId(position: Int): Long {
        // Item ids come from Request.id. RecyclerView uses them only when stable ids are enabled.
        return this.requests[position].id.toLong()
    }

    class RequestViewHolder(itemView: View, private val listener: OnRequestActionListener?)
        : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        val nameText: TextView = itemView.findViewById(R.id.txtName)
        val lettersText: TextView = itemView.findViewById(R.id.txtLetters)
        val userImage = itemView.findViewById(R.id.imgUser) as ImageView
        val acceptButton = itemView.findViewById(R.id.btnAccept) as Button
        val cancelButton = itemView.findViewById(R.id.btnCancel) as Button

        init {
            // Each button is tagged with its row view, so onAccept and onCancel receive the row,
            // the same view that onItemClick gets.
            acceptButton.tag = itemView
            cancelButton.tag = itemView

            acceptButton.setOnClickListener(this)
            cancelButton.setOnClickListener(this)
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View?) {

            if (view != null && listener != null) {
                // Dispatch is by view id. The two buttons map to accept and cancel, and the row,
                // the only other view registered here, reaches onItemClick.
                when (view.id) {
                    R.id.btnAccept -> listener.onAccept(view.tag as View)
                    R.id.btnCancel -> listener.onCancel(view.tag as View)
                    else -> listener.onItemClick(itemView)
                }
            }
        }
    }

    interface OnRequestActionListener {

        fun onAccept(view: View) : Unit
        fun onCancel(view: View) : Unit
        fun onItemClick(view: View) : Unit
    }
}
