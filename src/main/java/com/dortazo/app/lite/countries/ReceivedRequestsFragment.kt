package com.dortazo.app.lite.countries

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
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
import com.dortazo.app.lite.adapters.RequestAdapter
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

class ReceivedRequestsFragment : Fragment(), View.OnClickListener, RequestAdapter.OnRequestActionListener {

    var requests: ArrayList<Request> = ArrayList()
    var adapter: RequestAdapter? = null
        private set

    /**
     * Sent as the second argument of getRequests to select which requests this screen lists.
     */
    private val page: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the fragment never receives onOptionsItemSelected, so the toolbar's up
        // arrow would do nothing here.
        this.setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_received_requests, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()

        // Runs in onViewCreated, not onCreate, because loading and its callbacks look up views
        // through requireView(), which throws before a view exists.
        loadRequests()
    }

    override fun onClick(v: View?) {

        // Only btnSentRequests registers this listener, so v is never null here.
        val toId = v!!.id

        if (toId == R.id.btnSentRequests) {
            val transaction: FragmentTransaction = fragmentManager!!.beginTransaction()

            transaction.setCustomAnimations(
                    R.animator.slide_in,  // enter
                    R.animator.slide_out // exit
            )

            val fragment = RequestsFragment()
            // add rather than replace keeps this fragment underneath, and the back stack entry
            // lets back or up return to it.
            transaction.add(R.id.main_content, fragment)
                    .addToBackStack(null)
                    .commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                // Up pops the back stack, returning to the fragment this one was added over.
                fragmentManager?.popBackStack()
                true
            }

            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    ///////////////////////////////////////////// Private Functions ///////////////////////////////////////////

    // Setup the toolbar for this fragment
    private fun setupToolbar() {
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        // An empty title keeps the action bar from showing text over the toolbar's own layout.
        toolbar.title = ""

        (activity as AppCompatActivity).setSupportActionBar(toolbar)

        val supportActionBar = (activity as AppCompatActivity).supportActionBar
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Listen for clicks on the sent requests button
        val btnSentRequests = requireView().findViewById<Button>(R.id.btnSentRequests)
        btnSentRequests.setOnClickListener(this)
    }

    // Load the received requests of the user
    private fun loadRequests() {
        val token = SessionHelper.getToken(context!!)
        val apiService = ApiClient(context!!).createService(ApiService::class.java, token)

        // Shown before the call is queued; both onResponse and onFailure hide it again.
        val progress = requireView().findViewById<ProgressBar>(R.id.progress)
        progress.visibility = View.VISIBLE

        // Call the web api and get the received requests of current user
        val call = apiService.getRequests(0, page)
        call.enqueue(object : Callback<RequestsResponse> {
            override fun onResponse(call: Call<RequestsResponse>?, response: Response<RequestsResponse>?) {
                // The reply can arrive after the fragment is detached; requireView() and
                // getString() would then throw, so the whole result is dropped.
                if (isAdded && activity != null) {
                    // Hide the progress
                    val progress = requireView().findViewById<ProgressBar>(R.id.progress)
                    progress.visibility = View.GONE

                    if (response != null && response.isSuccessful) {
                        val requestResponse = response.body()!!
                        // Only a status code of 100 replaces the list; any other code in a
                        // successful reply is ignored without a toast, leaving the old list and
                        // views as they were.
                        if (requestResponse.statusCode == 100) {
                            // A null list becomes empty, so showRequests shows the status text
                            // instead of an empty recycler.
                            requests = requestResponse.requests ?: ArrayList()

                            showRequests()
                        }
                    } else {
                        Toast.makeText(context, getString(R.string.something_wrong_try_again), Toast.LENGTH_SHORT).show()
                    }
                }
            }

            override fun onFailure(call: Call<RequestsResponse>?, t: Throwable?) {
                if (isAdded && activity != null) {
                    // Hide the progress
                    val progress = requireView().findViewById<ProgressBar>(R.id.progress)
                    progress.visibility = View.GONE

                    Toast.makeText(context, getString(R.string.something_wrong_try_again), Toast.LENGTH_SHORT).show()
                }
            }
        })

    }

    // Send a response to answer to received request
    private fun respondToRequest(request: Request?, status:Int, acceptButton: View, cancelButton: View, progress: ProgressBar, position: Int) {

        // Only requests with a valid id can be answered
        if (request != null && request.id > 0) {

            val token = SessionHelper.getToken(context!!)
            val apiService = ApiClient(context!!).createService(ApiService::class.java, token)

            // Disable both buttons
            acceptButton.isEnabled = false
            cancelButton.isEnabled = false
            progress.visibility = View.VISIBLE

            val call = apiService.updateRequestStatus(request.id, status)
            call.enqueue(object : Callback<StatusResponse> {

                override fun onResponse(call: Call<StatusResponse>, response: Response<StatusResponse>) {
                    // Make sure we are still on this activity
                    if (isAdded && activity != null) {
                        // Enable buttons again
                        acceptButton.isEnabled = true
                        cancelButton.isEnabled = true
                        progress.visibility = View.GONE

                        // A failed HTTP reply shows a toast, but a successful reply with a
                        // non-success status code changes nothing and shows no message.
                        if (response.isSuccessful) {
                            val statusResponse = response.body()!!
                            if (statusResponse.statusCode == StatusResponse.STATUS_CODE_OK) {
                                // The row may have moved since it was clicked (an earlier row was
                                // removed), so it is found again; the entry is updated before the
                                // adapter redraws that row.
                                request.status = status

                                adapter?.notifyItemChanged(requests.indexOf(request))
                            }
                        } else {
                            Toast.makeText(context, getString(R.string.something_wrong_try_again), Toast.LENGTH_SHORT).show()
                        }
                    }
                }

                override fun onFailure(call: Call<StatusResponse>, t: Throwable) {
                    // Make sure we are still on this activity
                    if (isAdded && activity != null) {
                        // Enable buttons again
                        acceptButton.isEnabled = true
                        cancelButton.isEnabled = true
                        progress.visibility = View.GONE

                        Toast.makeText(context, getString(R.string.something_wrong_try_again), Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }
    }

    // Delete a request from the server
    private fun deleteRequest(requestId: Long, button: View, position: Int) {

        val token = SessionHelper.getToken(context!!)
        val apiService = ApiClient(context!!).createService(ApiService::class.java, token)

        // Disable the button
        button.isEnabled = false
        val call = apiService.deleteRequest(requestId)
        call.enqueue(object : Callback<StatusResponse> {

            override fun onResponse(call: Call<StatusResponse>, response: Response<StatusResponse>) {
                // Make sure we are still on this activity
                if (isAdded && activity != null) {
                    // Enable buttons again
                    button.isEnabled = true

                    if (response.isSuccessful) {
                        val statusResponse = response.body()!!
                        if (statusResponse.statusCode == StatusResponse.STATUS_CODE_OK) {
                            // The row may have moved since it was clicked, so it is found again by
                            // its id. The entry is removed before notifyItemRemoved so the adapter
                            // sees the new size when it is told.
                            val index = requests.indexOfFirst { it.id == requestId }
                            requests.removeAt(index)
                            adapter?.notifyItemRemoved(index)
                        }
                    } else {
                        Toast.makeText(context, getString(R.string.something_wrong_try_again), Toast.LENGTH_SHORT).show()
                    }
                }
            }

            override fun onFailure(call: Call<StatusResponse>, t: Throwable) {
                // Make sure we are still on this activity
                if (isAdded && activity != null) {
                    // Enable buttons again
                    button.isEnabled = true
                    Toast.makeText(context, getString(R.string.something_wrong_try_again), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    // Show a list of all user requests
    private fun showRequests() {
        // The adapter is only created when there is something to show; while it is null, the
        // adapter?. calls in the row callbacks do nothing.
        if (requests.isEmpty()) {
            // Show the request status textview
            val status = requireView().findViewById<TextView>(R.id.txtStatus)
            status.visibility = View.VISIBLE
        } else {
            // Hide the request status textview
            val status = requireView().findViewById<TextView>(R.id.txtStatus)
            status.visibility = View.GONE

            // Initialize the request adapter
            adapter = RequestAdapter(context!!, requests, this)

            // Create layout for this recycler
            val layoutManager = LinearLayoutManager(this.context)
            requireView().findViewById<RecyclerView>(R.id.lvRequests).layoutManager = layoutManager

            // Attach the adapter to the recycler
            requireView().findViewById<RecyclerView>(R.id.lvRequests).adapter = adapter

            // Set the visibility of recycler view to visible
            requireView().findViewById<RecyclerView>(R.id.lvRequests).visibility = View.VISIBLE
        }
    }

    ///////////////////////////////////////////// Listeners for recycler ///////////////////////////////////////////

    // Fires up when accept button is clicked
    override fun onAccept(view: View) {
        // Find the clicked request, its position and the views of its row
        val pos = requireView().findViewById<RecyclerView>(R.id.lvRequests).getChildAdapterPosition(view)
        val request = requests[pos]
        val progress = view.findViewById<ProgressBar>(R.id.itemProgress)
        val btnAccept = view.findViewById<Button>(R.id.btnAccept)
        val btnCancel = view.findViewById<Button>(R.id.btnCancel)

        // Accepting sends status 1; the row's progress bar and both buttons are handed over so the
        // callback can restore them.
        respondToRequest(request, 1, btnAccept, btnCancel, progress, pos)
    }

    // Fires up when cancel button is clicked
    override fun onCancel(view: View) {
        // Find the clicked request, its position and its cancel button
        val pos = requireView().findViewById<RecyclerView>(R.id.lvRequests).getChildAdapterPosition(view)
        val request = requests[pos]
        val btnCancel = view.findViewById<View>(R.id.btnCancel) as Button

        // Show an alert box, so that user can confirm the action
        DialogHelper.showConfirmDialog(activity!!,
                getString(R.string.cancelRequest),
                getString(R.string.cancelRequestConfirm),
                getString(R.string.yes),
                getString(R.string.no),
                DialogInterface.OnClickListener { di, i ->
                    run {
                        // The id is taken when the row was clicked, not when the dialog is
                        // confirmed.
                        deleteRequest(request.id, btnCancel, pos)
                    }
                },
                DialogInterface.OnClickListener { di, _ -> di.dismiss() })
    }

    // This will be called when an item is clicked on recycler
    override fun onItemClick(view: View) {
        val position = requireView().findViewById<RecyclerView>(R.id.lvRequests).getChildAdapterPosition(view)
        val request = requests[position]

        // Open up the profile of the requesting user
        if (request.userId > 0) {
            val fragment = ProfileFragment.newInstanceByUserId(request.userId)

            val transaction: FragmentTransaction = fragmentManager!!.beginTransaction()

            transaction.setCustomAnimations(
                    R.animator.slide_in,  // enter
                    R.animator.slide_out // exit
            )

            transaction.add(R.id.main_content, fragment, "javaClass")
                    .addToBackStack(null)
                    .commit()
        }
    }
}
