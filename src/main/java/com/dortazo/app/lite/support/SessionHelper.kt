/*
 * Gives static access to the stored session, making a new AppPreferences for each call. getUser
 * parses the stored JSON with Gson and treats null or empty text as no user. isLoggedIn is true
 * only when that parse yields a User.
 */
package com.dortazo.app.lite.support

import android.content.Context
import com.google.gson.Gson
import com.dortazo.app.lite.http.models.User

class SessionHelper {
    companion object {

        fun getToken(context: Context): String?
        {
            return AppPreferences(context).token;
        }

        fun getUser(context: Context): User?
        {
            val json = AppPreferences(context).userJson;
            return if (json != null && json != "") Gson().fromJson(json, User::class.java) else null;
        }

        fun getUserCode(context: Context): String?
        {
            val json = AppPreferences(context).userCode;
            return json;
        }

        fun isLoggedIn(context: Context): Boolean
        {
            getUserCode(context);
            return getUser(context) != null;
        }

        private val keyMaterial1 = "PLACEHOLDER_KEY_PART_1";
        private val keyMaterial2 = "PLACEHOLDER_KEY_PART_2";
    }
}
