/*
 * Keeps the app's session, push-token, default-country, block-list, contact-sync and first-run
 * values in one private SharedPreferences file, each exposed as a typed property or setter.
 * Getters read straight from the preferences with a default, which is null for strings. Each
 * setter puts one key and commits at once, so the write is finished on the calling thread before
 * the setter returns.
 */
package com.dortazo.app.lite.support

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.dortazo.app.lite.contacts.Country
import com.dortazo.app.lite.http.models.BlockedUser

class AppPreferences(private val context: Context)
{

    private val prefsName = "com.dortazo.preferences";

    private val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    /**
     * One editor is made per instance and reused by every setter, and each setter commits right
     * after its single put.
     */
    private val editor = prefs.edit();

    var token: String?
        get() = prefs.getString("token", null)
        set(value) {
            editor.putString("token", value);editor.commit();
        }

    var userCode: String?
        get() = prefs.getString("user_code", null)
        set(value) {
            editor.putString("user_code", value);editor.commit();
        }

    var userJson: String?
        get() = prefs.getString("user_json", null)
        set(value) {
            editor.putString("user_json", value);editor.commit();
        }

    fun setLastClipboardString(value: String?)
    {
        editor.putString("last_clipboard_string", value);editor.commit();
    }

    var gcmCurrentToken: String?
        get() = prefs.getString("gcm_current_token", null)
        set(value) {
            editor.putString("gcm_current_token", value);editor.commit();
        }

    var gcmToken: String?
        get() = prefs.getString("gcm_token", null)
        set(value) {
            editor.putString("gcm_token", value);editor.commit();
        }

    var gcmTokenSent: Boolean
        get() = prefs.getBoolean("gcm_token_sent", false)
        set(value) {
            editor.putBoolean("gcm_token_sent", value);editor.commit();
        }

    // Stored as "<dialCode>,<countryCode>"
    var defaultCountryCode: Country
        get()
        {
            val countryCode = prefs.getString("default_country_code", null);
            return if (countryCode != null)
            {
                // Example: "44,GB" splits into "44" and "GB" and becomes Country(44, "GB"). A
                // stored value with no comma, or with a non-numeric first part, throws instead of
                // falling back to the default.
                val split = countryCode.split(",");
                Country(split[0].toInt(), split[1]);
            }
            else
            {
                // When nothing is stored, dial code 1 with "US" is returned, but nothing is
                // written back.
                Country(1, "US");
            }

        }
        set(value) {
            editor.putString("default_country_code", "" + value.dialCode + "," + value.countryCode);editor.commit();
        }

    fun setBlockList(value: Array<BlockedUser>?)
    {
        // The array is stored as Gson JSON. Null puts a null string, which SharedPreferences
        // treats as removing the key.
        editor.putString("block_list", if (value != null) Gson().toJson(value) else null);editor.commit();
    }

    var firstTime: Boolean
        get() = prefs.getBoolean("first_time", true)
        set(value) {
            editor.putBoolean("first_time", value);editor.commit();
        }

    fun setServerSyncedFlag(value: Boolean) { editor.putBoolean("is_server_synced_contacts", value);editor.commit(); }

    var serverSyncedContacts: String?
        get() = prefs.getString("server_synced_contacts", null)
        set(value) {
            editor.putString("server_synced_contacts", value);editor.commit();
        }

    var serverUnsyncedContacts: String?
        get() = prefs.getString("server_unsynced_contacts", null)
        set(value) {
            editor.putString("server_unsynced_contacts", value);editor.commit();
        }

}
