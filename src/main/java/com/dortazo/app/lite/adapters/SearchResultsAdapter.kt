/*
 * Renders a search result list in which real results and several placeholder states share one
 * RecyclerView. getItemViewType maps each placeholder subtype to a fixed code from 1 to 4 and
 * anything else to the default 0, onCreateViewHolder inflates a different layout per code, and
 * onBindViewHolder fills in data only for code 0. Among the placeholders, only the limit and error
 * rows react to taps, forwarding them to onVerifyClick or onRetryClick. Result rows store their
 * adapter position in the row's tag when bound, and the holder reads it back on click to report
 * which result was chosen.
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
import com.dortazo.app.lite.contacts.ErrorPlaceholder
import com.dortazo.app.lite.contacts.LimitReachedPlaceholder
import com.dortazo.app.lite.contacts.LoadingPlaceholder
import com.dortazo.app.lite.contacts.NoResultsPlaceholder
import com.dortazo.app.lite.contacts.PhoneNumber
import com.dortazo.app.lite.contacts.SearchResult
import com.dortazo.app.lite.support.ImageLoader
import com.dortazo.app.lite.support.PhoneUtils

/**
 * items is nullable in the type, but getItemCount and getItemViewType dereference it with !!, so
 * it must be non-null whenever the adapter is queried.
 */
class SearchResultsAdapter(private val items: List<SearchResult>?, private val context: Context, private val itemClickListener: SearchItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return items!!.size
    }

    /**
     * The placeholder checks are type tests on SearchResult subclasses; a result that matches none
     * of them falls through to the base implementation, which returns 0 and selects the result
     * layout.
     */
    override fun getItemViewType(position: Int): Int {
        val item: SearchResult = items!![position]
        return when (item) {
            is NoResultsPlaceholder -> 1
            is LoadingPlaceholder -> 2
            is LimitReachedPlaceholder -> 3
            is ErrorPlaceholder -> 4
            else -> super.getItemViewType(position)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(viewGroup.context)
        // These codes must match those from getItemViewType; any code other than 1 to 4 builds a
        // result row.
        return when (type) {
            1 -> NoResultsViewHolder(inflater.inflate(R.layout.search_no_results_item, viewGroup, false))
            2 -> LoadingViewHolder(inflater.inflate(R.layout.search_loading_item, viewGroup, false))
            3 -> LimitViewHolder(inflater.inflate(R.layout.search_limit_item, viewGroup, false), itemClickListener)
            4 -> ErrorViewHolder(inflater.inflate(R.layout.search_error_item, viewGroup, false), itemClickListener)
            else -> DortazoViewHolder(inflater.inflate(R.layout.search_dortazo_item, viewGroup, false), itemClickListener)
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val viewType = viewHolder.itemViewType
        // Only type 0 is bound, so placeholder rows show their inflated layout unchanged.
        when (viewType) {
            0 -> {
                val holder: DortazoViewHolder = viewHolder as DortazoViewHolder
                if (items != null && items.isNotEmpty()) {
                    val item: SearchResult = items[position]
                    // DortazoViewHolder.onClick reads this saved position back: a row bound at
                    // position 5 reports 5 until it is bound again.
                    holder.itemView.tag = position
                    if (item.searchIsPro) {
                        holder.proBadge.visibility = View.VISIBLE
                    } else {
                        holder.proBadge.visibility = View.GONE
                    }
                    val number: PhoneNumber? = item.searchNumber
                    // A null number object and an empty number string both hide the number view.
                    if (number != null && number.number.isNotEmpty()) {
                        holder.number.visibility = View.VISIBLE
                        holder.number.text = number.number
                    } else {
                        holder.number.visibility = View.GONE
                    }
                    val name = item.searchName
                    // The !! below runs only after this null-or-empty check has passed; an empty
                    // name clears the text so a recycled row shows no earlier name.
                    if (!name.isNullOrEmpty()) {
                        holder.letters.text = PhoneUtils.getInitials(name!!)
                        holder.letters.visibility = View.VISIBLE
                        holder.name.text = name
                    } else {
                        holder.letters.visibility = View.GONE
                        holder.name.text = ""
                    }
                    val image = item.searchImage
                    // A null or empty image loads the anonymous drawable directly; otherwise that
                    // drawable stands in while loading and on error.
                    if (!image.isNullOrEmpty()) {
                        holder.letters.visibility = View.GONE
                        ImageLoader.with(context).load(item.searchImage).placeholder(R.drawable.ic_list_anonymous).error(R.drawable.ic_list_anonymous).into(holder.image)
                    } else {
                        holder.letters.visibility = View.GONE
                        ImageLoader.with(context).load(R.drawable.ic_list_anonymous).into(holder.image)
                    }
                }
            }
        }
    }

    interface SearchItemClickListener {

        fun onItemClick(view: View?, position: Int)

        fun onVerifyClick()

        fun onRetryClick()
    }

    class LoadingViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class NoResultsViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * The row and its retry button share this holder as their click listener, so a tap on either
     * calls onRetryClick.
     */
    class ErrorViewHolder(view: View, private val listener: SearchItemClickListener?) : RecyclerView.ViewHolder(view), View.OnClickListener {

        private val retryButton: Button = view.findViewById(R.id.btnRetry)

        init {
            view.setOnClickListener(this)
            retryButton.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            listener?.onRetryClick()
        }
    }

    /**
     * The row and its verify button share this holder as their click listener, so a tap on either
     * calls onVerifyClick.
     */
    class LimitViewHolder(view: View, private val listener: SearchItemClickListener?) : RecyclerView.ViewHolder(view), View.OnClickListener {

        private val verifyButton: Button = view.findViewById(R.id.btnVerify)

        init {
            view.setOnClickListener(this)
            verifyButton.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            listener?.onVerifyClick()
        }
    }

    class DortazoViewHolder(view: View, private val listener: SearchItemClickListener?) : RecyclerView.ViewHolder(view), View.OnClickListener {

        val name: TextView = view.findViewById(R.id.txtName)
        val number: TextView = view.findViewById(R.id.txtNumber)
        val letters: TextView = view.findViewById(R.id.txtLetters)
        val proBadge: TextView = view.findViewById(R.id.proBadge)
        val image: ImageView = view.findViewById(R.id.imgUser)

        init {
            view.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            // The cast expects the Int tag written in onBindViewHolder; the tapped view is passed
            // on together with that position.
            val position = view?.tag as Int
            listener?.onItemClick(view, position)
        }
    }

}
