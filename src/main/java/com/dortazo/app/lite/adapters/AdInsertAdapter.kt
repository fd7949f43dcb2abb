/*
 * Wraps another RecyclerView adapter and mixes banner ad rows in among its items: an ad at row 1
 * and at every row that is a positive multiple of adInterval. getItemCount sizes the combined
 * list, and getItemViewType marks ad rows with adViewType. getWrappedPosition maps every other row
 * back to the wrapped adapter's index, so item rows are created and bound by that adapter with
 * translated positions. Ad rows get an AdViewHolder, which requests its ad once when it is created
 * and is never rebound.
 */
package com.dortazo.app.lite.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.dortazo.app.lite.R

class AdInsertAdapter(private val context: Context,
                      private val wrappedAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Returned for ad rows. The wrapped adapter's own view types must differ from this value, or
     * its rows would be treated as ads.
     */
    private val adViewType = -2
    private val noneViewType = -1
    private val adInterval = 10

    override fun getItemViewType(position: Int): Int {
        return when {
            // With adInterval 10, rows 1, 10, 20, 30 and so on are ads. Row 0 always belongs to
            // the wrapped adapter.
            position == 1 || position > 0 && position % adInterval == 0 -> adViewType
            else -> {
                val itemPosition = getWrappedPosition(position)
                return wrappedAdapter.getItemViewType(itemPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            adViewType -> {
                val view = LayoutInflater
                        .from(context)
                        .inflate(R.layout.ad_item, parent, false)
                AdViewHolder(context, view)
            }
            else -> wrappedAdapter.onCreateViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            adViewType -> {
                // Ignores ad view holders
            }
            else -> wrappedAdapter.onBindViewHolder(holder, getWrappedPosition(position))
        }
    }

    override fun getItemCount(): Int {
        return when (wrappedAdapter.itemCount) {
            0 -> 0
            else -> {
                val wrappedItemCount = wrappedAdapter.itemCount
                // For a single item this is 0, so the list still has two rows: the item at 0 and
                // an ad at 1.
                val floorDivision = Math.floor((((wrappedAdapter.itemCount - 1) / (adInterval - 1)).toDouble()))
                // The ad at position 1, then one more for every adInterval - 1 items after the first.
                // For example, 25 items give 25 + 2 + 1 = 28 rows, with ads at 1, 10 and 20.
                wrappedItemCount + (floorDivision + 1).toInt()
            }
        }
    }

    fun getWrappedPosition(position: Int): Int {
        return when(position) {
            // Row 0 is handled apart because the formula below would give -1 for it.
            0 -> 0
            else -> {
                // Subtracts the ad at position 1 and one ad for every full interval
                val decrement = 1 + Math.floor(((position / adInterval).toDouble())).toInt()
                // Example: row 11 gives 11 - (1 + 1) = 9 and row 2 gives 1, so the items continue
                // in order around the ads at 1 and 10.
                position - decrement
            }
        }
    }

    class AdViewHolder(private val context: Context, view : View)
        : RecyclerView.ViewHolder(view)  {

        private val adView: AdView = view.findViewById(R.id.adView)

        /**
         * Runs once per created holder, so each AdViewHolder issues one ad request. Recycled
         * holders keep their loaded ad because onBindViewHolder does nothing for them.
         */
        init {

            // Stays hidden until onAdLoaded, so a row whose ad has not loaded shows no AdView.
            adView.visibility = View.GONE
            adView.adListener = object : AdListener() {

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    adView.visibility = View.VISIBLE
                }
            }

            adView.loadAd(AdRequest.Builder()
                    .addTestDevice(context.resources.getString(R.string.test_device_ids))
                    .build())
        }
    }
}
