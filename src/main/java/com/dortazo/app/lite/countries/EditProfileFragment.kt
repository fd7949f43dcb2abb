/*
 * Lets the signed-in user edit their profile fields and picture, then sends everything to the
 * server as one multipart request. The form is filled from the session user once the view exists.
 * The picture flow runs from an options dialog through a permission check to the gallery or
 * camera, then onActivityResult, then ImageLoadTask, which scales and re-saves the image in the
 * cache dir, and finally ImageCropperActivity. imagePath, removeImage and uploadingImage are
 * shared by these steps and by saveProfile, which reads them to build the request. On a successful
 * save the returned user goes into preferences and MainFragment replaces this fragment.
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
import android.support.v7.app.AppCompatActivity
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.google.gson.Gson

import com.dortazo.app.lite.ImageCropperActivity
import com.dortazo.app.lite.R
import com.dortazo.app.lite.http.ApiClient
import com.dortazo.app.lite.http.ApiService
import com.dortazo.app.lite.http.models.User
import com.dortazo.app.lite.http.response.EditUserResponse
import com.dortazo.app.lite.support.AppPreferences
import com.dortazo.app.lite.support.DialogHelper
import com.dortazo.app.lite.support.ImageLoader
import com.dortazo.app.lite.support.PhoneUtils
import com.dortazo.app.lite.support.SessionHelper

import kotlinx.android.synthetic.main.fragment_edit_profile.*

import okhttp3.MediaType
import okhttp3.RequestBody

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditProfileFragment : Fragment(), View.OnClickListener {

    /**
     * Content Uri of the empty MediaStore row that startCameraIntent makes for the camera to write
     * into. It is read back on a camera result and deleted if the capture is cancelled.
     */
    private var pendingCameraUri: Uri? = null
    /**
     * Set from the user's stored "MMddyyyy" string or from the picker. While it is null, no
     * birthdate part is sent.
     */
    var birthdate: Date? = null
    /**
     * Local file for the new picture. It holds the picked file's path first, then the scaled cache
     * copy, then the cropped file, and is null after "remove image". saveProfile uploads whatever
     * file it names and deletes that file after a successful save.
     */
    var imagePath: String? = null
    private var croppedImagePath: String? = null
    /**
     * True while ImageLoadTask runs; saveProfile will not send until onPostExecute clears it.
     */
    var uploadingImage = false
    /**
     * Sent to the server as "true" or "false". It is set by the remove option and cleared whenever
     * a new picture is loaded or cropped.
     */
    var removeImage = false
    private var user: User? = null

    /**
     * Gallery, camera and crop codes route results in onActivityResult, and the storage and
     * general codes route them in onRequestPermissionsResult.
     */
    private val requestGalleryPick = 1
    private val requestCameraCapture = 2
    private val requestCropImage = 3
    private val requestReadStorage = 600
    private val requestWriteStorage = 601

    private val requestPermissionsGeneral = 100

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After the process was ended while the camera app was in front, its Uri comes back here.
        pendingCameraUri = savedInstanceState?.getParcelable("pendingCameraUri")
        // Needed so onOptionsItemSelected receives the toolbar's up arrow.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.fragment_edit_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        // bindUser needs a stored session user here; the !! throws if SessionHelper returns none.
        this.user = SessionHelper.getUser(context!!)
        bindUser(user!!)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A crop result replaces the picture only with the cropper's own OK code and a non-empty
        // path. Otherwise the scaled cache copy stays in imagePath and is what gets uploaded.
        if (requestCode == requestCropImage) {
            if (resultCode == ImageCropperActivity.resultOk && data != null) {
                croppedImagePath = data.getStringExtra("selectedCropImagePath")
                if (!croppedImagePath.isNullOrEmpty()) {

                    val bitmap = BitmapFactory.decodeFile(croppedImagePath)
                    imgUser.setImageBitmap(bitmap)

                    // The file that imagePath pointed to, the scaled temp copy in the cache dir, is
                    // deleted before the cropped file takes its place, so one working copy is kept.
                    // A picked original is never deleted.
                    if (imagePath != null && !imagePath!!.isEmpty() && File(imagePath).parentFile == activity!!.cacheDir) {
                        val oldFile = File(imagePath)
                        if (oldFile.exists()) {
                            oldFile.delete()
                        }
                    }
                    // From here on, the cropped file is what saveProfile uploads.
                    imagePath = croppedImagePath
                    removeImage = false
                }
            }
        } else if (requestCode == requestGalleryPick || requestCode == requestCameraCapture) {
            // A cancelled pick keeps the current image and drops the empty row made for the camera.
            if (resultCode != Activity.RESULT_OK) {
                if (requestCode == requestCameraCapture) pendingCameraUri?.let { context!!.contentResolver.delete(it, null, null) }
                return
            }

            // Gallery results carry the picked Uri in the intent. Camera results come from
            // pendingCameraUri, because the camera wrote into the EXTRA_OUTPUT row.
            if (requestCode == requestGalleryPick && data != null) {
                imagePath = PhoneUtils.getRealPathFromUri(context!!, data.data)
            } else if (requestCode == requestCameraCapture) {
                imagePath = PhoneUtils.getRealPathFromUri(context!!, pendingCameraUri!!)
            }

            // Loading starts only when a path was resolved and the image view is present;
            // ImageLoadTask then carries on into cropping.
            if (imagePath != null && imgUser != null) {
                ImageLoadTask().execute()
            }
        }
    }

    /**
     * Runs the scale-and-copy step off the main thread, then hands the copy to the cropper. As an
     * inner class it reads and writes the fragment's imagePath and flags directly.
     */
    inner class ImageLoadTask : AsyncTask<Void, Void, Bitmap?>() {

        override fun onPreExecute() {
            super.onPreExecute()
            // Set before any work so that a save tapped meanwhile is refused.
            uploadingImage = true
            progress.visibility = View.VISIBLE
        }

        override fun doInBackground(vararg voids: Void): Bitmap? {
            // Decode the returned image.
            val bitmap = PhoneUtils.decodeSampledBitmap(context!!, imagePath!!, 600, 600)

            if (bitmap != null) {
                val cacheDir = activity?.cacheDir

                // Re-save the image in a temp directory
                try {
                    // Creates a "profile…tmp" file in the cache dir and writes it as JPEG at
                    // quality 70; this is the copy the crop step deletes when it is replaced.
                    // imagePath moves to it only after the write and close succeed. On an
                    // IOException, imagePath keeps the original path and the bitmap is still
                    // returned.
                    val tempFile = File.createTempFile("profile", "tmp", cacheDir)
                    val outputStream = FileOutputStream(tempFile)
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream)
                    outputStream.close()
                    imagePath = tempFile.absolutePath
                } catch (ex: IOException) {

                }

                return bitmap
            }
            return null
        }

        override fun onPostExecute(bitmap: Bitmap?) {
            super.onPostExecute(bitmap)
            // The fragment may have been detached while decoding. Views and startActivityForResult
            // need it attached, so nothing is done then.
            if (activity != null && isAdded) {

                uploadingImage = false
                removeImage = false
                progress.visibility = View.GONE
                // When decoding failed, bitmap is null here and imagePath still holds the original
                // path, which is what the cropper receives.
                imgUser?.setImageBitmap(bitmap)

                // Crop Image
                val cropIntent = Intent(activity, ImageCropperActivity::class.java)
                cropIntent.putExtra("selectedImagePath", imagePath)
                startActivityForResult(cropIntent, requestCropImage)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == requestPermissionsGeneral) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                saveProfile()
            } else {
                val message = getString(R.string.permissionRequiredForTheAppToFunc)
                DialogHelper.showDialog(activity!!, "", message)
            }
        } else if (requestCode == requestReadStorage) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startGalleryIntent()
            } else {
                val message = getString(R.string.readFromGalleryPhotoPermissionRequired)
                DialogHelper.showDialog(activity!!, "", message)
            }
        } else if (requestCode == requestWriteStorage) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCameraIntent()
            } else {
                val message = getString(R.string.takingCameraPhotoPermissionRequired)
                DialogHelper.showDialog(activity!!, "", message)
            }
        }
    }

    /**
     * Only the camera Uri is kept across recreation, to be restored in onCreate; imagePath and the
     * flags are not saved.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("pendingCameraUri", pendingCameraUri)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * One listener serves the four views wired in setupToolbar; the image and the image button
     * open the same dialog.
     */
    override fun onClick(view: View?) {
        val id = view?.id
        if (id == R.id.btnImage || id == R.id.imgUser) {
            showImageOptions()
        } else if (id == R.id.btnSave) {
            saveProfile()
        } else if (id == R.id.txtBirthdate) {
            showBirthdatePicker()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            // The up arrow pops the back stack; other items go to the default handling.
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
     * Uses the layout's synthetic view references, so it must run after the view is created. It
     * also registers this fragment as the click listener.
     */
    fun setupToolbar() {
        toolbar.setTitle("")
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)

        txtBirthdate.setOnClickListener(this)
        btnSave.setOnClickListener(this)
        imgUser.setOnClickListener(this)
        btnImage.setOnClickListener(this)
    }

    /**
     * Blank fields leave the inputs as they are. A stored birthdate such as "07041990" parses as
     * "MMddyyyy" to 4 July 1990 and shows as "04, July 1990". Gender 0 checks male, 1 checks
     * female, and any other value checks not specified.
     */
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
            birthdate = SimpleDateFormat("MMddyyyy").parse(user.birthdate)
            txtBirthdate.setText(android.text.format.DateFormat.format("dd, MMMM yyyy", birthdate))
        }
        if (!user.image.isNullOrBlank()) {
            // The server picture is loaded with a circle crop and a cross-fade, with the anonymous
            // drawable as placeholder.
            ImageLoader.with(this)
                .load(user.image)
                .apply(
                    com.bumptech.glide.request.RequestOptions.bitmapTransform(
                        com.bumptech.glide.load.resource.bitmap.CircleCrop()
                    )
                )
                .placeholder(R.drawable.ic_profile_anonymous)
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                .into(imgUser)
        }
        when (user.gender) {
            0 -> rbGender.check(R.id.rbMale)
            1 -> rbGender.check(R.id.rbFemale)
            else -> rbGender.check(R.id.rbNotSpecified)
        }
    }

    private fun startGalleryIntent() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
            startActivityForResult(intent, requestGalleryPick)
        } else {
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            intent.type = "image/*"
            startActivityForResult(intent, requestGalleryPick)
        }
    }

    /**
     * Checks a blank name first, then a running image load; either check shows a snackbar and
     * sends nothing. Otherwise every field goes as a text/plain part, plus an optional image part.
     */
    private fun saveProfile() {

        val name = txtName.text.toString()
        val email = txtEmail.text.toString()
        val job = txtJob.text.toString()

        // Reverses bindUser's mapping, with -1 for not specified.
        val gender = when (rbGender.checkedRadioButtonId) {
            R.id.rbMale -> 0
            R.id.rbFemale -> 1
            else -> -1
        }

        if (name.isBlank()) {
            Snackbar.make(view!!, getString(R.string.enterYourName), Snackbar.LENGTH_SHORT).show()
            return
        }

        if (uploadingImage) {
            Snackbar.make(view!!, getString(R.string.waitWhileUploadingYourImage), Snackbar.LENGTH_SHORT).show()
            return
        }

        val appPreferences = AppPreferences(context!!)
        val gson = Gson()

        // Requests are authenticated with the token stored in preferences.
        val service = ApiClient(context!!).createService(ApiService::class.java, appPreferences.token)
        var imageRequest: RequestBody? = null

        // The image part is sent only when a local file is set. After "remove image" there is
        // none, and removeImage=true carries the request instead.
        if (!imagePath.isNullOrBlank()) {
            imageRequest = RequestBody.create(MediaType.parse("image/*"), File(imagePath))
        }

        // Not cancellable, so the screen stays blocked until a callback dismisses it.
        val dialog = ProgressDialog(activity!!)
        dialog.setCancelable(false)
        dialog.setMessage(getString(R.string.savingProfile))
        dialog.show()

        val userCode = appPreferences.userCode
        val userRequest =
            RequestBody.create(MediaType.parse("text/plain"), user?.id.toString())
        val userCodeReq = RequestBody.create(MediaType.parse("text/plain"), userCode)
        val nameRequest = RequestBody.create(MediaType.parse("text/plain"), name)
        val jobRequest = RequestBody.create(MediaType.parse("text/plain"), job)
        val emailRequest = RequestBody.create(MediaType.parse("text/plain"), email)
        val removeImageRequest =
            RequestBody.create(MediaType.parse("text/plain"), removeImage.toString())
        val genderRequest = RequestBody.create(MediaType.parse("text/plain"), gender.toString())

        // The birthdate part is left null when no date is set. Otherwise 4 July 1990 is sent as
        // "07041990", the same format bindUser parses.
        var birthdateRequest: RequestBody? = null
        if (birthdate != null) {
            birthdateRequest = RequestBody.create(
                MediaType.parse("text/plain"),
                SimpleDateFormat("MMddyyyy", Locale.ENGLISH).format(birthdate)
            )
        }

        // The parts are passed in the order editUser declares them. enqueue returns at once, and
        // the callback below handles the result.
        service.editUser(
            userRequest, userCodeReq, nameRequest, jobRequest,
            emailRequest, removeImageRequest, genderRequest, birthdateRequest, imageRequest
        ).enqueue(object : Callback<EditUserResponse> {

            override fun onFailure(call: Call<EditUserResponse>?, throwable: Throwable?) {
                // Views are touched only if the fragment is still attached when the callback
                // arrives.
                if (activity != null && isAdded) {
                    progress.visibility = View.GONE
                    dialog.dismiss()
                    Snackbar.make(view!!, R.string.errorSavingAccount, Snackbar.LENGTH_SHORT).show()
                }
            }

            override fun onResponse(
                call: Call<EditUserResponse>?,
                response: Response<EditUserResponse>?
            ) {
                if (activity != null && isAdded) {
                    progress.visibility = View.GONE
                    dialog.dismiss()

                    if (response != null && response.isSuccessful && response.body() != null) {
                        val result = response.body()

                        // statusCode 100 counts as success. Any other code, an unsuccessful
                        // response or an empty body all show the same error snackbar.
                        if (result!!.statusCode == 100) {
                            if (result.user != null) {
                                // The returned user is stored in preferences as JSON under
                                // userJson.
                                appPreferences.userJson = gson.toJson(result.user)
                            }

                            // The uploaded local file is deleted only on success, so a failed save
                            // can resend the same file.
                            if (!imagePath.isNullOrBlank()) {
                                val imageFile = File(imagePath)
                                if (imageFile.exists()) {
                                    imageFile.delete()
                                }
                            }

                            // Replaces this fragment with MainFragment in main_content rather than
                            // popping back.
                            val transaction = fragmentManager?.beginTransaction()
                            transaction?.replace(R.id.main_content, MainFragment())?.commit()

                            Toast.makeText(
                                context!!,
                                getString(R.string.profile_saved_successfully),
                                Toast.LENGTH_SHORT
                            ).show()

                        } else {
                            Snackbar.make(view!!, R.string.errorSavingAccount, Snackbar.LENGTH_SHORT).show()
                        }

                    } else {
                        Snackbar.make(view!!, R.string.errorSavingAccount, Snackbar.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }

    /**
     * Opens a Holo-themed date dialog starting at 1 January 1990, or at the current birthdate if
     * one is set. The max* values hold that date's parts: 4 July 1990 gives day 4, month 6
     * (zero-based, from Date.month) and year 90 + 1900 = 1990.
     */
    private fun showBirthdatePicker() {

        val minYear = 1990
        var maxYear: Int
        val minDay = 1
        val maxMonth: Int
        var maxDay: Int

        if (birthdate != null) {
            maxDay = android.text.format.DateFormat.format("dd", birthdate).toString().toInt()
            maxMonth = birthdate!!.month
            maxYear = birthdate!!.year + 1900
        } else {
            maxYear = minYear
            maxDay = minDay
            maxMonth = 0
        }

        val contextThemeWrapper =
            ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog)

        // Date takes a year counted from 1900 and a zero-based month, which matches what the
        // picker reports for the month. For example, picking 2001 builds Date(101, month, day).
        val datepicker = DatePickerDialog(contextThemeWrapper, DatePickerDialog.OnDateSetListener { view, year, month, day ->

            birthdate = Date(year - 1900, month, day)

            txtBirthdate.setText(android.text.format.DateFormat.format("dd, MMMM yyyy", birthdate!!))

        }, minYear, 0, minDay)

        // Clearing makes birthdate null, so saveProfile leaves out the birthdate part.
        datepicker.setButton(
            DatePickerDialog.BUTTON_NEUTRAL,
            getString(R.string.clear)) { dialog, which ->
                birthdate = null
                txtBirthdate.setText("")
        }

        datepicker.setButton(
            DatePickerDialog.BUTTON_NEGATIVE,
            getString(R.string.cancel),
            DismissClickListener
        )

        // Without a birthdate, the dialog keeps its 1 January 1990 start.
        if (birthdate != null) {
            datepicker.updateDate(maxYear, maxMonth, maxDay)
        }

        datepicker.setMessage(getString(R.string.yourBirthDate))
        datepicker.show()
    }

    /**
     * The indices match the four-item list: choose existing, take photo, remove, cancel. Gallery
     * and camera start at once only when permission is already held; otherwise
     * onRequestPermissionsResult starts them after a grant.
     */
    private val galleryChoiceListener = DialogInterface.OnClickListener { dialog, which ->
        when (which) {
            0 -> {
                val allow = ensureReadStoragePermission()
                if (allow) {
                    startGalleryIntent()
                }
            }
            1 -> {
                val allow = ensureWriteStoragePermission()
                if (allow) {
                    startCameraIntent()
                }
            }
            // Clears the local file and marks removal, so the next save sends no image part and
            // removeImage=true. The three-item list is shown next time.
            2 -> {
                removeImage = true
                imagePath = null
                imgUser.setImageResource(R.drawable.ic_profile_anonymous)
                dialog.dismiss()
            }
            3 -> {
                dialog.dismiss()
            }
        }
    }

    /**
     * Used for the three-item list, where index 2 is cancel rather than remove.
     */
    private val noImageChoiceListener = DialogInterface.OnClickListener { dialog, which ->
        when (which) {
            0 -> {
                val allow = ensureReadStoragePermission()
                if (allow) {
                    startGalleryIntent()
                }
            }
            1 -> {
                val allow = ensureWriteStoragePermission()
                if (allow) {
                    startCameraIntent()
                }
            }
            2 -> {
                dialog.dismiss()
            }
        }
    }

    /**
     * The list depends on whether a local imagePath exists, not on a server picture. imagePath
     * starts null, so the remove option appears only after a new picture is picked.
     */
    private fun showImageOptions() {

        val dialog = AlertDialog.Builder(context!!)
        dialog.setTitle(getString(R.string.chooseProfileImage))

        if (imagePath != null && !imagePath!!.isEmpty()) {
            val options = arrayOf<CharSequence>(
                getString(R.string.chooseExisting),
                getString(R.string.takePhoto),
                getString(R.string.removeImage),
                getString(R.string.cancel)
            )
            dialog.setItems(options, galleryChoiceListener)
            dialog.create().show()
        } else {
            val options = arrayOf<CharSequence>(
                getString(R.string.chooseExisting),
                getString(R.string.takePhoto),
                getString(R.string.cancel)
            )
            dialog.setItems(options, noImageChoiceListener)
            dialog.create().show()
        }
    }

    /**
     * Inserts an empty JPEG row into MediaStore and passes its Uri to the camera as output, with
     * read and write grants. The Uri is kept in pendingCameraUri for onActivityResult, which
     * deletes the row again on cancel.
     */
    private fun startCameraIntent() {
        val values = ContentValues(1)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        val fileUri = context!!.contentResolver
            .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        pendingCameraUri = fileUri

        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)

        startActivityForResult(intent, requestCameraCapture)
    }

    /**
     * Returns the current state. When the permission is missing, it asks for it and returns false,
     * so the caller waits for the requestReadStorage result.
     */
    private fun ensureReadStoragePermission(): Boolean {
        val hasPermission = ContextCompat.checkSelfPermission(
            activity!!, Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED

        if (!hasPermission) {
            requestPermissions(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ), requestReadStorage
            )
        }

        return hasPermission
    }

    /**
     * Same as the read check, but for write access, which gates the camera path and reports under
     * requestWriteStorage.
     */
    private fun ensureWriteStoragePermission(): Boolean {
        val hasPermission = ContextCompat.checkSelfPermission(
            activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED

        if (!hasPermission) {
            requestPermissions(
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), requestWriteStorage
            )
        }

        return hasPermission
    }

    /**
     * Shared, stateless listener for the date picker's cancel button; it only closes the dialog.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, i: Int) {
            dialog.dismiss()
        }
    }

}
