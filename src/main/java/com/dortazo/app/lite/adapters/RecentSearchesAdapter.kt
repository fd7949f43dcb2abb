/*
 * Shows a list of history entries in a RecyclerView, one inflated row per entry, and forwards taps
 * back to the supplied listener. Binding reads each entry's name, dial code, number and image URL
 * and sets the matching views, because a recycled row keeps whatever visibility the previous entry
 * left. Each view holder wires two click paths when it is built: the whole row reports through
 * onItemClick, and the delete button reports through onDeleteClick with the row view rather than
 * the button.
 */
package com.dortazo.app.lite.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.dortazo.app.lite.R
import com.dortazo.app.lite.database.model.HistoryEntry
import com.dortazo.app.lite.support.ImageLoader
import com.dortazo.app.lite.support.PhoneUtils
import java.util.Locale

/**
 * The adapter keeps a reference to contacts and reads that list on every count and bind.
 */
class RecentSearchesAdapter(private val contacts: List<HistoryEntry>, private val context: Context, private val itemClickListener: RecentSearchClickListener) : RecyclerView.Adapter<RecentSearchesAdapter.RecentSearchViewHolder>() {

    override fun getItemCount(): Int {
        return contacts.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): RecentSearchViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(viewGroup.context)
        return RecentSearchViewHolder(inflater.inflate(R.layout.search_history_item, viewGroup, false), itemClickListener)
    }

    override fun onBindViewHolder(currView: RecentSearchViewHolder, position: Int) {
        val contact: HistoryEntry = contacts[position]
        val name: String? = contact.name
        // A null name hides both the name and the initials; an empty name still takes the visible
        // branch.
        if (name != null) {
            currView.letters.visibility = View.VISIBLE
            currView.letters.text = PhoneUtils.getInitials(name)
            currView.name.visibility = View.VISIBLE
            currView.name.text = name
        } else {
            currView.letters.visibility = View.GONE
            currView.name.visibility = View.GONE
        }
        // The number is shown only when both parts are positive, and they are joined with no
        // separator: dial code 34 and number 600111222 give "34600111222". Locale.ENGLISH keeps
        // Western digits whatever the device locale.
        if (contact.dialCode > 0 && contact.number > 0) {
            currView.number.visibility = View.VISIBLE
            currView.number.text = String.format(Locale.ENGLISH, "%d%d", contact.dialCode, contact.number)
        } else {
            currView.number.visibility = View.GONE
        }
        val image: String? = contact.imageUrl
        // A null or empty URL loads the anonymous drawable directly; otherwise the same drawable
        // stands in while loading and on failure.
        if (!image.isNullOrEmpty()) {
            currView.letters.visibility = View.GONE
            ImageLoader.with(context).load(contact.imageUrl).placeholder(R.drawable.ic_list_anonymous).error(R.drawable.ic_list_anonymous).into(currView.image)
        } else {
            currView.letters.visibility = View.GONE
            ImageLoader.with(context).load(R.drawable.ic_list_anonymous).into(currView.image)
        }
    }

    interface RecentSearchClickListener {

        fun onItemClick(view: View)

        fun onDeleteClick(view: View)

    }

    /**
     * With a null listener, taps on the row and on the delete button do nothing.
     */
    class RecentSearchViewHolder(view: View, private val listener: RecentSearchClickListener?) : RecyclerView.ViewHolder(view), View.OnClickListener {

        val name: TextView = view.findViewById(R.id.txtName)
        val number: TextView = view.findViewById(R.id.txtNumber)
        val letters: TextView = view.findViewById(R.id.txtLetters)
        val image: ImageView = view.findViewById(R.id.imgUser)

        private val deleteButton: ImageButton = view.findViewById(R.id.btnDelete)

        private var deleteClickListener: View.OnClickListener

        init {
            view.setOnClickListener(this)
            deleteButton.tag = view
            // The delete button carries the item view as its tag
            deleteClickListener = View.OnClickListener { view ->
                if(view != null && listener != null) {
                    // The listener receives the row view from the tag, not the button, so delete
                    // and row taps identify the same view.
                    listener.onDeleteClick(view.tag as View)
                }
            }
            deleteButton.setOnClickListener(deleteClickListener)
        }

        override fun onClick(view: View?) {
            if(view != null) {
                listener?.onItemClick(view)
            }
        }
    }
}
