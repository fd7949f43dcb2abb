package com.dortazo.app.lite.countries

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Bundle
import android.provider.ContactsContract.Data
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.dortazo.app.lite.R
import com.dortazo.app.lite.database.DatabaseDao
import com.dortazo.app.lite.database.model.NotificationItem
import com.dortazo.app.lite.contacts.ContactMap
import com.dortazo.app.lite.contacts.Country
import com.dortazo.app.lite.firebase.ListenerRegistry
import com.dortazo.app.lite.firebase.MessageHandler
import com.dortazo.app.lite.http.ApiClient
import com.dortazo.app.lite.http.ApiService
import com.dortazo.app.lite.http.StatusResponse
import com.dortazo.app.lite.http.models.Contact
import com.dortazo.app.lite.http.models.ContactEmail
import com.dortazo.app.lite.http.models.ContactNumber
import com.dortazo.app.lite.http.models.User
import com.dortazo.app.lite.http.request.SendContactsRequest
import com.dortazo.app.lite.support.AppPreferences
import com.dortazo.app.lite.support.ResultCallback
import com.dortazo.app.lite.support.ContactsReader
import com.dortazo.app.lite.support.ImageLoader
import com.dortazo.app.lite.support.PhoneUtils
import com.dortazo.app.lite.support.SessionHelper
import java.lang.ref.WeakReference

class MainFragment : Fragment(), View.OnClickListener, CountriesFragment.CountrySelectListener, ResultCallback, MessageHandler {

    private val fragmentTag = "COUNTRIES_FRAGMENT"
    private var selectedCountry : Country? = null

    private class NotificationCountTask(fragment: MainFragment) : AsyncTask<Void, Void, Int>() {

        private val fragmentRef = WeakReference<MainFragment?>(fragment)

        override fun doInBackground(vararg params: Void?): Int {
            val fragment:MainFragment? = fragmentRef.get()
            if (fragment != null) {
                return DatabaseDao.getInstance(fragment.context!!).countUnreadNotifications
            }
            return 0
        }

        override fun onPostExecute(count: Int?) {
            super.onPostExecute(count)
            val fragment:MainFragment? = fragmentRef.get()
            if (fragment == null || !fragment.isAdded) {
                return
            }
            if (count != null) {
                fragment.showNotificationBadge(count)
            }
        }
    }

    private class TokenUploadTask(context: Context, private val firebaseToken: String, private val prefs: AppPreferences) : AsyncTask<Void, Void, Boolean>() {

        private val contextRef = WeakReference<Context?>(context)

        override fun doInBackground(vararg params: Void?): Boolean {
            val context: Context? = contextRef.get()
            if (context != null) {
                return PhoneUtils.registerGcmToken(context, prefs, firebaseToken)
            }
            return false
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            if (result!=null && result) {
                prefs.gcmTokenSent = true
            }
        }

    }

    private class ContactsUploadTask(context: Context, private val prefs: AppPreferences) : AsyncTask<Void, Void, ContactMap?>() {

        private val contextRef = WeakReference<Context?>(context)

        override fun doInBackground(vararg params: Void?): ContactMap? {
            val context: Context = contextRef.get() ?: return null
            val phoneBook = ContactsReader.queryContacts(context, "${Data.HAS_PHONE_NUMBER} = ?", arrayOf("1"), null) ?: return null
            val synced = Gson().fromJson(prefs.serverSyncedContacts, ContactMap::class.java)?.contacts ?: HashMap()
            val request = SendContactsRequest()
            for (contact in phoneBook.values) {
                val item = Contact()
                item.Id = contact.id
                item.Name = contact.name
                contact.numbers?.mapNotNull { PhoneUtils.normalizeNumber(context, it.number) }?.forEach {
                    item.ContactNumbers.add(ContactNumber().apply { Number = it.nationalNumber; CountryCode = PhoneUtils.getOrCreatePhoneNumberUtil().getRegionCodeForNumber(it); CountryDialCode = it.countryCode })
                }
                contact.emails?.forEach { item.ContactEmails.add(ContactEmail().apply { Email = it }) }
                // New contacts are added; those whose name, numbers or e-mails changed since the last upload are updated
                val old = synced[contact.id]
                if (old == null) {
                    request.AddedContacts.add(item)
                } else if (old.name != contact.name || old.numbers?.map { it.number } != contact.numbers?.map { it.number } || old.emails != contact.emails) {
                    request.UpdatedContacts.add(item)
                }
            }
            if (request.AddedContacts.isEmpty() && request.UpdatedContacts.isEmpty()) {
                return null
            }
            val apiService = ApiClient(context).createService(ApiService::class.java, SessionHelper.getToken(context))
            val response = apiService.sendContacts(request).execute().body()
            return if (response?.statusCode == StatusResponse.STATUS_CODE_OK) ContactMap().apply { contacts = phoneBook } else null
        }

        override fun onPostExecute(result: ContactMap?) {
            super.onPostExecute(result)
            if (result != null) {
                prefs.serverSyncedContacts = Gson().toJson(result)
                prefs.setServerSyncedFlag(true)
            }
        }

    }

    private class UserLoadTask(fragment: MainFragment) : AsyncTask<Void?, Void?, User?>() {
        private val fragmentRef = WeakReference<MainFragment?>(fragment)

        override fun doInBackground(vararg params: Void?): User? {
            val fragment: MainFragment? = fragmentRef.get()
            return if (fragment != null) {
                SessionHelper.getUser(fragment.context!!)
            } else null
        }

        override fun onPostExecute(user: User?) {
            super.onPostExecute(user)
            if (user == null) {
                return
            }
            val fragment: MainFragment = fragmentRef.get() ?: return
            if (!fragment.isAdded) {
                return
            }
            fragment.bindUser(user)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = this.context!!
        val prefs = AppPreferences(context)
        val gcmToken = prefs.gcmCurrentToken
        // Send the Firebase token once if it has not been sent yet
        if (!gcmToken.isNullOrEmpty() && !prefs.gcmTokenSent) {
            TokenUploadTask(this.context!!, gcmToken!!, prefs).execute()
        }
        // Send the phone book's new and changed contacts once signed in with READ_CONTACTS granted
        if (SessionHelper.isLoggedIn(context) && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            ContactsUploadTask(context, prefs).execute()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupClickListeners()
        showSelectedCountry()
        UserLoadTask(this).execute()
        loadAd()
    }

    override fun onResume() {
        super.onResume()
        ListenerRegistry.addListener(this)
        NotificationCountTask(this).execute()
    }

    override fun onPause() {
        super.onPause()
        ListenerRegistry.removeListener(this)
    }

    override fun onResult() {
        NotificationCountTask(this).execute()
    }

    override fun onMessage(notification: NotificationItem, message: RemoteMessage.Notification?) {
        NotificationCountTask(this).execute()
    }

    fun setupClickListeners() {
        requireView().findViewById<ImageView>(R.id.imgLogo).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.btnCountry).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.txtSearch).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnSearch).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.btnProfile).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.btnNotifications).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.btnRequests).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.btnBlocks).setOnClickListener(this)
    }

    fun loadAd() {
        val builder = AdRequest.Builder().addTestDevice(getString(R.string.test_device_ids))
        requireView().findViewById<AdView>(R.id.adView).loadAd(builder.build())
    }

    fun showSelectedCountry() {
        val context = this.context!!
        val selected = AppPreferences(context).defaultCountryCode
        selectedCountry = selected
        requireView().findViewById<TextView>(R.id.txtCountryCode).text = "+${selected.dialCode}"
        ImageLoader.with(this.context!!).load(selected.flagUri).into(requireView().findViewById<ImageView>(R.id.imgFlag))
    }

    fun showNotificationBadge(count: Int) {
        if (count > 0) {
            requireView().findViewById<FrameLayout>(R.id.vgNotificationBadge).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.txtNotification).text = count.toString()
        } else {
            requireView().findViewById<FrameLayout>(R.id.vgNotificationBadge).visibility = View.GONE
        }
    }

    fun bindUser(user: User) {

        // profile image
        val imageUrl = user.image
        if (!imageUrl.isNullOrEmpty()) {
            ImageLoader.with(context!!).load(imageUrl)
                    .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                    .placeholder(R.drawable.ic_home_profile_anonymous)
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .into(requireView().findViewById<ImageView>(R.id.btnProfile))
        }

        // Name
        val userName = user.name
        if (!userName.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.txtName).text = userName
        }

        // Verified tick
        requireView().findViewById<ImageView>(R.id.imgVerified).visibility = View.VISIBLE
    }

    override fun onClick(view: View?) {
        when(view?.id) {
            R.id.imgLogo -> {
                val shake = AnimationUtils.loadAnimation(context, R.anim.shake)
                requireView().findViewById<ImageView>(R.id.imgLogo).startAnimation(shake)
            }
            R.id.txtSearch, R.id.btnSearch -> {
                fragmentManager!!
                        .beginTransaction()
                        .setCustomAnimations(R.animator.slide_in, R.animator.slide_out)
                        .add(R.id.main_content, SearchFragment.newInstance(selectedCountry!!.dialCode, selectedCountry!!.countryCode))
                        .addToBackStack(null)
                        .commit()
            }
            R.id.btnCountry -> {
                val fragment = CountriesFragment()
                fragment.setListener(this)
                fragmentManager!!
                        .beginTransaction()
                        .setCustomAnimations(R.animator.slide_up, R.animator.slide_down)
                        .add(R.id.main_content, fragment, fragmentTag)
                        .addToBackStack(null)
                        .commit()
            }
            R.id.btnProfile -> {
                if (!SessionHelper.isLoggedIn(context!!)) {
                    fragmentManager!!
                            .beginTransaction()
                            .add(R.id.main_content, VerifyFragment())
                            .addToBackStack(null)
                            .commit()
                } else {
                    fragmentManager!!
                            .beginTransaction()
                            .setCustomAnimations(R.animator.slide_up, R.animator.slide_down)
                            .add(R.id.main_content, EditProfileFragment())
                            .addToBackStack(null)
                            .commit()
                }
            }
            R.id.btnNotifications -> {
                fragmentManager!!
                        .beginTransaction()
                        .setCustomAnimations(R.animator.slide_up, R.animator.slide_down)
                        .add(R.id.main_content, NotificationsFragment())
                        .addToBackStack(null)
                        .commit()
            }
            R.id.btnRequests -> {
                fragmentManager!!
                        .beginTransaction()
                        .setCustomAnimations(R.animator.slide_up, R.animator.slide_down)
                        .add(R.id.main_content, ReceivedRequestsFragment())
                        .addToBackStack(null)
                        .commit()
            }
            R.id.btnBlocks -> {
                fragmentManager!!
                        .beginTransaction()
                        .add(R.id.main_content, FullVersionFragment())
                        .addToBackStack(null)
                        .commit()
            }
        }
    }

    override fun onCountrySelected(countryInfo: Country) {
        val countriesFragment = fragmentManager?.findFragmentByTag(fragmentTag)
        if (countriesFragment != null) {
            fragmentManager?.beginTransaction()?.remove(countriesFragment)?.commit()
        }
        selectedCountry = countryInfo
        requireView().findViewById<TextView>(R.id.txtCountryCode).text = "+${countryInfo.dialCode}"
        ImageLoader.with(context!!).load(countryInfo.flagUri).into(requireView().findViewById<ImageView>(R.id.imgFlag))
        val prefs = AppPreferences(context!!)
        prefs.defaultCountryCode = countryInfo
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
