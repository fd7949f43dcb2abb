/*
 * Shows the requests loaded from the server in a list, and lets the user cancel a request or open
 * the profile of the user on it. onViewCreated sets up the toolbar and starts loadRequests. Its
 * callback stores the result in requests, and bindList builds the adapter over that same list
 * object, so a later removal in cancelRequest changes what the adapter shows. Row clicks come back
 * through the adapter's listener interface and map the clicked row view to an index in requests.
 * Every network callback returns early once the fragment is detached, because it then uses view
 * and resources.
 */
package com.dortazo.app.lite.countries

import android.content.DialogInterface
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
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.dortazo.app.lite.R
import com.dortazo.app.lite.adapters.SentRequestsAdapter
import com.dortazo.app.lite.http.ApiClient
import com.dortazo.app.lite.http.ApiService
import com.dortazo.app.lite.http.StatusResponse
import com.dortazo.app.lite.http.models.Request
import com.dortazo.app.lite.http.response.RequestsResponse
import com.dortazo.app.lite.support.DialogHelper
import com.dortazo.app.lite.support.SessionHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RequestsFragment : Fragment(), SentRequestsAdapter.SentRequestClickListener {

    /**
     * Fixed at 1 and sent as the second argument of getRequests, so only this one page is ever
     * fetched.
     */
    private val page = 1
    var adapter: SentRequestsAdapter? = null
        private set
    /**
     * Replaced as a whole when a load finishes. The adapter holds this same object, so every
     * removal here needs a matching notify call on the adapter.
     */
    var requests: ArrayList<Request> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onOptionsItemSelected would not receive the toolbar's up arrow.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_sent_requests, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
        loadRequests()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                // The up arrow pops the back stack, which returns to the screen underneath instead
                // of closing the activity.
                fragmentManager?.popBackStack()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Relies on view!!, so it can only run once the view exists, as it does from onViewCreated. It
     * also turns on the up arrow that onOptionsItemSelected handles.
     */
    fun setupToolbar() {
        val toolbar = view!!.findViewById<Toolbar>(R.id.toolbar);
        toolbar.setTitle("")
        (activity as AppCompatActivity).setSupportActionBar(view!!.findViewById(R.id.toolbar))

        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true);
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Shows the progress bar, fetches with the session token, and hides the bar again in both
     * callbacks.
     */
    private fun loadRequests() {

        val token = SessionHelper.getToken(context!!)
        val client = ApiClient(context!!).createService(ApiService::class.java, token)

        view!!.findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE

        val call = client.getRequests(1, page)

        call.enqueue(object : Callback<RequestsResponse> {
            override fun onResponse(call: Call<RequestsResponse>?, response: Response<RequestsResponse>?) {

                // The reply may arrive after the user has left the screen, and view!! or getString
                // would then throw.
                if (!isAdded || activity == null) {
                    return
                }

                view!!.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE

                if (response != null && response.isSuccessful) {
                    // A successful reply is assumed to carry a body.
                    val requestsResponse = response.body()!!

                    // Only status code 100 fills the list. For any other code the progress bar is
                    // hidden and nothing else happens, with no toast.
                    when (requestsResponse.statusCode) {
                        100 -> {
                            val temp = requestsResponse.requests
                            // A null list becomes an empty one, so bindList shows the status text
                            // instead of the list.
                            requests = temp ?: ArrayList<Request>()
                            bindList()
                        }
                    }
                } else {
                    Toast.makeText(context, getString(R.string.something_wrong_try_again), Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<RequestsResponse>?, t: Throwable?) {

                if (!isAdded || activity == null) {
                    return
                }

                view!!.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                Toast.makeText(context, getString(R.string.something_wrong_try_again), Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * The clicked button stays disabled while the delete call runs, which blocks a second tap.
     * Both callbacks enable it again.
     */
    private fun cancelRequest(requestId: Long, view: View, position: Int) {

        val token = SessionHelper.getToken(context!!)
        val client = ApiClient(context!!).createService(ApiService::class.java, token)

        view.isEnabled = false
        val call = client.deleteRequest(requestId)

        call.enqueue(object : Callback<StatusResponse> {
            override fun onResponse(call: Call<StatusResponse>, response: Response<StatusResponse>) {

                if (!isAdded || activity == null) {
                    return
                }

                view.isEnabled = true

                // A non-success HTTP reply gives only a toast, and the row stays.
                if (!response.isSuccessful) {
                    Toast.makeText(context, getString(R.string.something_wrong_try_again), Toast.LENGTH_SHORT).show()
                    return
                }

                val statusResponse = response.body()!!

                // Only STATUS_CODE_OK removes the row. Any other code leaves the list unchanged
                // and the button enabled again.
                when (statusResponse.statusCode) {
                    StatusResponse.STATUS_CODE_OK -> {
                        // The row may have moved since it was clicked, so it is found again by its
                        // id. The list is changed first, and then the adapter is told which row
                        // went away.
                        val index = requests.indexOfFirst { it.id == requestId }
                        requests.removeAt(index)
                        adapter?.notifyItemRemoved(index)
                    }
                }
            }

            override fun onFailure(call: Call<StatusResponse>, t: Throwable) {

                if (!isAdded || activity == null) {
                    return
                }

                view.isEnabled = true
                Toast.makeText(context, getString(R.string.something_wrong_try_again), Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * An empty list only shows txtStatus and leaves the RecyclerView untouched. Otherwise a new
     * adapter is built on each call.
     */
    private fun bindList() {

        if (requests.isEmpty()) {
            view!!.findViewById<TextView>(R.id.txtStatus).visibility = View.VISIBLE
            return
        }

        view!!.findViewById<TextView>(R.id.txtStatus).visibility = View.GONE

        // Handing the requests object itself to the adapter is what lets cancelRequest's removeAt
        // show up after notifyItemRemoved.
        adapter = SentRequestsAdapter(context!!, requests, this)
        view!!.findViewById<RecyclerView>(R.id.lvRequests).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.lvRequests).adapter = adapter
        view!!.findViewById<RecyclerView>(R.id.lvRequests).visibility = View.VISIBLE
    }

    override fun onItemLongClick(view: View): Boolean {
        // getChildAdapterPosition turns the row view into its adapter index. Because the adapter
        // wraps requests, that index is also valid in requests.
        val position = this.view!!.findViewById<RecyclerView>(R.id.lvRequests).getChildAdapterPosition(view)
        val request = requests[position]

        // Only a positive userId opens a profile. Returning false leaves the long press unhandled.
        if (request.userId > 0) {

            val profileFragment = ProfileFragment.newInstanceByUserId(request.userId)
            fragmentManager!!.beginTransaction()
                    .setCustomAnimations(R.animator.slide_in, R.animator.slide_out)
                    .add(R.id.main_content, profileFragment, "javaClass")
                    .addToBackStack(null)
                    .commit()

            return true
        }

        return false
    }

    override fun onItemClick(view: View) {
        val position = this.view!!.findViewById<RecyclerView>(R.id.lvRequests).getChildAdapterPosition(view)
        val request = requests[position]
        // The row's delete button is passed on so that cancelRequest can disable it during the
        // call.
        val button = view.findViewById<View>(R.id.btnDelete) as Button

        // request is captured when the row is clicked, so the id that is sent is the one the user
        // confirmed. The "no" button only closes the dialog.
        DialogHelper.showConfirmDialog(activity!!,
                getString(R.string.cancelRequest),
                getString(R.string.cancelRequestConfirm),
                getString(R.string.yes),
                getString(R.string.no),
                DialogInterface.OnClickListener { dialog, which -> cancelRequest(request.id, button, position) },
                DialogInterface.OnClickListener { dialog, id -> dialog.dismiss() })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
