/*
 * Lets the user fill in a name, email, job, birthdate, gender and profile picture, then sends them
 * as one multipart request. On success it stores the returned session data and swaps itself for
 * MainFragment. When the view is created, it pre-fills the form from a fetch that uses the auth
 * headers passed in through newInstance. The picture goes through a fixed chain: a permission
 * check, the gallery or camera activity, ImageLoadTask writing a downscaled JPEG copy to the cache
 * directory, and then ImageCropperActivity, whose output path becomes imagePath. The shared
 * imagePath and uploading fields tie that chain to saveProfile, which will not submit while the
 * copy is being made.
 */
package com.dortazo.app.lite.countries

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.format.DateFormat
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import okhttp3.MediaType
import okhttp3.RequestBody

import com.google.firebase.iid.FirebaseInstanceId
import com.dortazo.app.lite.ImageCropperActivity
import com.dortazo.app.lite.R
import com.dortazo.app.lite.http.ApiClient
import com.dortazo.app.lite.http.ApiService
import com.dortazo.app.lite.http.models.User
import com.dortazo.app.lite.http.response.EditUserResponse
import com.dortazo.app.lite.http.response.FBAccountKitVerifyResponse
import com.dortazo.app.lite.support.AppPreferences
import com.dortazo.app.lite.support.DialogHelper
import com.dortazo.app.lite.support.ImageLoader
import com.dortazo.app.lite.support.PhoneUtils

import kotlinx.android.synthetic.main.fragment_create_profile.*

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The fragment is its own click listener, and onClick routes each click by view id.
 */
class CreateProfileFragment : Fragment(), View.OnClickListener
{
    // These are request codes for startActivityForResult, and onActivityResult dispatches on these
    // three values.
    private val REQUEST_GALLERY = 1
    private val REQUEST_CAMERA = 2
    private val REQUEST_CROP = 3
    // These are permission request codes; onRequestPermissionsResult reruns the matching action
    // once the permission is granted.
    private val REQUEST_GALLERY_PERMISSION = 600
    private val REQUEST_CAMERA_PERMISSION = 601
    private val REQUEST_PROFILE_PERMISSION = 100

    // Extra request headers taken from the fragment arguments and passed to every ApiClient
    // service this fragment builds.
    private var authHeaders: HashMap<String, String>? = null
    // Local file path of the image to upload; it moves from the picked source to the cache copy
    // and then to the cropped file, and null or blank means no image part is sent.
    var imagePath: String? = null
    private var croppedImagePath: String? = null
    // Content Uri of the MediaStore row the camera writes into; onSaveInstanceState keeps it
    // across process death.
    private var imageUri: Uri? = null
    // The chosen birthdate, or null when none is set; saveProfile sends it as MMddyyyy.
    var birthdate: Date? = null
    // This is true while ImageLoadTask is making the cache copy, and saveProfile will not submit
    // while it is set.
    var uploading = false

    // The item indices match the four-entry array that showImageOptions builds when an image is
    // set; if a permission is missing it is requested, and the action resumes in
    // onRequestPermissionsResult.
    private val photoOptionsListener = DialogInterface.OnClickListener { dialogInterface, which ->
        when (which) {
            0 -> if (requestReadStoragePermission()) { pickImage() }
            1 -> if (requestWriteStoragePermission()) { captureImage() }
            2 -> {
                // Clearing imagePath means saveProfile sends no image part; this branch leaves the
                // file itself on disk.
                imagePath = null
                imgUser.setImageResource(R.drawable.ic_profile_anonymous)
                dialogInterface.dismiss()
            }
            3 -> dialogInterface.dismiss()
        }
    }

    // This listener serves the three-entry array, so index 2 is Cancel here.
    private val photoOptionsListenerNoRemove = DialogInterface.OnClickListener { dialogInterface, which ->
        when (which) {
            0 -> if (requestReadStoragePermission()) { pickImage() }
            1 -> if (requestWriteStoragePermission()) { captureImage() }
            2 -> dialogInterface.dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.fragment_create_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After the process was ended while the camera app was in front, its Uri comes back here.
        savedInstanceState?.let { imageUri = it.getParcelable("imageUri") }

        setClickListeners()
        loadAuthHeaders()

        fetchUser()
    }

    fun setClickListeners() {
        txtBirthdate.setOnClickListener(this)
        btnSave.setOnClickListener(this)
        imgUser.setOnClickListener(this)
        btnImage.setOnClickListener(this)
    }

    private fun loadAuthHeaders() {
        // Reads the map that newInstance stored under the same key.
        authHeaders = arguments?.getSerializable("authHeaders") as HashMap<String, String>
    }

    // Only fields the server returned non-blank are filled in, so any other field keeps whatever
    // text it already has.
    fun bindUser(user: User) {
        if (!user.name.isNullOrBlank()) {
            txtName.setText(user.name)
        }

        if (!user.email.isNullOrBlank()) {
            txtEmail.setText(user.email)
        }

        if (!user.job.isNullOrBlank()) {
            txtJob.setText(user.job)
        }

        if (!user.birthdate.isNullOrBlank()) {
            // The server sends the birthdate as MMddyyyy; for example "03151985" parses to 15
            // March 1985 and shows as "15, March 1985", and saveProfile writes it back in the same
            // pattern.
            birthdate = SimpleDateFormat("MMddyyyy").parse(user.birthdate)
            txtBirthdate.setText(DateFormat.format("dd, MMMM yyyy", birthdate))
        }

        if (!user.image.isNullOrBlank()) {
            // Loads the remote image cropped to a circle, showing the anonymous drawable until it
            // arrives.
            ImageLoader.with(this@CreateProfileFragment)
                    .load(user.image)
                    .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                    .placeholder(R.drawable.ic_profile_anonymous)
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .into(imgUser)
        }

        // Server gender 0 is male and 1 is female; any other value selects not specified, which
        // matches the -1 that saveProfile sends.
        when (user.gender) {
            0 -> rbGender.check(R.id.rbMale)
            1 -> rbGender.check(R.id.rbFemale)
            else -> rbGender.check(R.id.rbNotSpecified)
        }
    }

    fun fetchUser() {
        // Only the auth headers are passed here, with no token; saveProfile adds the stored token.
        val service = ApiClient(context!!).createService(ApiService::class.java, null, authHeaders)

        progress.visibility = View.VISIBLE

        service.getFacebookAccountKit().enqueue(object :
            Callback<EditUserResponse> {
            override fun onFailure(call: Call<EditUserResponse>?, t: Throwable?) {
                // Callbacks can arrive after the fragment is detached, so the views are touched
                // only while it is still added.
                if (isAdded && activity != null) {
                    progress.visibility = View.GONE
                    Toast.makeText(context, getString(R.string.failed_retrieve_user_info), Toast.LENGTH_SHORT).show()
                }
            }

            override fun onResponse(call: Call<EditUserResponse>?, response: Response<EditUserResponse>?) {
                if (isAdded && activity != null) {
                    progress.visibility = View.GONE

                    if (response != null && response.isSuccessful) {
                        val editUserResponse = response.body()!!
                        // Status code 100 counts as success; a success with no user leaves the
                        // form unchanged and shows no message.
                        if (editUserResponse.statusCode == 100) {
                            if (editUserResponse.user != null) {
                                bindUser(editUserResponse.user!!)
                            }
                        }
                        else {
                            Toast.makeText(context, getString(R.string.failed_retrieve_user_info), Toast.LENGTH_SHORT).show()
                        }
                    }
                    else {
                        Toast.makeText(context, getString(R.string.failed_retrieve_user_info), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }

    private fun pickImage() {
        // KitKat and newer pick from the MediaStore image collection, while older versions use a
        // generic content chooser; both report back under REQUEST_GALLERY.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            intent.type = "image/*"
            startActivityForResult(intent, REQUEST_GALLERY)
        }
        else {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
            startActivityForResult(intent, REQUEST_GALLERY)
        }
    }

    // The permission check and both early returns come before any dialog or request is created, so
    // an aborted save leaves nothing to clean up.
    private fun saveProfile() {
        // Without READ_CONTACTS the save is put off: the permission is requested, and
        // onRequestPermissionsResult calls saveProfile again if it is granted.
        if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(Array<String>(1) { Manifest.permission.READ_CONTACTS }, REQUEST_PROFILE_PERMISSION)
            return
        }

        val name = txtName.text.toString()
        val email = txtEmail.text.toString()
        val job = txtJob.text.toString()
        val bd = txtBirthdate.text.toString()
        val selectedId = rbGender.checkedRadioButtonId
        // Not specified, or no button checked, maps to -1.
        val gender = when (selectedId) {
            R.id.rbMale -> 0
            R.id.rbFemale -> 1
            else -> -1
        }

        if (name.isBlank()) {
            Snackbar.make(view!!, getString(R.string.enterYourName), Snackbar.LENGTH_SHORT).show()
            return
        }

        // While ImageLoadTask is running, imagePath still points at the source file, so the
        // submission has to wait.
        if (uploading) {
            Snackbar.make(view!!, getString(R.string.waitWhileUploadingYourImage), Snackbar.LENGTH_SHORT).show()
            return
        }

        val appPrefs = AppPreferences(context!!)
        val gson = com.google.gson.Gson()
        val token = appPrefs.token
        val apiService = ApiClient(context!!).createService(ApiService::class.java, token, authHeaders)

        // The image part is the file at imagePath, normally the cropped output; null leaves the
        // part out.
        val image = if (!imagePath.isNullOrBlank()) { RequestBody.create(MediaType.parse("image/*"), File(imagePath)) } else { null }
        // A progress dialog that cannot be cancelled blocks further taps until one of the
        // callbacks dismisses it.
        val dialog = ProgressDialog(activity!!)
        dialog.setCancelable(false)
        dialog.setMessage(getString(R.string.creatingProfile))
        dialog.show()

        // Fields go out as text/plain parts in the order name, job, email, birthdate, gender, then
        // the image. The birthdate uses Locale.ENGLISH so the digits match the MMddyyyy pattern
        // that bindUser parses, and a null birthdate leaves that part out.
        apiService.verifyFacebookAccountKit(
                RequestBody.create(MediaType.parse("text/plain"), name), RequestBody.create(MediaType.parse("text/plain"), job),
                RequestBody.create(MediaType.parse("text/plain"), email), if (birthdate != null) { RequestBody.create(MediaType.parse("text/plain"), SimpleDateFormat("MMddyyyy", Locale.ENGLISH).format(birthdate)) } else { null },
                RequestBody.create(MediaType.parse("text/plain"), gender.toString()), image).enqueue(object :
                Callback<FBAccountKitVerifyResponse> {
            override fun onFailure(call: Call<FBAccountKitVerifyResponse>?, t: Throwable?) {
                if (activity != null && isAdded) {
                    progress.visibility = View.GONE
                    dialog.dismiss()
                    Snackbar.make(view!!, R.string.errorSavingAccount, Snackbar.LENGTH_SHORT).show()
                }
            }

            override fun onResponse(call: Call<FBAccountKitVerifyResponse>?, response: Response<FBAccountKitVerifyResponse>?) {
                if (activity != null && isAdded) {
                    progress.visibility = View.GONE
                    dialog.dismiss()

                    if (response != null && response.isSuccessful && response.body() != null) {
                        val editUserResponse = response.body()!!
                        // On status 100 each returned value overwrites the stored one only when
                        // present, except the block list, which is always written.
                        if (editUserResponse.statusCode == 100) {
                            if (!editUserResponse.token.isNullOrBlank()) {
                                appPrefs.token = editUserResponse.token
                            }

                            if (editUserResponse.user != null) {
                                appPrefs.userJson = gson.toJson(editUserResponse.user)
                            }

                            if (!editUserResponse.userCode.isNullOrBlank()) {
                                appPrefs.userCode = editUserResponse.userCode
                            }
                            appPrefs.setBlockList(editUserResponse.blockList)

                            // After a successful upload the local image file is deleted; when
                            // cropping finished, that is the cropped file.
                            if (!imagePath.isNullOrBlank()) {
                                val file = File(imagePath)
                                if (file.exists()) {
                                    file.delete()
                                }
                            }

                            FirebaseInstanceId.getInstance().token

                            val fragmentManager = fragmentManager
                            if (fragmentManager != null) {
                                // On success this screen is replaced by MainFragment inside
                                // main_content.
                                fragmentManager.beginTransaction()?.replace(R.id.main_content, MainFragment())?.commit()
                            }
                        }
                        else {
                            Snackbar.make(view!!, R.string.errorSavingAccount, Snackbar.LENGTH_SHORT).show()
                        }
                    }
                    else {
                        Snackbar.make(view!!, R.string.errorSavingAccount, Snackbar.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }

    // Seeds the picker with the current birthdate, or 1 January 1990 when none is set, and adds
    // Clear and Cancel buttons.
    private fun showBirthdatePicker() {
        var year = 1990
        var monthOfYear = 0
        var dayOfMonth = 1

        if (birthdate != null) {
            // Date.month is 0-based and Date.year counts from 1900; for example, 15 March 1985
            // gives month 2 and year 85 + 1900 = 1985.
            dayOfMonth = DateFormat.format("dd", birthdate).toString().toInt()
            monthOfYear = birthdate!!.month
            year = 1900 + birthdate!!.year
        }

        // The picker reports a 0-based month and a full year, so the listener subtracts 1900 to
        // build the Date.
        val dialog = DatePickerDialog(
                ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog),
                DatePickerDialog.OnDateSetListener { _, y, m, d ->
                    birthdate = Date(y - 1900, m, d)
                    txtBirthdate.setText(DateFormat.format("dd, MMMM yyyy", birthdate!!))
                }, 1990, 0, 1)

        // Clear resets the birthdate, so saveProfile leaves that part out.
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.clear)) { _, _ -> run {
            birthdate = null
            txtBirthdate.setText("")
        }}
        // Cancel only dismisses the dialog and leaves the birthdate as it was.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), DismissListener)

        if (birthdate != null) {
            dialog.updateDate(year, monthOfYear, dayOfMonth)
        }

        dialog.setMessage(getString(R.string.yourBirthDate))
        dialog.show()
    }

    private fun showImageOptions() {
        val context = context!!
        val builder = AlertDialog.Builder(context)
        builder.setTitle(getString(R.string.chooseProfileImage))

        // The Remove entry is offered only while an image path is set, and each array size is
        // paired with its own listener.
        if (imagePath != null && imagePath!!.isNotEmpty()) {
            builder.setItems(arrayOf(getString(R.string.chooseExisting), getString(R.string.takePhoto), getString(R.string.removeImage), getString(R.string.cancel)), photoOptionsListener)
            builder.create().show()
        }
        else {
            builder.setItems(arrayOf(getString(R.string.chooseExisting), getString(R.string.takePhoto), getString(R.string.cancel)), photoOptionsListenerNoRemove)
            builder.create().show()
        }
    }

    // Creates an empty JPEG row in MediaStore first, so the camera writes into a Uri this fragment
    // holds; imageUri is kept so onActivityResult can resolve or delete it.
    private fun captureImage() {
        val values = ContentValues(1)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        val context = context!!
        val fileUri = context.contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        imageUri = fileUri

        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
        // Gives the camera app read and write access to that Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)

        startActivityForResult(intent, REQUEST_CAMERA)
    }

    // Returns true only when the permission is already granted; otherwise it starts the request
    // and the caller does nothing for now.
    private fun requestReadStoragePermission(): Boolean {
        val hasPermission = ContextCompat.checkSelfPermission(activity!!, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        if (!hasPermission) {
            requestPermissions(Array<String>(1) { Manifest.permission.READ_EXTERNAL_STORAGE }, REQUEST_GALLERY_PERMISSION)
        }

        return hasPermission
    }

    // Camera capture is gated on WRITE_EXTERNAL_STORAGE, not on the camera permission.
    private fun requestWriteStoragePermission(): Boolean {
        val hasPermission = ContextCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        if (!hasPermission) {
            requestPermissions(Array<String>(1) { Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_CAMERA_PERMISSION)
        }

        return hasPermission
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CROP) {
            if (resultCode == ImageCropperActivity.resultOk && data != null) {
                // ImageCropperActivity returns the cropped file path under selectedCropImagePath.
                croppedImagePath = data.getStringExtra("selectedCropImagePath")
                if (croppedImagePath != null && croppedImagePath!!.isNotEmpty()) {
                    val bitmap = BitmapFactory.decodeFile(croppedImagePath)
                    imgUser.setImageBitmap(bitmap)

                    // The previous file, the scaled temp copy in the cache dir, is deleted before
                    // imagePath switches to the cropped file. A picked original is never deleted.
                    if (imagePath != null && imagePath!!.isNotEmpty() && File(imagePath).parentFile == activity!!.cacheDir) {
                        val file = File(imagePath)

                        if (file.exists()) {
                            file.delete()
                        }
                    }

                    imagePath = croppedImagePath
                }
            }
        }
        else if (requestCode == REQUEST_GALLERY || requestCode == REQUEST_CAMERA) {
            // A cancelled pick keeps the current image and drops the empty row made for the camera.
            if (resultCode != Activity.RESULT_OK) {
                if (requestCode == REQUEST_CAMERA) imageUri?.let { context!!.contentResolver.delete(it, null, null) }
                return
            }
            // Gallery and camera results both resolve to a file path, taken from the returned data
            // or from the saved imageUri respectively.
            if (requestCode == REQUEST_GALLERY && data != null) {
                val context = context!!
                imagePath = PhoneUtils.getRealPathFromUri(context, data.data)
            }
            else if (requestCode == REQUEST_CAMERA) {
                val context = context!!
                imagePath = PhoneUtils.getRealPathFromUri(context, imageUri!!)
            }

            if (imagePath != null && imgUser != null) {
                // Starts the downscale, copy and crop chain.
                ImageLoadTask().execute()
            }
        }
    }

    // Each granted request reruns the action that asked for it, and a denial shows an explanation
    // dialog instead; only the first result is checked, since each request asks for a single
    // permission.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == REQUEST_PROFILE_PERMISSION) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveProfile()
            }
            else {
                DialogHelper.showDialog(activity!!, "", getString(R.string.permissionRequiredForTheAppToFunc))
            }
        }
        else if (requestCode == REQUEST_GALLERY_PERMISSION) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage()
            }
            else {
                DialogHelper.showDialog(activity!!, "", getString(R.string.readFromGalleryPhotoPermissionRequired))
            }
        }
        else if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                captureImage()
            }
            else {
                DialogHelper.showDialog(activity!!, "", getString(R.string.takingCameraPhotoPermissionRequired))
            }
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btnImage, R.id.imgUser -> showImageOptions()
            R.id.btnSave -> saveProfile()
            R.id.txtBirthdate -> showBirthdatePicker()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Pairs with the restore in onViewCreated.
        outState.putParcelable("imageUri", imageUri)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Runs off the main thread and shares imagePath and uploading with the fragment.
    inner class ImageLoadTask : AsyncTask<Void, Void, Bitmap?>()
    {
        override fun doInBackground(vararg params: Void): Bitmap? {
            val context = context!!
            // Decodes the source file through PhoneUtils with a 600 by 600 target size.
            val bitmap = PhoneUtils.decodeSampledBitmap(context, imagePath!!, 600, 600)

            if (bitmap != null) {
                val cacheDir = activity?.cacheDir
                // If writing the copy throws IOException, imagePath keeps the source path and the
                // cropper opens the source file, which the crop result then leaves in place.
                try {
                    // Writes a JPEG copy at quality 70 into the cache directory; because its
                    // parent is cacheDir, onActivityResult deletes it after a successful crop.
                    val imageFile = File.createTempFile("profile", "tmp", cacheDir)
                    val fos = FileOutputStream(imageFile)
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos)
                    fos.close()
                    // imagePath is switched on the background thread, before onPostExecute hands
                    // it to the cropper.
                    imagePath = imageFile.absolutePath
                }
                catch (e: IOException) {}

                return bitmap
            }

            // A failed decode returns null; onPostExecute then clears the preview but still opens
            // the cropper with the unchanged path.
            return null
        }

        override fun onPreExecute() {
            super.onPreExecute()
            // Set before the background work starts, so saveProfile refuses to submit while the
            // copy is being made.
            uploading = true
            progress.visibility = View.VISIBLE
        }

        override fun onPostExecute(bitmap: Bitmap?) {
            super.onPostExecute(bitmap)

            if (activity != null && isAdded) {
                uploading = false
                progress.visibility = View.GONE

                val imageView = imgUser
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap)
                }

                // Opens the cropper on the current imagePath, and its result comes back under
                // REQUEST_CROP.
                val intent = Intent(activity, ImageCropperActivity::class.java)
                intent.putExtra("selectedImagePath", imagePath)
                startActivityForResult(intent, REQUEST_CROP)
            }
        }
    }

    companion object ProfileFragmentFactory {
        /**
         * Stores the auth headers in the arguments so they survive recreation and are read back by
         * loadAuthHeaders.
         */
        fun newInstance(authHeaders: HashMap<String, String>): Fragment {
            val fragment = CreateProfileFragment()

            val args = Bundle()
            args.putSerializable("authHeaders", authHeaders)
            fragment.arguments = args

            return fragment
        }
    }
}
