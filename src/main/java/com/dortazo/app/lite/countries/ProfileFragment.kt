package com.dortazo.app.lite.countries

import android.Manifest
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.support.constraint.ConstraintLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.telephony.PhoneNumberUtils
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.dortazo.app.lite.R
import com.dortazo.app.lite.adapters.PhoneNumberAdapter
import com.dortazo.app.lite.dialogs.PhoneNumbersDialog
import com.dortazo.app.lite.http.ApiClient
import com.dortazo.app.lite.http.ApiService
import com.dortazo.app.lite.http.StatusResponse
import com.dortazo.app.lite.http.models.Match
import com.dortazo.app.lite.http.models.PossibleNumber
import com.dortazo.app.lite.http.models.User
import com.dortazo.app.lite.http.response.MatchResponse
import com.dortazo.app.lite.http.response.SendRequestResponse
import com.dortazo.app.lite.http.response.UsersResponse
import com.dortazo.app.lite.support.AppPreferences
import com.dortazo.app.lite.support.ImageLoader
import com.dortazo.app.lite.support.PhoneUtils
import com.dortazo.app.lite.support.SessionHelper

import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * SHOWS ONE PROFILE. THE "by" ARGUMENT DECIDES WHETHER THE DATA IS FETCHED BY NUMBER OR BY USER
 * ID, OR IS BOUND AT ONCE FROM A USER OR A MATCH. EVERY LATER CHANGE FLOWS BACK THROUGH BINDVIEWS.
 */
class ProfileFragment : Fragment(), View.OnClickListener, PhoneNumberAdapter.OnPhoneNumberActionListener {
	// BASIC USER INFO
	private var contactId: Long? = null
	private var userId: Long? = null
	/**
	 * ONLY 0 SHOWS THE REQUEST ROW, AND NULL HIDES IT.
	 */
	private var type: Int? = null

	// CONTACT DETAILS
	private var dialCode: Int? = null
	/**
	 * HOLDS THE NATIONAL PART ONLY, WITHOUT THE DIAL CODE. 0 OR LESS COUNTS AS NO NUMBER.
	 */
	private var number: Long? = null
	/**
	 * THIS DISPLAY STRING IS USED AS IT IS FOR CALL, SMS AND COPY, AND IS LISTED FIRST IN THE
	 * NUMBER PICKER. WHEN NULL, THE PHONE OPTIONS DO NOTHING BUT CLOSE.
	 */
	private var formattedNumber: String? = null
	private var name: String? = null
	private var secondaryName: String? = null
	private var job: String? = null
	private var email: String? = null
	private var birthdate: String? = null
	private var gender: Int? = null
	private var imageUrl: String? = null

	// IS THE USER A PRO USER?
	private var isPro: Boolean? = null

	// REQUEST DATA
	private var requestId: Long? = null

	// ALL POSSIBLE NUMBERS
	private var possibleNumbers: Array<PossibleNumber>? = null

	// PENDING PHONE NUMBER (WHICH WE WILL USE SHOULD THE USER GRANT US THE PERMISSION TO USE THE PHONE CALL PERMISSION)
	private var pendingPhoneNumber: String? = null

	/**
	 * WITHOUT SETHASOPTIONSMENU THIS FRAGMENT'S ONOPTIONSITEMSELECTED IS NOT CALLED, AND THE UP
	 * ARROW WOULD NOT POP THE BACK STACK.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// WE USE AN OPTIONS MENU HERE (MAINLY BECAUSE WE WANT THE OPTION FOR THE USER TO GO BACK TO THE PREVIOUS SCREEN)
		setHasOptionsMenu(true)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		super.onCreateView(inflater, container, savedInstanceState)

		// INFLATE THE CORRECT LAYOUT
		return inflater.inflate(R.layout.fragment_profile, container, false)
	}

	/**
	 * READARGUMENTS BINDS THROUGH REQUIREVIEW, SO IT CAN ONLY RUN ONCE THE VIEW EXISTS. THAT IS
	 * WHY IT STARTS HERE AND NOT IN ONCREATE.
	 */
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// INITIATE THE TOOL BAR
		setupToolbar()

		// READ THE ARGUMENTS
		readArguments()
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)

		// IF THE REQUEST CODE IS FOR THE CALL PERMISSION
		if (requestCode == REQUEST_CALL_PERMISSION) {

			// IF THE USER SELECTED AND GRANTED US PERMISSION - CALL THE PENDING PHONE NUMBER
			if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// ONLY CALL_PHONE IS REQUESTED, SO THE FIRST RESULT IS THE ONLY ONE. AN EMPTY
				// RESULTS ARRAY MEANS THE REQUEST WAS INTERRUPTED, AND NO CALL IS MADE.
				// PENDINGPHONENUMBER IS NOT CLEARED, SO A LATER GRANT FOR THIS CODE DIALS THE SAME
				// NUMBER.
				if (pendingPhoneNumber != null) callNumber(pendingPhoneNumber!!)
			}
		}
	}

	/**
	 * THE UP ARROW ENABLED IN SETUPTOOLBAR ARRIVES AS ANDROID.R.ID.HOME AND POPS THE TOP BACK
	 * STACK ENTRY.
	 */
	override fun onOptionsItemSelected(item: MenuItem?): Boolean {
		return when (item?.itemId) {
			android.R.id.home -> {
				fragmentManager?.popBackStack()
				true
			}
			else -> {
				super.onOptionsItemSelected(item)
			}
		}
	}

	/**
	 * EVERY CLICK LISTENER SET IN SETUPTOOLBAR LANDS HERE AND IS ROUTED BY VIEW ID.
	 */
	override fun onClick(v: View?) {
		// WHAT DID THE USER CLICK?
		when (v?.id) {

			// CALL
			R.id.callLayout -> {
				// SHOW THE USER THE NUMBERS THERE ARE FOR THIS USER
				showNumberPicker(0)
			}

			// SMS
			R.id.smsLayout -> {
				// SHOW THE USER THE NUMBERS THERE ARE FOR THIS USER
				showNumberPicker(1)
			}

			// ADD TO CONTACTS
			R.id.saveLayout -> {
				addToContacts()
			}

			// BLOCK
			R.id.blockLayout -> {
				// SHOW THE FULL VERSION FRAGMENT
				fragmentManager!!.beginTransaction()
						.add(R.id.main_content, FullVersionFragment())
						.addToBackStack(null)
						.commit()
			}

			// REQUEST / CANCEL REQUEST
			R.id.btnRequest -> {
				// NO REQUEST DATA LOADED YET
				if (requestId == null) return

				// IS THE USER LOGGED IN?
				if (!SessionHelper.isLoggedIn(context!!)) {
					// SHOW THE VERIFY FRAGMENT AND LET THE USER VERIFY HIMSELF
					fragmentManager!!.beginTransaction()
							.add(R.id.main_content, VerifyFragment())
							.addToBackStack(null)
							.commit()

					// THE REQUEST IS NOT QUEUED. AFTER VERIFYING, THE USER MUST TAP THE BUTTON
					// AGAIN.
					return
				}

				// DO WE ALREADY HAVE A REQUEST?
				if (requestId != null && requestId!! > 0) {
					// CANCEL THIS REQUEST
					cancelRequest(requestId!!)
				} else {
					// SEND THE REQUEST
					sendRequest(userId!!)
				}
			}

			// SHOW THE PHOTO
			R.id.imgUser -> {

				// DO WE HAVE AN IMAGE?
				if (imageUrl == null || imageUrl!!.isEmpty()) return

				// SETUP THE IMAGE FRAGMENT
				val transaction = fragmentManager!!.beginTransaction()

				// SHOW THE FRAGMENT
				transaction.add(R.id.main_content, ImageFragment.newInstance(imageUrl!!))
						.addToBackStack(null).commit()
			}

			// SHOW PHONE NUMBER OPTIONS
			R.id.mobileLayout -> showPhoneOptions()

			// SHOW EMAIL OPTIONS
			R.id.emailLayout -> showEmailOptions()
		}
	}

	/**
	 * SELECTION IS THE VALUE SHOWNUMBERPICKER WAS GIVEN, 0 FOR CALL AND 1 FOR SMS. THE DIALOG IS
	 * DISMISSED FOR ANY VALUE.
	 */
	override fun onPhoneNumberAction(selection: Int, phoneNumber: String, dialogInterface: DialogInterface) {
		// DID THE USER CLICK CALL OR SMS?
		when (selection) {

			// CALL
			0 -> {
				// CALL THE NUMBER NOW
				callNumber(phoneNumber)
			}

			// SMS
			1 -> {
				// SMS THE USER
				sendSms(phoneNumber)
			}
		}

		// DISMISS THE DIALOG
		dialogInterface.dismiss()
	}

	fun setupToolbar() {
		// INITIAL DEFAULT TOOLBAR TITLE
		requireView().findViewById<Toolbar>(R.id.toolbar).title = ""

		// USE THE APP TOOLBAR
		(activity as AppCompatActivity).setSupportActionBar(requireView().findViewById(R.id.toolbar))

		// SHOW THE HOME BUTTON
		(activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)

		// SHOW THE UP BUTTON
		(activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)

		// ATTACH THE CLICK LISTENER TO VIEWS
		requireView().findViewById<ConstraintLayout>(R.id.callLayout).setOnClickListener(this)
		requireView().findViewById<ConstraintLayout>(R.id.smsLayout).setOnClickListener(this)
		requireView().findViewById<ConstraintLayout>(R.id.saveLayout).setOnClickListener(this)
		requireView().findViewById<ConstraintLayout>(R.id.blockLayout).setOnClickListener(this)
		requireView().findViewById<Button>(R.id.btnRequest).setOnClickListener(this)
		requireView().findViewById<ImageView>(R.id.imgUser).setOnClickListener(this)
		requireView().findViewById<ConstraintLayout>(R.id.mobileLayout).setOnClickListener(this)
		requireView().findViewById<ConstraintLayout>(R.id.emailLayout).setOnClickListener(this)
	}

	/**
	 * THE AD LAYOUT IS SHOWN ONLY AFTER AN AD ACTUALLY LOADS. THE CALLBACK CAN FIRE AFTER DETACH,
	 * WHEN REQUIREVIEW WOULD THROW, HENCE THE EARLY RETURN.
	 */
	private val adListener = object : AdListener() {
		override fun onAdLoaded() {
			super.onAdLoaded()

			// ONLY CONTINUE IF WE ARE NOT DETACHED FROM THE ACTIVITY
			if (activity == null || !isAdded) {
				return
			}

			// FIND THE AD VIEW
			val adView = requireView().findViewById<ConstraintLayout>(R.id.adViewLayout)

			// SHOW THE AD VIEW
			adView.visibility = View.VISIBLE
		}
	}

	/**
	 * RUNS AT THE END OF EVERY BINDVIEWS. EACH REBIND (MATCH, USER OR NO MATCHES) THEREFORE SENDS
	 * A NEW AD REQUEST.
	 */
	fun loadAd() {
		// BUILD THE AD REQUEST
		val request = AdRequest.Builder()
				.addTestDevice(getString(R.string.test_device_ids))
				.build()

		// SET ON AD LOAD LISTENER
		val adView = requireView().findViewById<AdView>(R.id.adView)
		adView.adListener = adListener

		// LOAD THE ADVIEW
		requireView().findViewById<AdView>(R.id.adView).loadAd(request)
	}

	/**
	 * THE "by" STRING PICKS THE PATH. ANY OTHER VALUE, OR NO ARGUMENTS, LEAVES THE SCREEN AS
	 * INFLATED. "number" AND "userId" ASK THE SERVER AND BIND WHEN IT ANSWERS, WHILE "user" AND
	 * "match" BIND AT ONCE FROM THE BUNDLE. A MISSING INT OR LONG KEY READS AS 0, WHICH BINDVIEWS
	 * TREATS AS NO NUMBER. "match" SETS NO TYPE, SO THE REQUEST ROW STAYS HIDDEN. "user" SETS NO
	 * FORMATTED NUMBER, SO THE NUMBER PICKER DOES NOT LIST THE MAIN NUMBER.
	 */
	fun readArguments() {
		// WHICH INFO WAS PROVIDED TO US?
		when (arguments?.getString("by")) {
			// LOOK UP BY PHONE NUMBER
			"number" -> {
				dialCode = arguments?.getInt("dialCode")
				number = arguments?.getLong("number")
				lookupByNumber(dialCode!!, number!!)
			}

			// LOOK UP BY USER ID
			"userId" -> {
				userId = arguments?.getLong("userId")
				lookupUser(userId!!, 0, 0L)
			}

			// USER DATA PASSED IN THE ARGUMENTS
			"user" -> {
				userId = arguments?.getLong("userId")
				type = arguments?.getInt("type")
				dialCode = arguments?.getInt("dialCode")
				number = arguments?.getLong("number")
				name = arguments?.getString("name")
				secondaryName = arguments?.getString("secondaryName")
				job = arguments?.getString("job")
				email = arguments?.getString("email")
				birthdate = arguments?.getString("birthdate")
				gender = arguments?.getInt("gender")
				imageUrl = arguments?.getString("image")
				isPro = arguments?.getBoolean("isPro")
				contactId = arguments?.getLong("contactId")
				bindViews()
			}

			// MATCH DATA PASSED IN THE ARGUMENTS
			"match" -> {
				userId = arguments?.getLong("userId")
				dialCode = arguments?.getInt("dialCode")
				number = arguments?.getLong("number")
				formattedNumber = arguments?.getString("formattedNumber")
				name = arguments?.getString("name")
				secondaryName = arguments?.getString("secondaryName")
				job = arguments?.getString("job")
				email = arguments?.getString("email")
				birthdate = arguments?.getString("birthdate")
				gender = arguments?.getInt("gender")
				imageUrl = arguments?.getString("image")
				isPro = arguments?.getBoolean("isPro")
				contactId = arguments?.getLong("contactId")
				bindViews()
			}
		}
	}

	/**
	 * REBINDS EVERY FIELD FROM THE CURRENT STATE AND MAY RUN SEVERAL TIMES. A ROW SET TO GONE HERE
	 * IS NOT MADE VISIBLE AGAIN BY A LATER CALL. THE NUMBER ROW IS "+" FOLLOWED BY DIAL CODE AND
	 * NATIONAL NUMBER, E.G. 44 AND 7700900123 GIVE "+447700900123". THE BIRTHDATE IS PARSED AS
	 * MMddyyyy, SO "07151990" SHOWS AS "15, July 1990" IN AN ENGLISH LOCALE.
	 */
	fun bindViews() {
		// PROFILE NAME
		requireView().findViewById<TextView>(R.id.txtName).text = name

		// PROFILE SECONDARY NAME
		requireView().findViewById<TextView>(R.id.txtSecondaryName).text = secondaryName

		// MAKE THE INFO LAYOUT VISIBLE
		requireView().findViewById<LinearLayout>(R.id.infoLayout).visibility = View.VISIBLE

		// MAKE THE CONTROLS LAYOUT VISIBLE
		requireView().findViewById<LinearLayout>(R.id.controlsLayout).visibility = View.VISIBLE

		// DO WE HAVE AN IMAGE?
		if (imageUrl != null && imageUrl!!.isNotEmpty()) {
			// A FAILED OR PENDING LOAD SHOWS THE ANONYMOUS PROFILE ICON. WITHOUT A URL THE IMAGE
			// VIEW KEEPS ITS LAYOUT IMAGE.
			ImageLoader.with(context!!)
					.load(imageUrl)
					.apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(com.bumptech.glide.load.resource.bitmap.CircleCrop()))
					.placeholder(R.drawable.ic_profile_anonymous)
					.error(R.drawable.ic_profile_anonymous)
					.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
					.into(requireView().findViewById<ImageView>(R.id.imgUser))
		}

		// IS THE USER A PRO USER?
		if (isPro != null && isPro == true) {
			// SHOW THE PRO BADGE
			requireView().findViewById<TextView>(R.id.proBadge).visibility = View.VISIBLE
		} else {
			// HIDE THE PRO BADGE
			requireView().findViewById<TextView>(R.id.proBadge).visibility = View.GONE
		}

		// PHONE NUMBER AVAILABLE
		if (dialCode != null && dialCode!! > 0 && number!! > 0) {
			// SET THE PHONE NUMBER
			requireView().findViewById<TextView>(R.id.txtNumber).text = String.format(Locale.ENGLISH, "+%d%d", dialCode, number)
		} else {
			// DISABLE THE CALL AND SMS BUTTON ICONS
			requireView().findViewById<ImageView>(R.id.imgCall).setImageResource(R.drawable.ic_profile_call_disabled)
			// THE SAVE ICON IS GREYED TOGETHER WITH CALL AND SMS. THE SAVE ROW STILL RESPONDS, BUT
			// ADDTOCONTACTS THEN ADDS NO PHONE.
			requireView().findViewById<ImageView>(R.id.imgSave).setImageResource(R.drawable.ic_profile_save_disabled)
			requireView().findViewById<ImageView>(R.id.imgMessage).setImageResource(R.drawable.ic_profile_sms_disabled)

			// HIDE THE PHONE NUMBER LAYOUT
			requireView().findViewById<ConstraintLayout>(R.id.mobileLayout).visibility = View.GONE
		}

		// EMAIL
		if (email != null && email!!.isNotEmpty()) {
			// SHOW THE EMAIL TEXT
			requireView().findViewById<TextView>(R.id.txtEmail).text = email
		} else {
			// HIDE THE EMAIL LAYOUT
			requireView().findViewById<ConstraintLayout>(R.id.emailLayout).visibility = View.GONE
		}

		// JOB
		if (job != null && job!!.isNotEmpty()) {
			// SHOW THE JOB TEXT
			requireView().findViewById<TextView>(R.id.txtJob).text = job
		} else {
			// HIDE THE JOB LAYOUT
			requireView().findViewById<ConstraintLayout>(R.id.jobLayout).visibility = View.GONE
		}

		// BIRTHDATE
		if (birthdate != null && birthdate!!.isNotEmpty()) {
			// PARSE THE BIRTHDATE
			val parsedDate = SimpleDateFormat("MMddyyyy").parse(birthdate)

			// SHOW THE BIRTHDATE
			requireView().findViewById<TextView>(R.id.txtBirthdate).text = DateFormat.format("dd, MMMM yyyy", parsedDate)
		} else {
			// HIDE THE BIRTHDATE LAYOUT
			requireView().findViewById<ConstraintLayout>(R.id.birthdateLayout).visibility = View.GONE
		}

		// TYPE 0 - SHOW THE REQUEST BUTTON
		if (type == 0) {
			// ONLY TYPE 0 SHOWS THE REQUEST ROW. A NULL TYPE, AS ON THE "match" AND "number"
			// PATHS, HIDES IT.
			requireView().findViewById<ConstraintLayout>(R.id.requestLayout).visibility = View.VISIBLE

			// UPDATE THE BUTTON TEXT
			updateRequestButton()
		} else {
			requireView().findViewById<ConstraintLayout>(R.id.requestLayout).visibility = View.GONE
		}

		// LOAD AN AD
		loadAd()
	}

	/**
	 * TYPE AND REQUESTID ARE LEFT AS THEY WERE.
	 */
	fun bindMatch(match: Match) {
		userId = match.userId
		dialCode = match.dialCode
		number = match.nationalNumber
		formattedNumber = match.number
		name = match.name
		secondaryName = match.secondaryName
		job = match.job
		email = match.email
		birthdate = match.birthdate
		gender = match.gender
		imageUrl = match.imageUrl
		isPro = match.isPro
		contactId = match.contactId

		bindViews()
	}

	/**
	 * THE SERVER'S REQUESTID SETS THE BUTTON STATE, AND ABOVE 0 MEANS A REQUEST IS PENDING AND CAN
	 * BE CANCELLED. THE FORMATTED NUMBER IS BUILT HERE, SINCE ONLY DIAL CODE AND NUMBER ARE READ
	 * FROM THE USER.
	 */
	fun bindUser(user: User, requestId: Long) {
		// SET THE REQUEST ID
		this.requestId = requestId

		// SECONDARYNAME IS NOT READ FROM THE USER, SO ANY EARLIER VALUE STAYS ON SCREEN.
		type = user.type
		name = user.name
		job = user.job
		email = user.email
		birthdate = user.birthdate
		gender = user.gender
		imageUrl = user.image
		isPro = user.isPro
		dialCode = user.dialCode
		number = user.number
		userId = user.id
		contactId = user.contactId

		// FORMAT THE PHONE NUMBER
		formattedNumber = formatPhoneNumber(dialCode, number)

		// BIND THE VIEWS
		bindViews()
	}

	/**
	 * ONLY THE NAME IS REPLACED. DIAL CODE AND NUMBER FROM THE LOOKUP STAY SET, SO THE SEARCHED
	 * NUMBER STILL SHOWS.
	 */
	fun showNoMatches() {
		// SHOW THE NO MATCHES TEXT AS THE NAME
		name = getString(R.string.no_matches_found)

		// UPDATE UI
		bindViews()
	}

	/**
	 * REQUESTID NULL OR 0 MEANS NO REQUEST, AND ABOVE 0 MEANS ONE IS PENDING. ONCLICK USES THE
	 * SAME TEST TO CHOOSE BETWEEN SEND AND CANCEL.
	 */
	fun updateRequestButton() {
		// SHOW THE CORRECT BUTTON TEXT / BACKGROUND
		if (requestId != null && requestId!! > 0) {
			requireView().findViewById<Button>(R.id.btnRequest).setBackgroundResource(R.drawable.bg_round_cancel)
			requireView().findViewById<Button>(R.id.btnRequest).text = getString(R.string.cancel_request)
		} else {
			requireView().findViewById<Button>(R.id.btnRequest).setBackgroundResource(R.drawable.bg_round_accent)
			requireView().findViewById<Button>(R.id.btnRequest).text = getString(R.string.request_contact_details)
		}
	}

	/**
	 * THE PHONE IS STORED WITHOUT THE "+", E.G. 44 AND 7700900123 GIVE "447700900123". THE PHOTO
	 * IS WHATEVER THE IMAGE VIEW SHOWS WHEN THE BUTTON IS TAPPED, INCLUDING THE ANONYMOUS
	 * PLACEHOLDER. THE CONTACTS APP ANSWERS UNDER REQUEST_INSERT_CONTACT.
	 */
	fun addToContacts() {
		// CREATE AN INTENT FOR SAVING THE CONTACT
		val intent = Intent(Intent.ACTION_INSERT_OR_EDIT)
		intent.type = ContactsContract.Contacts.CONTENT_ITEM_TYPE

		// DO WE HAVE A NAME?
		if (!name.isNullOrEmpty()) {
			// PUT NAME
			intent.putExtra(ContactsContract.Intents.Insert.NAME, name)
		}

		// DO WE HAVE A PHONE NUMBER?
		if (dialCode != null && number != null && dialCode!! > 0 && number!! > 0) {
			// BUILD THE FULL NUMBER
			val phone = String.format(Locale.ENGLISH, "%d%d", dialCode, number)

			// PUT PHONE
			intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone)
		}

		// BUILD THE PHOTO
		requireView().findViewById<ImageView>(R.id.imgUser).buildDrawingCache()

		// GET THE BITMAP
		val bitmap = requireView().findViewById<ImageView>(R.id.imgUser).drawingCache

		// COMPRESS THE BITMAP
		val stream = ByteArrayOutputStream()
		// 100 IS THE HIGHEST JPEG QUALITY, SO THE SAVED PHOTO IS AS CLOSE TO THE SHOWN ONE AS JPEG
		// ALLOWS.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)

		// GET THE BYTES
		val photoByte = stream.toByteArray()

		// CREATE CONTENT VALUES
		val photoRow = ContentValues()

		// CREATE A LIST OF CONTENT VALUES FOR PUTTING THE PHOTO IN
		val data = ArrayList<ContentValues>()

		// PUT THE MIME TYPE
		photoRow.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)

		// PUT THE PHOTO
		photoRow.put(ContactsContract.CommonDataKinds.Photo.PHOTO, photoByte)

		// ADD THE PHOTO CONTENT TO THE DATA LIST
		data.add(photoRow)

		// ATTACH THE LIST
		intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data)

		// START THE INTENT
		startActivityForResult(intent, REQUEST_INSERT_CONTACT)
	}

	/**
	 * RETURNS NULL UNLESS BOTH PARTS ARE PRESENT AND ABOVE 0, AND CALLERS SKIP A NULL RESULT. THE
	 * "+" PREFIX CARRIES THE DIAL CODE INTO THE FORMATTER.
	 */
	fun formatPhoneNumber(dialCode: Int?, number: Long?): String? {
		return if (dialCode != null && number != null && dialCode > 0 && number > 0) {
			// GET THE DEFAULT COUNTRY FOR THIS APPLICATION
			val defaultCountryCode = AppPreferences(context!!).defaultCountryCode

			// FORMAT THE NUMBER
			when {
				// THE TWO-ARGUMENT FORMATNUMBER EXISTS ONLY FROM LOLLIPOP. OLDER DEVICES USE THE
				// ONE-ARGUMENT FORM, WHICH TAKES NO DEFAULT COUNTRY.
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
					val fullNumber = String.format(Locale.ENGLISH, "+%d%d", dialCode, number)
					PhoneNumberUtils.formatNumber(fullNumber, defaultCountryCode.countryCode)
				}
				else -> {
					val fullNumber = String.format(Locale.ENGLISH, "+%d%d", dialCode, number)
					PhoneNumberUtils.formatNumber(fullNumber)
				}
			}
		} else {
			null
		}
	}

	/**
	 * THE MAIN NUMBER COMES FIRST, THEN EVERY POSSIBLE NUMBER THAT FORMATS, AND DUPLICATES ARE
	 * KEPT. SELECTION (0 CALL, 1 SMS) PASSES THROUGH THE DIALOG AND COMES BACK IN
	 * ONPHONENUMBERACTION.
	 */
	fun showNumberPicker(selection: Int) {
		// SETUP AN ARRAY OF STRING NUMBER
		val numbers = ArrayList<String>()

		// DO WE HAVE A PHONE NUMBER?
		if (formattedNumber != null && formattedNumber!!.isNotEmpty()) {
			// ADD THE FORMATTED NUMBER
			numbers.add(formattedNumber!!)
		}

		// DO WE HAVE MORE NUMBERS?
		if (possibleNumbers != null && possibleNumbers!!.isNotEmpty()) {
			// FOR EACH NUMBER
			for (phone in possibleNumbers!!) {
				// ADD EACH NUMBER TO THE ARRAY LIST
				val formattedNumber = formatPhoneNumber(phone.dialCode, phone.number)

				if (formattedNumber != null) {
					numbers.add(formattedNumber)
				}
			}
		}

		// DO WE HAVE ANY NUMBERS?
		if (numbers.size == 0) {
			// WITH NO NUMBERS THE TAP DOES NOTHING AND NO DIALOG OPENS.
			return
		}

		// SETUP A DIALOG
		PhoneNumbersDialog(context!!, selection, numbers, this).show()
	}

	/**
	 * WHICH FOLLOWS THE OPTION ORDER IN SHOWPHONEOPTIONS: 0 CALL, 1 SMS, 2 COPY, 3 CANCEL.
	 * REORDERING ONE MEANS REORDERING THE OTHER.
	 */
	private val phoneOptionsListener = DialogInterface.OnClickListener { dialog, which ->
		// IS THERE A PHONE NUMBER PRESENT?
		if (formattedNumber == null) {
			// DISMISS THE DIALOG
			dialog.dismiss()

			// ABORT
			return@OnClickListener
		}

		// LET'S SEE WHAT THE USER WANTS TO DO
		when (which) {
			0 -> {
				dialog.dismiss()
				callNumber(formattedNumber!!)
			}
			1 -> {
				dialog.dismiss()
				sendSms(formattedNumber!!)
			}
			2 -> {
				// COPY A PHONE NUMBER TO THE CLIPBOARD
				val preferences = AppPreferences(context!!)
				PhoneUtils.copyToClipboard(context!!, formattedNumber!!)

				// UPDATE CLIPBOARD TEXT
				preferences.setLastClipboardString(formattedNumber!!)

				// CLOSE THE DIALOG
				dialog.dismiss()

				// SHOW A TOAST
				Toast.makeText(context!!, getString(R.string.copiedToClipboard), Toast.LENGTH_SHORT).show()
			}
			3 -> {
				// CANCEL DIALOG
				dialog.dismiss()
			}
			else -> {
				// DO NOTHING
			}
		}
	}

	fun showPhoneOptions() {
		// CREATE A NEW BUILDER
		val builder = AlertDialog.Builder(activity!!)

		// SET THE DIALOG TITLE
		builder.setTitle(getString(R.string.takeAction))

		// SET THE DIALOG OPTIONS
		val options = arrayOf(getString(R.string.call), getString(R.string.sendSMS), getString(R.string.copyNumber), getString(R.string.cancel))
		builder.setItems(options, phoneOptionsListener)

		// SHOW THE DIALOG
		builder.create().show()
	}

	/**
	 * WHICH FOLLOWS THE OPTION ORDER IN SHOWEMAILOPTIONS: 0 SEND, 1 COPY, 2 CANCEL. REORDERING ONE
	 * MEANS REORDERING THE OTHER.
	 */
	private val emailOptionsListener = DialogInterface.OnClickListener { dialog, which ->
		// IS THERE AN EMAIL PRESENT?
		if (email == null) {
			// DISMISS THE DIALOG
			dialog.dismiss()

			// ABORT
			return@OnClickListener
		}

		// LET'S SEE WHAT THE USER WANTS TO DO
		when (which) {
			// MESSAGE/RFC822 NARROWS THE CHOOSER TO APPS THAT HANDLE EMAIL. EXTRA_EMAIL MUST BE A
			// STRING ARRAY EVEN FOR ONE RECIPIENT.
			0 -> {
				// CLOSE THE DIALOG
				dialog.dismiss()

				// SHOW AN INTENT TO THE USER IF HE WANTS TO USE EMAIL
				val intent = Intent(Intent.ACTION_SEND)

				// SET THE EMAIL MESSAGE TYPE
				intent.type = "message/rfc822"

				// SET THE EMAIL RECIPIENT
				intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email!!))

				// SHOW THE INTENT
				startActivity(intent)
			}
			1 -> {
				// CLOSE THE DIALOG
				dialog.dismiss()

				// COPY THE EMAIL TO THE CLIPBOARD
				val preferences = AppPreferences(context!!)
				PhoneUtils.copyToClipboard(context!!, email!!)

				// SHOW A MESSAGE TO THE USER
				Toast.makeText(activity, getString(R.string.copiedToClipboard), Toast.LENGTH_SHORT).show()
			}
			2 -> {
				// CANCEL DIALOG
				dialog.dismiss()
			}
			else -> {
				// DO NOTHING
			}
		}
	}

	fun showEmailOptions() {
		// CREATE A NEW BUILDER
		val builder = AlertDialog.Builder(activity!!)

		// SET THE DIALOG TITLE
		builder.setTitle(getString(R.string.takeAction))

		// SET THE DIALOG OPTIONS
		val options = arrayOf(getString(R.string.sendEmail), getString(R.string.copyEmail), getString(R.string.cancel))
		builder.setItems(options, emailOptionsListener)

		// SHOW THE DIALOG
		builder.create().show()
	}

	/**
	 * STATUS 300 MEANS THE LIMIT IS REACHED. STATUS 100 WITH NO MATCH ERROR IS A MATCH. STATUS
	 * 400, OR 100 WITH A NON-EMPTY MATCH ERROR, MEANS NO MATCHES. ANYTHING ELSE SHOWS THE GENERIC
	 * ERROR TOAST. WHILE LOADING, THE NAME FIELD SHOWS THE SEARCHED NUMBER, E.G. DIAL CODE 44 AND
	 * NUMBER 7700900123 GIVE "+44 7700900123".
	 */
	fun lookupByNumber(dialCode: Int, number: Long) {
		// SHOW THE PROGRESS BAR
		requireView().findViewById<ProgressBar>(R.id.imgProgress).visibility = View.VISIBLE

		// SHOW THE USER THE PHONE NUMBER IN THE PROFILE NAME VIEW
		requireView().findViewById<TextView>(R.id.txtName).text = String.format("+%d %d", dialCode, number)

		// CREATE A NEW API CLIENT
		ApiClient(context!!)
				// CREATE THE API SERVICE
				.createService(ApiService::class.java)

				// LOOK UP THE PHONE NUMBER
				.searchContacts(dialCode, number)

				// ENQUEUE THE CALL TO THE ANONYMOUS CALLBACK CLASS
				.enqueue(object : Callback<MatchResponse> {
					// THESE CALLBACKS CAN ARRIVE AFTER THE FRAGMENT HAS LEFT ITS ACTIVITY, WHEN
					// REQUIREVIEW WOULD THROW. THE ATTACHMENT CHECK MUST THEREFORE STAY FIRST.
					override fun onFailure(call: Call<MatchResponse>, t: Throwable) {
						// ONLY CONTINUE IF WE ARE ATTACHED TO AN ACTIVITY
						if (!isAdded || activity == null) {
							return
						}

						// HIDE THE PROGRESS BAR
						requireView().findViewById<ProgressBar>(R.id.imgProgress).visibility = View.GONE

						// SHOW A MESSAGE TO THE USER
						Toast.makeText(context, getString(R.string.something_wrong_try_again), Toast.LENGTH_SHORT).show()
					}

					override fun onResponse(call: Call<MatchResponse>, response: Response<MatchResponse>) {
						// ONLY CONTINUE IF WE ARE ATTACHED TO AN ACTIVITY
						if (!isAdded || activity == null) {
							return
						}

						// HIDE THE PROGRESS BAR
						requireView().findViewById<ProgressBar>(R.id.imgProgress).visibility = View.GONE

						// WAS THE REQUEST SUCCESSFUL?
						if (response.isSuccessful) {
							// GET THE RESPONSE BODY
							val body = response.body()!!

							// HAS THE LIMIT BEEN REACHED?
							if (body.statusCode == 300) {
								// REMOVE THE CURRENT FRAGMENT ...
								val fragment = fragmentManager!!.findFragmentByTag("javaClass")
								// THE FRAGMENT TAGGED "javaClass" IS REMOVED, AND THE BACK STACK
								// POPPED, ONLY WHEN SUCH A FRAGMENT EXISTS. THE LIMIT PAGE IS
								// ADDED IN EITHER CASE.
								if (fragment != null) {
									fragmentManager!!.beginTransaction().remove(fragment).commit()
									fragmentManager!!.popBackStack()
								}

								// SHOW THE LIMIT REACHED PAGE
								fragmentManager!!.beginTransaction()
										.setCustomAnimations(R.animator.slide_in, R.animator.slide_out)
										.add(R.id.main_content, LimitReachedFragment())
										.addToBackStack(null)
										.commit()
							} else if (body.statusCode == 100 && body.match?.error == null) {
								// SHOW THE MATCH
								body.match?.dialCode = dialCode
								// THE MATCH IS GIVEN THE DIAL CODE AND NATIONAL NUMBER THAT WERE
								// SEARCHED, SO BINDVIEWS SHOWS THE NUMBER THE USER LOOKED UP.
								body.match?.nationalNumber = number
								bindMatch(body.match!!)
							} else if (body.statusCode == 400 || (body.statusCode == 100 && body.match?.error != null && !body.match?.error.isNullOrEmpty())) {
								// SHOW A MESSAGE TO THE USER
								showNoMatches()
							} else {
								// SHOW A MESSAGE TO THE USER
								Toast.makeText(context, getString(R.string.something_wrong_try_again), Toast.LENGTH_SHORT).show()
							}
						} else {
							// SHOW A MESSAGE TO THE USER
							Toast.makeText(context, getString(R.string.something_wrong_try_again), Toast.LENGTH_SHORT).show()
						}
					}

				})
	}

	/**
	 * SENT WITH THE SESSION TOKEN. STATUS 300 OPENS THE LIMIT PAGE, ANY OTHER STATUS BUT 100 OR A
	 * MISSING USER SHOWS A MESSAGE. OTHERWISE THE RETURNED USER AND REQUEST ID ARE BOUND.
	 */
	fun lookupUser(userId: Long, dialCode: Int, number: Long) {
		// GET AUTH TOKEN
		val authToken = SessionHelper.getToken(context!!)

		// CREATE A NEW API CLIENT
		val apiService = ApiClient(context!!)
				// CREATE THE API SERVICE WITH AUTHORIZATION TOKEN
				.createService(ApiService::class.java, authToken)

		// SHOW THE PROGRESS BAR
		requireView().findViewById<ProgressBar>(R.id.imgProgress).visibility = View.VISIBLE

		// GET THE USER
		apiService.getUser(userId, dialCode, number)

				// ENQUEUE THE REQUEST TO OUR CALLBACK
				.enqueue(object : Callback<UsersResponse> {
					// A NETWORK FAILURE ONLY HIDES THE PROGRESS BAR. NO MESSAGE IS SHOWN AND
					// NOTHING IS BOUND.
					override fun onFailure(call: Call<UsersResponse>, t: Throwable) {
						// ONLY CONTINUE IF WE ARE ATTACHED TO AN ACTIVITY
						if (!isAdded || activity == null) {
							return
						}

						// HIDE THE PROGRESS BAR
						requireView().findViewById<ProgressBar>(R.id.imgProgress).visibility = View.GONE
					}

					override fun onResponse(call: Call<UsersResponse>, response: Response<UsersResponse>) {
						// ONLY CONTINUE IF WE ARE ATTACHED TO AN ACTIVITY
						if (!isAdded || activity == null) {
							return
						}

						// HIDE THE PROGRESS BAR
						requireView().findViewById<ProgressBar>(R.id.imgProgress).visibility = View.GONE

						// WAS THE REQUEST SUCCESSFUL?
						if (response.isSuccessful) {
							// GET THE RESPONSE
							val body = response.body()!!

							// HAS THE LIMIT BEEN REACHED?
							if (body.statusCode == 300) {
								// REMOVE THE CURRENT FRAGMENT ...
								val fragment = fragmentManager!!.findFragmentByTag("javaClass")
								// THE FRAGMENT TAGGED "javaClass" IS REMOVED, AND THE BACK STACK
								// POPPED, ONLY WHEN SUCH A FRAGMENT EXISTS. THE LIMIT PAGE IS
								// ADDED IN EITHER CASE, AND NOTHING IS BOUND.
								if (fragment != null) {
									fragmentManager!!.beginTransaction().remove(fragment).commit()
									fragmentManager!!.popBackStack()
								}

								// SHOW THE LIMIT REACHED PAGE
								fragmentManager!!.beginTransaction()
										.setCustomAnimations(R.animator.slide_in, R.animator.slide_out)
										.add(R.id.main_content, LimitReachedFragment())
										.addToBackStack(null)
										.commit()

								return
							} else if (body.statusCode != 100 || body.user == null) {
								// SHOW A MESSAGE TO THE USER
								Toast.makeText(context, getString(R.string.something_wrong_try_again), Toast.LENGTH_SHORT).show()
								return
							}

							// BIND USER
							bindUser(body.user!!, body.requestId)
						} else {
							// SHOW A MESSAGE TO THE USER
							Toast.makeText(context, getString(R.string.something_wrong_try_again), Toast.LENGTH_SHORT).show()
						}
					}
				})
	}

	/**
	 * SUPPRESSLINT COVERS THE HARD-CODED "Sending request ..." TEXT. THE OLD BUTTON TEXT IS KEPT
	 * SO A FAILURE CAN PUT IT BACK. ON STATUS 100 THE RETURNED REQUEST ID TURNS THE BUTTON INTO
	 * CANCEL. THE FIRST ARGUMENT IS ALWAYS 0.
	 */
	@SuppressLint("SetTextI18n")
	fun sendRequest(userId: Long) {
		// GET AUTH TOKEN
		val authToken = SessionHelper.getToken(context!!)

		// CREATE A NEW API CLIENT
		val apiService = ApiClient(context!!)
				// CREATE THE API SERVICE WITH AUTHORIZATION TOKEN
				.createService(ApiService::class.java, authToken)

		// DISABLE BUTTON UNTIL THE REQUEST IS FINISHED, THEN RE-ENABLE IT
		val previousButtonText = requireView().findViewById<Button>(R.id.btnRequest).text
		// DISABLED SO A SECOND TAP CANNOT SEND A DUPLICATE REQUEST WHILE THIS ONE IS IN FLIGHT.
		// EVERY CALLBACK RE-ENABLES IT WHILE THE FRAGMENT IS ATTACHED.
		requireView().findViewById<Button>(R.id.btnRequest).isEnabled = false

		// SEND REQUEST
		apiService.sendRequest(0, userId)

				// ENQUEUE THE REQUEST TO OUR CALLBACK
				.enqueue(object : Callback<SendRequestResponse> {
					override fun onFailure(call: Call<SendRequestResponse>, t: Throwable) {
						// ONLY CONTINUE IF WE ARE ATTACHED TO AN ACTIVITY
						if (!isAdded || activity == null) {
							return
						}

						// RE-ENABLE THE BUTTON
						requireView().findViewById<Button>(R.id.btnRequest).isEnabled = true

						// CHANGE BUTTON TEXT
						requireView().findViewById<Button>(R.id.btnRequest).text = previousButtonText
					}

					override fun onResponse(call: Call<SendRequestResponse>, response: Response<SendRequestResponse>) {
						// ONLY CONTINUE IF WE ARE ATTACHED TO AN ACTIVITY
						if (!isAdded || activity == null) {
							return
						}

						// RE-ENABLE THE BUTTON
						requireView().findViewById<Button>(R.id.btnRequest).isEnabled = true

						// CHANGE BUTTON TEXT
						requireView().findViewById<Button>(R.id.btnRequest).text = "Sending request ..."

						// WAS THE REQUEST SUCCESSFUL?
						if (response.isSuccessful) {
							// GET THE RESPONSE
							val body = response.body()!!

							// IS THE STATUS CODE OK?
							if (body.statusCode == 100) {
								// UPDATE THE REQUEST ID
								requestId = body.requestId

								// UPDATE BUTTON
								updateRequestButton()
							} else {
								// SHOW A MESSAGE TO THE USER
								Toast.makeText(context, getString(R.string.something_wrong_try_again), Toast.LENGTH_SHORT).show()

								// CHANGE BUTTON TEXT BACK
								requireView().findViewById<Button>(R.id.btnRequest).text = previousButtonText
							}
						} else {
							// SHOW A MESSAGE TO THE USER
							Toast.makeText(context, getString(R.string.something_wrong_try_again), Toast.LENGTH_SHORT).show()

							// CHANGE BUTTON TEXT BACK
							requireView().findViewById<Button>(R.id.btnRequest).text = previousButtonText
						}
					}
				})
	}

	/**
	 * ON STATUS 100, REQUESTID BECOMES 0. UPDATEREQUESTBUTTON AND ONCLICK READ THAT AS NO REQUEST,
	 * SO THE NEXT TAP SENDS A NEW ONE.
	 */
	fun cancelRequest(requestId: Long) {
		// GET AUTH TOKEN
		val authToken = SessionHelper.getToken(context!!)

		// CREATE A NEW API CLIENT
		val apiService = ApiClient(context!!)
				// CREATE THE API SERVICE WITH AUTHORIZATION TOKEN
				.createService(ApiService::class.java, authToken)

		// DISABLE BUTTON UNTIL THE REQUEST IS FINISHED, THEN RE-ENABLE IT
		val previousButtonText = requireView().findViewById<Button>(R.id.btnRequest).text
		// DISABLED SO A SECOND TAP CANNOT SEND A DUPLICATE CANCEL WHILE THIS ONE IS IN FLIGHT.
		requireView().findViewById<Button>(R.id.btnRequest).isEnabled = false

		// SHOW THE CORRECT BUTTON TEXT
		requireView().findViewById<Button>(R.id.btnRequest).text = getString(R.string.cancelling)

		// SEND REQUEST
		apiService.deleteRequest(requestId)

				// ENQUEUE THE REQUEST TO OUR CALLBACK
				.enqueue(object : Callback<StatusResponse> {
					override fun onFailure(call: Call<StatusResponse>, t: Throwable) {
						// ONLY CONTINUE IF WE ARE ATTACHED TO AN ACTIVITY
						if (!isAdded || activity == null) {
							return
						}

						// RE-ENABLE THE BUTTON
						requireView().findViewById<Button>(R.id.btnRequest).isEnabled = true

						// CHANGE BUTTON TEXT
						requireView().findViewById<Button>(R.id.btnRequest).text = previousButtonText
					}

					override fun onResponse(call: Call<StatusResponse>, response: Response<StatusResponse>) {
						// ONLY CONTINUE IF WE ARE ATTACHED TO AN ACTIVITY
						if (!isAdded || activity == null) {
							return
						}

						// RE-ENABLE THE BUTTON
						requireView().findViewById<Button>(R.id.btnRequest).isEnabled = true

						// WAS THE REQUEST SUCCESSFUL?
						if (response.isSuccessful) {
							// GET THE RESPONSE
							val body = response.body()!!

							// IS THE STATUS CODE OK?
							if (body.statusCode == 100) {
								// UPDATE THE REQUEST ID
								this@ProfileFragment.requestId = 0L

								// UPDATE BUTTON
								updateRequestButton()
							} else {
								// SHOW A MESSAGE TO THE USER
								Toast.makeText(context, getString(R.string.something_wrong_try_again), Toast.LENGTH_SHORT).show()

								// CHANGE BUTTON TEXT BACK
								requireView().findViewById<Button>(R.id.btnRequest).text = previousButtonText
							}
						} else {
							// SHOW A MESSAGE TO THE USER
							Toast.makeText(context, getString(R.string.something_wrong_try_again), Toast.LENGTH_SHORT).show()

							// CHANGE BUTTON TEXT BACK
							requireView().findViewById<Button>(R.id.btnRequest).text = previousButtonText
						}
					}
				})
	}

	/**
	 * THE CALL INTENT IS PINNED TO THE FIRST ACTIVITY THAT RESOLVES ACTION_CALL. IF NONE RESOLVES,
	 * THE METHOD RETURNS WITHOUT A MESSAGE. WITHOUT CALL_PHONE THE INTENT IS DROPPED AND ONLY THE
	 * NUMBER IS KEPT IN PENDINGPHONENUMBER. ONREQUESTPERMISSIONSRESULT THEN CALLS THIS METHOD
	 * AGAIN WITH IT.
	 */
	fun callNumber(phoneNumber: String) {
		// CREATE AN INTENT
		val intent = Intent(Intent.ACTION_CALL)

		// SET THE PHONE NUMBER
		intent.data = Uri.parse("tel:" + phoneNumber)

		// FIND THE ACTIVITIES THAT CAN HANDLE THE CALL
		val list = context!!.packageManager.queryIntentActivities(intent, 0)

		// NO ACTIVITY CAN HANDLE THE CALL
		if (list == null || list.isEmpty()) return

		// SET THE INTENT PACKAGE
		intent.setPackage(list[0].activityInfo.packageName)

		// CHECK CALL PERMISSION
		val hasPermission = ActivityCompat.checkSelfPermission(context!!, Manifest.permission.CALL_PHONE)

		// ASK FOR PERMISSION IF IT HAS NOT BEEN GRANTED YET
		if (hasPermission != PackageManager.PERMISSION_GRANTED) {
			// REQUEST THE CALL PERMISSION
			requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), REQUEST_CALL_PERMISSION)

			// SET THE PENDING PHONE NUMBER
			pendingPhoneNumber = phoneNumber
		} else {
			// CALL THE INTENT
			activity!!.startActivity(intent)
		}
	}

	/**
	 * INTENT.SETTYPE CLEARS THE DATA URI SET JUST BEFORE IT, SO THE NUMBER REACHES THE MESSAGING
	 * APP ONLY THROUGH THE "address" EXTRA. IF NO APP MATCHES, THE FAILURE IS LOGGED TO
	 * CRASHLYTICS AND THE USER SEES NOTHING.
	 */
	fun sendSms(phoneNumber: String) {
		try {
			// CREATE AN INTENT FOR SENDING AN SMS
			val intent = Intent(Intent.ACTION_VIEW)

			// SET THE PHONE NUMBER
			intent.data = Uri.parse("sms:" + phoneNumber)

			// SET THE INTENT TYPE
			intent.type = "vnd.android-dir/mms-sms"

			// PUT THE PHONE ADDRESS
			intent.putExtra("address", phoneNumber)

			// SHOW THE INTENT
			activity!!.startActivity(intent)
		} catch (e: ActivityNotFoundException) {
			// LOG THE ERROR
			Crashlytics.logException(e)
		}

	}

	companion object {
		// REQUEST FOR IMPORTING THE CONTACT TO ANDROID
		private const val REQUEST_INSERT_CONTACT = 600

		// CALL PERMISSION REQUEST CODE
		private const val REQUEST_CALL_PERMISSION = 100

		/**
		 * THE KEYS MUST MATCH THOSE READ FOR "number" IN READARGUMENTS.
		 */
		fun newInstanceByNumber(dialCode: Int, number: Long): Fragment {
			// INITIATE NEW INSTANCE
			val profileFragment = ProfileFragment()

			// BUILD ARGUMENTS
			val arguments = Bundle()
			arguments.putString("by", "number")
			arguments.putInt("dialCode", dialCode)
			arguments.putLong("number", number)
			profileFragment.arguments = arguments

			return profileFragment
		}

		/**
		 * THE KEYS MUST MATCH THOSE READ FOR "userId" IN READARGUMENTS.
		 */
		fun newInstanceByUserId(userId: Long): Fragment {
			// INITIATE NEW INSTANCE
			val profileFragment = ProfileFragment()

			// BUILD ARGUMENTS
			val arguments = Bundle()
			arguments.putString("by", "userId")
			arguments.putLong("userId", userId)
			profileFragment.arguments = arguments

			return profileFragment
		}

		/**
		 * NO "type" IS STORED, SO THE REQUEST ROW STAYS HIDDEN. MATCH.NUMBER GOES UNDER BOTH
		 * "fullNumber" AND "formattedNumber", AND READARGUMENTS READS ONLY "formattedNumber".
		 */
		fun newInstanceByMatch(match: Match): Fragment {
			// INITIATE NEW INSTANCE
			val profileFragment = ProfileFragment()

			// BUILD ARGUMENTS
			val arguments = Bundle()
			arguments.putString("by", "match")

			// PUT DIFFERENT ARGUMENTS
			arguments.putString("name", match.name)
			arguments.putString("secondaryName", match.secondaryName)
			arguments.putString("job", match.job)
			arguments.putString("email", match.email)
			arguments.putString("birthdate", match.birthdate)
			arguments.putInt("gender", match.gender)
			arguments.putString("fullNumber", match.number)
			arguments.putString("image", match.imageUrl)
			arguments.putBoolean("isPro", match.isPro)
			arguments.putInt("dialCode", match.dialCode)
			arguments.putLong("number", match.nationalNumber)
			arguments.putString("formattedNumber", match.number)
			arguments.putLong("userId", match.userId)
			arguments.putLong("contactId", match.contactId)

			// SET THE FRAGMENT ARGUMENTS
			profileFragment.arguments = arguments

			return profileFragment
		}
	}
}
