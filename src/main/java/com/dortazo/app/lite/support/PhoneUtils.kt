package com.dortazo.app.lite.support

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.crashlytics.android.Crashlytics
import com.google.firebase.iid.FirebaseInstanceId
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import com.dortazo.app.lite.R
import com.dortazo.app.lite.http.ApiClient
import com.dortazo.app.lite.http.ApiService
import com.dortazo.app.lite.http.StatusResponse
import java.io.IOException
import java.util.Locale

class PhoneUtils {

    companion object {

        private var phoneNumberUtil: PhoneNumberUtil? = null

        /**
         * Returns a [String] representing the Initials of
         * the String passed.
         */
        fun getInitials(name: String?): String
        {
            if (name == null || name.isEmpty()) {
                return ""
            }
            // dropLastWhile removes the empty tokens left by trailing spaces, so a name made only
            // of spaces yields an empty array and returns "" below.
            val tokens = name.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            if (tokens.isEmpty()) {
                return ""
            }
            var initials = ""

            // Tests the second token but takes the second initial from the last one, so "Anna
            // Maria Lopez" gives "AL" and "John Smith" gives "JS".
            if (tokens.size > 1 && tokens[0].isNotEmpty() && tokens[1].isNotEmpty()) {
                initials = tokens[0].substring(0, 1) + tokens[tokens.size - 1].substring(0, 1)
            } else if (tokens[0].isNotEmpty()) {
                initials = tokens[0].substring(0, 1)
            }

            return initials
        }

        /**
         * Reset the App Session
         */
        fun resetSession(context: Context)
        {
            val preferences = AppPreferences(context)
            preferences.token = null
            preferences.userCode = null
            preferences.userJson = null
            preferences.gcmToken = null
            preferences.gcmTokenSent = false
            preferences.gcmCurrentToken = null

            // Local preferences are cleared first, so the session is reset even if deleting the
            // instance ID fails. deleteInstanceId blocks on the network.
            try {
                FirebaseInstanceId.getInstance().deleteInstanceId()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        /**
         * Format the given name list to a readable string.
         * Return a [String] representing the name list concatenated in a readable format
         */
        fun formatNameList(context: Context, names: List<String>?, others: Int, bold: Boolean): String
        {
            var response = ""
            if (names != null && names.isNotEmpty()) {
                val size = names.size
                for (x in 0 until size) {
                    response += if (bold) "<b>" + names[x] + "</b>" else names[x]
                    // With names [A, B, C], others 0 gives "A, B and C", and others 3 gives "A, B,
                    // C and 3 others".
                    when {
                        x == names.size - 2 && others == 0 -> response += " " + context.getString(R.string.and) + " "
                        x < names.size - 1 -> response += ", "
                    }
                }
                if (others > 0) {
                    response += " " + context.getString(R.string.and) + " " + others + " " + context.getString(R.string.others)
                }
            }
            return response
        }

        /**
         * Retrieve the current App version
         */
        fun getAppVersionName(context: Context): String {
            try {
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                if (packageInfo != null) {
                    return packageInfo.versionName
                }
            } catch (e: Exception) {
                Crashlytics.logException(e)
                e.printStackTrace()
            }

            return ""
        }

        /**
         * Retrieve the current App version code.
         * Return An [Int] representing the current App version code or 0 if no code is found.
         */
        fun getAppVersionCode(context: Context): Int {
            // Stays 0 when the package cannot be found.
            var result = 0
            try {
                val pinfo = context.packageManager.getPackageInfo(context.packageName,
                    PackageManager.GET_META_DATA)
                result = pinfo.versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            return result
        }

        /**
         * Retrieve the instance of the Phone Utility.
         * Return a [PhoneNumberUtil] representing API to parse, format, and validate phone numbers.
         */
        fun getOrCreatePhoneNumberUtil(): PhoneNumberUtil
        {
            if (phoneNumberUtil == null) {
                phoneNumberUtil = PhoneNumberUtil.getInstance()
            }
            return phoneNumberUtil!!
        }

        /**
         * Normalize the given number based on the [SessionHelper] user settings (if such exists).
         * Return [Phonenumber.PhoneNumber] after the number is normalized or NULL if the parsing fails.
         */
        fun normalizeNumber(context: Context, number: String?): Phonenumber.PhoneNumber? {
            if (number != null && number.isNotEmpty()) {
                val prefix = "00"
                var sourceNumber: String = number
                // A leading "00" international prefix becomes "+", so "0044..." is parsed as
                // "+44...".
                if (sourceNumber.startsWith(prefix)) {
                    sourceNumber = "+" + sourceNumber.substring(prefix.length, sourceNumber.length)
                } else if (!sourceNumber.startsWith("+")) {
                    // Local numbers get the user's dial code once leading zeros are stripped, so
                    // dial code 44 with "07700900123" becomes "+447700900123". With no user, or a
                    // dial code of 0, the number keeps no "+".
                    SessionHelper.getUser(context)?.let { user ->
                        if (user.dialCode > 0) {
                            sourceNumber = String.format(
                                Locale.ENGLISH,
                                "+%d%s",
                                user.dialCode,
                                sourceNumber.replace("^0+".toRegex(), ""))
                        }
                    }
                }
                // The empty region means only numbers starting with "+" can parse. Any other
                // number throws NumberParseException and yields null.
                return parseNumber(sourceNumber, "")
            }
            return null
        }

        /**
         * Parse a given number to a PhoneNumber INSTANCE
         * Return [Phonenumber.PhoneNumber] after the number is normalized or NULL if the parsing fails.
         */
        fun parseNumber(number: String, region: String): Phonenumber.PhoneNumber?
        {
            var phoneNumber: Phonenumber.PhoneNumber? = null
            val phoneUtil = getOrCreatePhoneNumberUtil()
            try {
                phoneNumber = phoneUtil.parse(number, region)
            } catch (e: NumberParseException) {
                e.printStackTrace()
            }

            return phoneNumber
        }

        /**
         * Hide virtual Keyboard (if visible).
         */
        fun hideKeyboard(context: Context, view: View)
        {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
            imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }

        /**
         * Show virtual Keyboard (if not visible).
         */
        fun showKeyboard(context: Context, view: View)
        {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, 0)
        }

        /**
         * Decode a [Bitmap] file sampling to a certain width and height.
         * Return a [Bitmap] file sampled on the given width and height.
         */
        fun decodeSampledBitmap(context: Context, compressedImage: String, reqWidth: Int, reqHeight: Int): Bitmap?
        {
            var bmp: Bitmap? = null
            // First decode with inJustDecodeBounds=true to check dimensions
            val options = BitmapFactory.Options()
            // This pass returns no bitmap and only fills outWidth and outHeight. An unreadable
            // file leaves them non-positive, so the sample size stays 1 and the second decode
            // returns null.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(compressedImage, options)

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false
            try {
                bmp = BitmapFactory.decodeFile(compressedImage, options)
            } catch (error: OutOfMemoryError) {
                error.printStackTrace()
            }

            return bmp
        }

        /**
         * Retrieve a real file path after the given Uri Path.
         * Return a [String] representing the real file path of the selected resource.
         */
        fun getRealPathFromUri(context: Context, contentURI: Uri): String {
            val result: String
            val cursor = context.contentResolver.query(contentURI, null, null, null, null)
            // With no cursor, no row, no data column or no path in it, the Uri's own path is
            // returned as the file path.
            if (cursor == null) {
                result = contentURI.path
            } else {
                cursor.moveToFirst()
                val idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                result = (if (idx >= 0 && !cursor.isAfterLast) cursor.getString(idx) else null) ?: contentURI.path
                cursor.close()
            }
            return result
        }

        /**
         * Calculate the [Bitmap] file sample size based on required height and width.
         * Return An [Int] representing the bitmap size sample.
         */
        fun calculateInSampleSize(
            options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int
        ): Int {
            // Raw height and width of image
            val height = options.outHeight
            val width = options.outWidth
            var inSampleSize = 1

            if (height > reqHeight || width > reqWidth) {

                val halfHeight = height / 2
                val halfWidth = width / 2

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                    inSampleSize *= 2
                }
            }

            return inSampleSize
        }

        /**
         * Bind the given Firebase token to the current user through the API, unless it was already sent.
         * Return TRUE if the token is bound or FALSE if not.
         */
        @Throws(IOException::class)
        fun registerGcmToken(
            context: Context,
            preferences: AppPreferences,
            token: String
        ): Boolean {
            val accessToken = SessionHelper.getToken(context)

            // If has a user token -> Try posting bind tokens
            when {
                // A missing or blank access token returns false without any network call.
                accessToken == null || accessToken.isBlank() -> return false
                // A token already sent and equal to the stored one is treated as bound without
                // calling the API again.
                preferences.gcmTokenSent && preferences.gcmToken != null && preferences.gcmToken!! == token -> return true
                else -> {
                    val apiService = ApiClient(context).createService(ApiService::class.java, accessToken)

                    // Execute the call Sync
                    val callResponse = apiService.updateFirebaseToken(token).execute()
                    if (callResponse != null && callResponse.isSuccessful && callResponse.body() != null) {
                        val response = callResponse.body()
                        // True only when the body's status code equals
                        // StatusResponse.STATUS_CODE_OK, even if the HTTP call itself succeeded.
                        return response != null && response.statusCode == StatusResponse.STATUS_CODE_OK
                    }
                }
            }
            return false
        }

        /**
         * Copy text into the clipboard
         */
        fun copyToClipboard(context: Context, value: String)
        {
            // Before Honeycomb only the text-based clipboard exists, so the plain string is set
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("value", value)
                clipboard.primaryClip = clip
            } else {
                @Suppress("DEPRECATION")
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as android.text.ClipboardManager
                clipboard.text = value
            }
        }
    }
}
