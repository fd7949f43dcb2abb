/*
 * Runs a search screen where the user types a name or a phone number, picks a country, and opens a
 * profile from the results. Text is parsed against the selected country: parsed numbers go to the
 * contact search call, anything else to the user search call. Loading, results and every error
 * state are written into one shared list that the results adapter renders through an ad-inserting
 * wrapper adapter. Recent searches are loaded from the local database and shown while the field is
 * empty. Tapping a result or a history row records history where applicable and adds a
 * ProfileFragment on top.
 */
package com.dortazo.app.lite.countries

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.dortazo.app.lite.R
import com.dortazo.app.lite.adapters.AdInsertAdapter
import com.dortazo.app.lite.adapters.RecentSearchesAdapter
import com.dortazo.app.lite.adapters.SearchResultsAdapter
import com.dortazo.app.lite.database.DatabaseDao
import com.dortazo.app.lite.database.model.HistoryEntry
import com.dortazo.app.lite.contacts.Country
import com.dortazo.app.lite.contacts.ErrorPlaceholder
import com.dortazo.app.lite.contacts.LimitReachedPlaceholder
import com.dortazo.app.lite.contacts.LoadingPlaceholder
import com.dortazo.app.lite.contacts.NoResultsPlaceholder
import com.dortazo.app.lite.contacts.SearchResult
import com.dortazo.app.lite.http.ApiClient
import com.dortazo.app.lite.http.ApiService
import com.dortazo.app.lite.http.models.Match
import com.dortazo.app.lite.http.models.User
import com.dortazo.app.lite.http.response.MatchResponse
import com.dortazo.app.lite.http.response.SearchUsersResponse
import com.dortazo.app.lite.support.ImageLoader
import com.dortazo.app.lite.support.PhoneUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchFragment() : Fragment(), TextWatcher, View.OnClickListener, TextView.OnEditorActionListener,
        SearchResultsAdapter.SearchItemClickListener, RecentSearchesAdapter.RecentSearchClickListener,
        CountriesFragment.CountrySelectListener {

    /**
     * Tag under which CountriesFragment is added, so that onCountrySelected can look it up and
     * remove it.
     */
    private val fragmentTag = "COUNTRIES_FRAGMENT"

    /**
     * Holds searchResults. Only the wrapper below is attached to the RecyclerView, so change
     * notifications go to the wrapper.
     */
    private var resultsAdapter: SearchResultsAdapter? = null

    private var wrapperAdapter: AdInsertAdapter? = null

    private var historyAdapter: RecentSearchesAdapter? = null

    /**
     * dialCode and countryCode are set only from the fragment arguments. countryInfo starts from
     * them and is replaced whenever the user picks a country.
     */
    private var dialCode: Int? = null

    private var countryCode: String? = null

    private var countryInfo: Country? = null

    /**
     * A val: this exact list is given to SearchResultsAdapter and is always refilled in place,
     * never reassigned. Row positions reported by the adapter are used as indexes into it.
     */
    private val searchResults = ArrayList<SearchResult>()

    /**
     * Reassigned in loadHistory before RecentSearchesAdapter is built. Later deletes then mutate
     * that same instance at the adapter's positions.
     */
    private var historyItems = ArrayList<HistoryEntry>()

    companion object {
        // performSearch needs countryInfo, built from these arguments: create it through this method.
        fun newInstance(dialCode: Int, countryCode: String): SearchFragment {
            val fragment = SearchFragment()
            val arguments = Bundle()
            arguments.putInt("dialCode", dialCode)
            arguments.putString("countryCode", countryCode)
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    /**
     * Setup runs here rather than in onCreateView because every step uses requireView(), which has
     * no view until inflate has returned. initViews runs first so that the adapters and listeners
     * exist before any data is shown.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()
        loadArguments()
        loadHistory()
    }

    /**
     * Called by the CountriesFragment overlay. It removes the overlay by its tag and shows the new
     * flag and code. The change affects only the next parse in performSearch, not results already
     * shown.
     */
    override fun onCountrySelected(countryInfo: Country) {
        val countriesFragment = fragmentManager?.findFragmentByTag(fragmentTag)
        if (countriesFragment != null) {
            fragmentManager?.beginTransaction()?.remove(countriesFragment)?.commit()
        }

        this.countryInfo = countryInfo

        showCountry()
    }

    /**
     * Every editor action triggers a search, whatever actionId is. Returning true consumes the
     * event.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        performSearch()
        return true
    }

    /**
     * Switches between the history panel and the results list. Clearing the field while history is
     * hidden shows history, hides results and empties the result rows. Any other change, including
     * an empty field while history is visible, hides history and shows results, if either is not
     * already in that state.
     */
    override fun afterTextChanged(s: Editable?) {
        if (s.toString().isEmpty() &&
                requireView().findViewById<ConstraintLayout>(R.id.lvHistoryLayout).visibility == View.GONE) {
            requireView().findViewById<ConstraintLayout>(R.id.lvHistoryLayout).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.lvResults).visibility = View.GONE

            searchResults.clear()
            wrapperAdapter?.notifyDataSetChanged()
        } else if (requireView().findViewById<RecyclerView>(R.id.lvResults).visibility == View.GONE ||
                requireView().findViewById<ConstraintLayout>(R.id.lvHistoryLayout).visibility == View.VISIBLE) {
            requireView().findViewById<ConstraintLayout>(R.id.lvHistoryLayout).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.lvResults).visibility = View.VISIBLE
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * Results go through two adapters: SearchResultsAdapter renders searchResults, and
     * AdInsertAdapter wraps it and is the one attached to the list. The fragment listens for
     * clicks, editor actions and text changes, then focuses the field and opens the keyboard.
     */
    private fun initViews() {
        resultsAdapter = SearchResultsAdapter(searchResults, context!!, this)
        wrapperAdapter = AdInsertAdapter(context!!, resultsAdapter!!)

        requireView().findViewById<RecyclerView>(R.id.lvResults).layoutManager = LinearLayoutManager(context!!)
        requireView().findViewById<RecyclerView>(R.id.lvResults).adapter = wrapperAdapter

        requireView().findViewById<ImageButton>(R.id.btnDialPad).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.btnCountry).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.btnSearch).setOnClickListener(this)
        requireView().findViewById<EditText>(R.id.txtSearch).setOnEditorActionListener(this)
        requireView().findViewById<EditText>(R.id.txtSearch).addTextChangedListener(this)
        requireView().findViewById<EditText>(R.id.txtSearch).requestFocus()

        PhoneUtils.showKeyboard(context!!, requireView().findViewById<EditText>(R.id.txtSearch))
    }

    /**
     * Without arguments or without the dialCode key, countryInfo stays null and no country is
     * shown. With dialCode present, countryCode must also be present, because it is
     * force-unwrapped.
     */
    fun loadArguments() {
        val arguments = arguments
        if (arguments == null) {
            return
        }

        if (!arguments.containsKey("dialCode")) {
            return
        }

        dialCode = arguments.getInt("dialCode")
        countryCode = arguments.getString("countryCode")

        countryInfo = Country(dialCode!!, countryCode!!)
        showCountry()
    }

    /**
     * Shows the dial code with a plus sign (dialCode 44 is shown as "+44") and loads the flag from
     * countryInfo's flagUri.
     */
    fun showCountry() {
        requireView().findViewById<TextView>(R.id.txtCountryCode).text = "+" + countryInfo?.dialCode
        ImageLoader.with(context!!)
                .load(countryInfo?.flagUri)
                .into(requireView().findViewById<ImageView>(R.id.imgFlag))
    }

    /**
     * Searches only when the trimmed text has at least four characters. For example, "abc" does
     * nothing, not even show a loading row. Text that PhoneUtils can parse for the selected
     * country goes to searchByNumber; everything else goes to searchByText.
     */
    private fun performSearch() {
        val search = requireView().findViewById<EditText>(R.id.txtSearch).text.toString().trim()

        if (search.isNotEmpty() && search.length > 3) {
            val phoneNumber = PhoneUtils.parseNumber(search, countryInfo!!.countryCode)
            if (phoneNumber != null) {
                searchByNumber(phoneNumber.countryCode, phoneNumber.nationalNumber)
            } else {
                searchByText(search)
            }
        }
    }

    /**
     * Shows the loading row at once, then enqueues an asynchronous call whose callback replaces it
     * with the outcome.
     */
    fun searchByNumber(countryCode: Int, nationalNumber: Long) {
        showLoading()

        val client = ApiClient(context!!)
        val service = client.createService(ApiService::class.java)

        val call = service.searchContacts(countryCode, nationalNumber)
        call.enqueue(object : Callback<MatchResponse> {
            override fun onFailure(call: Call<MatchResponse>?, t: Throwable?) {
                // The callback can arrive after the fragment has left its activity. Returning
                // early keeps the show* methods from calling requireView() on a detached fragment.
                if (!isAdded || activity == null) {
                    return
                }

                showError()
            }

            override fun onResponse(call: Call<MatchResponse>?, response: Response<MatchResponse>?) {
                if (!isAdded || activity == null) {
                    return
                }

                if (response == null || !response.isSuccessful) {
                    showError()
                    return
                }

                // 100 carries a match (or its error), 300 means the search limit is reached, 400 means no results
                val matchResponse = response.body()!!
                // A status of 100 with a null error shows the match as the only result. A status
                // of 100 with a non-empty error shows the no-results row.
                if (matchResponse.statusCode == 100 && matchResponse.match?.error == null) {
                    showResults(setOf(matchResponse.match!!))
                } else if (matchResponse.statusCode == 100 && matchResponse.match?.error != null && matchResponse.match!!.error!!.isNotEmpty()) {
                    showNoResults()
                } else if (matchResponse.statusCode == 300) {
                    showLimitReached()
                } else if (matchResponse.statusCode == 400) {
                    showNoResults()
                } else {
                    showError()
                }
            }
        })
    }

    /**
     * Same flow as searchByNumber, through searchUsers with a fixed second argument of 1. On a
     * network failure, this path also shows a toast beside the error row.
     */
    fun searchByText(search: String) {
        showLoading()

        val client = ApiClient(context!!)
        val service = client.createService(ApiService::class.java)

        val call = service.searchUsers(search, 1)
        call.enqueue(object : Callback<SearchUsersResponse> {
            override fun onFailure(call: Call<SearchUsersResponse>?, t: Throwable?) {
                if (!isAdded || activity == null) {
                    return
                }

                showError()
                Toast.makeText(context, getString(R.string.something_wrong_try_again), Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<SearchUsersResponse>?, response: Response<SearchUsersResponse>?) {
                if (!isAdded || activity == null) {
                    return
                }

                if (response == null || !response.isSuccessful) {
                    showError()
                    return
                }

                val usersResponse = response.body()!!
                // A status of 100 shows every returned user as a result row. Statuses 300 and 400
                // map to the same rows as in searchByNumber.
                if (usersResponse.statusCode == 100) {
                    showResults(usersResponse.users!!)
                } else if (usersResponse.statusCode == 300) {
                    showLimitReached()
                } else if (usersResponse.statusCode == 400) {
                    showNoResults()
                } else {
                    showError()
                }
            }
        })
    }

    /**
     * Reads stored history into historyItems. An empty history hides the panel and creates no
     * adapter, so historyAdapter stays null until the next load.
     */
    fun loadHistory() {
        historyItems = DatabaseDao.getInstance(context!!).history
        if (historyItems.isEmpty()) {
            requireView().findViewById<ConstraintLayout>(R.id.lvHistoryLayout).visibility = View.GONE
            return
        }

        historyAdapter = RecentSearchesAdapter(historyItems, context!!, this)
        requireView().findViewById<RecyclerView>(R.id.lvHistory).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.lvHistory).adapter = historyAdapter
        requireView().findViewById<ConstraintLayout>(R.id.lvHistoryLayout).visibility = View.VISIBLE
    }

    /**
     * Replaces the rows rather than appending to them, and forces the results list visible. Every
     * placeholder state goes through here, so error, limit and no-results rows all show even if
     * the list was hidden.
     */
    fun showResults(matches: Collection<SearchResult>) {
        searchResults.clear()
        searchResults.addAll(matches)
        requireView().findViewById<RecyclerView>(R.id.lvResults).visibility = View.VISIBLE
        wrapperAdapter?.notifyDataSetChanged()
    }

    /**
     * A single LoadingPlaceholder row stands for loading. Visibility is left as it is.
     */
    fun showLoading() {
        searchResults.clear()
        searchResults.add(LoadingPlaceholder())
        wrapperAdapter?.notifyDataSetChanged()
    }

    /**
     * The states below each render as one placeholder row: NoResultsPlaceholder for no results,
     * ErrorPlaceholder for errors, LimitReachedPlaceholder for the search limit.
     */
    fun showNoResults() {
        showResults(setOf(NoResultsPlaceholder()))
    }

    fun showError() {
        showResults(setOf(ErrorPlaceholder()))
    }

    fun showLimitReached() {
        showResults(setOf(LimitReachedPlaceholder()))
    }

    /**
     * Handles the three buttons registered in initViews.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btnSearch -> performSearch()
            R.id.btnCountry -> {
                // CountriesFragment is added on top of main_content under fragmentTag and on the
                // back stack. It reports back to onCountrySelected through setListener.
                val countriesFragment = CountriesFragment()
                countriesFragment.setListener(this)
                fragmentManager!!.beginTransaction().add(R.id.main_content, countriesFragment, fragmentTag)
                        .addToBackStack(null).commit()
            }
            R.id.btnDialPad -> {
                val view = requireView().findViewById<EditText>(R.id.txtSearch)
                val iconview = requireView().findViewById<ImageButton>(R.id.btnDialPad)

                // Toggles between text and number input. The icon always shows the mode the user
                // can switch to. Any inputType other than exactly TYPE_CLASS_TEXT switches to
                // text. The keyboard is shown again so that it matches the new type.
                if (view.inputType == InputType.TYPE_CLASS_TEXT) {
                    view.inputType = InputType.TYPE_CLASS_NUMBER
                    iconview.setImageResource(R.drawable.ic_keyboard_white_24dp)
                } else {
                    view.inputType = InputType.TYPE_CLASS_TEXT
                    iconview.setImageResource(R.drawable.ic_dialpad_white_24dp)
                }

                PhoneUtils.showKeyboard(context!!, view)
            }
        }
    }

    /**
     * Result rows use indexes into searchResults. The dial code and national number default to 0
     * when the result has no number or normalization fails. Those zeros are stored in history, so
     * the history click skips the number route for such entries.
     */
    override fun onItemClick(view: View?, position: Int) {
        val searchResult = searchResults[position]

        var countryCode = 0
        var nationalNumber = 0L

        if (searchResult.searchNumber != null) {
            val phoneNumber = PhoneUtils.normalizeNumber(context!!, searchResult.searchNumber!!.number)
            if (phoneNumber != null) {
                countryCode = phoneNumber.countryCode
                nationalNumber = phoneNumber.nationalNumber
            }
        }

        // A history entry is written for every tapped result before the profile opens.
        val database = DatabaseDao.getInstance(context!!)
        database.insertHistory(searchResult.searchType, searchResult.searchName, nationalNumber, searchResult.searchImage,
                countryCode, searchResult.searchUserId, 0L, null)

        var fragment: Fragment? = null

        // A Match carries the normalized number into ProfileFragment. A User opens by user id
        // alone.
        if (searchResult is Match) {
            searchResult.dialCode = countryCode
            searchResult.nationalNumber = nationalNumber

            fragment = ProfileFragment.newInstanceByMatch(searchResult)
        } else if (searchResult is User) {
            fragment = ProfileFragment.newInstanceByUserId(searchResult.searchUserId)
        }

        val view = requireView().findViewById<EditText>(R.id.txtSearch)
        PhoneUtils.hideKeyboard(context!!, view)

        fragmentManager!!.beginTransaction()
                .setCustomAnimations(R.animator.slide_in, R.animator.slide_out)
                .add(R.id.main_content, fragment!!, "javaClass").addToBackStack(null).commit()
    }

    /**
     * VerifyFragment is added under the same tag and on the back stack.
     */
    override fun onVerifyClick() {
        fragmentManager!!.beginTransaction().add(R.id.main_content, VerifyFragment(), fragmentTag).addToBackStack(null).commit()
    }

    /**
     * Repeats the search with the field's current text and the selected country.
     */
    override fun onRetryClick() {
        performSearch()
    }

    /**
     * Handles a tap on a recent-search row; the row position comes from the RecyclerView for the
     * tapped view.
     */
    override fun onItemClick(view: View) {
        val adapterPosition = requireView().findViewById<RecyclerView>(R.id.lvHistory).getChildAdapterPosition(view)
        // -1 when the row is no longer bound, as in onDeleteClick.
        if (adapterPosition == -1) {
            return
        }
        val history = historyItems[adapterPosition]

        // A stored number is used first, and only when both its dial code and number are positive.
        // Otherwise a positive user id opens the profile. An entry with neither does nothing.
        if (history.dialCode > 0 && history.number > 0) {
            val view = requireView().findViewById<EditText>(R.id.txtSearch)
            PhoneUtils.hideKeyboard(context!!, view)

            fragmentManager!!.beginTransaction()
                    .setCustomAnimations(R.animator.slide_in, R.animator.slide_out)
                    .add(R.id.main_content, ProfileFragment.newInstanceByNumber(history.dialCode, history.number),
                            "javaClass")
                    .addToBackStack(null).commit()
        } else if (history.userId > 0) {
            val view = requireView().findViewById<EditText>(R.id.txtSearch)
            PhoneUtils.hideKeyboard(context!!, view)

            fragmentManager!!.beginTransaction()
                    .setCustomAnimations(R.animator.slide_in, R.animator.slide_out)
                    .add(R.id.main_content, ProfileFragment.newInstanceByUserId(history.userId)).addToBackStack(null).commit()
        }
    }

    /**
     * Deletes from the database by id, then removes the entry from the in-memory list at the same
     * position. The adapter is told which row was removed, so other rows keep their positions
     * without a full reload. The panel is hidden when the last entry is gone.
     */
    override fun onDeleteClick(view: View) {
        val adapterPosition = requireView().findViewById<RecyclerView>(R.id.lvHistory).getChildAdapterPosition(view)
        if (adapterPosition == -1) {
            return
        }

        val history = historyItems[adapterPosition]

        val database = DatabaseDao.getInstance(context!!)
        database.deleteHistory(history.id)
        historyItems.removeAt(adapterPosition)

        historyAdapter?.notifyItemRemoved(adapterPosition)
        if (historyItems.isEmpty()) {
            requireView().findViewById<ConstraintLayout>(R.id.lvHistoryLayout).visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
