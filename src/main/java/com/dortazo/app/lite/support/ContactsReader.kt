/*
 * Reads the contacts provider's Data table and folds its rows into one PhoneBookContact per
 * contact id; each row carries one name, phone, email or photo item. The result map keeps contacts
 * in the order of their first row, so the caller's sortOrder sets the map's order. Phone numbers
 * are de-duplicated by exact text and then by libphonenumber matching, and emails by exact text. A
 * null cursor yields null, and a query with no rows yields an empty map.
 */
package com.dortazo.app.lite.support

import android.content.Context
import android.provider.ContactsContract.CommonDataKinds
import android.provider.ContactsContract.Contacts
import android.provider.ContactsContract.Data
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.dortazo.app.lite.contacts.PhoneBookContact
import com.dortazo.app.lite.contacts.PhoneNumber

object ContactsReader {
    fun queryContacts(
            context: Context,
            selection: String,
            selectionArgs: Array<String>?,
            sortOrder: String?): LinkedHashMap<Long, PhoneBookContact>?
    {
        val contacts = LinkedHashMap<Long, PhoneBookContact>();

        var cursor = context.contentResolver.query(
                Data.CONTENT_URI,
                arrayOf(
                        Data._ID,
                        Data.CONTACT_ID,
                        Data.MIMETYPE,
                        Data.DATA1,
                        Data.DATA2,
                        Data.DATA3,
                        Data.DATA4,
                        Data.DATA5,
                        Data.DATA6,
                        Data.DATA7,
                        Data.DATA8,
                        Data.DATA9,
                        Data.DATA10,
                        Data.DATA11,
                        Data.DATA12,
                        Data.DATA13,
                        Data.DATA14,
                        Data.DATA15,
                        Data.PHOTO_URI,
                        Contacts.STARRED)
                ,
                selection,
                selectionArgs,
                sortOrder);

        if (cursor != null)
        {
            val phoneUtil = PhoneUtils.getOrCreatePhoneNumberUtil();
            var contact: PhoneBookContact?;

            while (cursor.moveToNext())
            {
                val contactId = cursor.getLong(cursor.getColumnIndex(Data.CONTACT_ID));
                val mimeType = cursor.getString(cursor.getColumnIndex(Data.MIMETYPE));
                val data1 = cursor.getString(cursor.getColumnIndex(Data.DATA1));

                val isFavorite = cursor.getInt(cursor.getColumnIndex(Contacts.STARRED)) == 1;

                // A contact is created on the first row seen for its id, whatever that row's MIME
                // type. So a contact whose rows are all of unhandled kinds is still returned, with
                // no name or numbers.
                contact = if (contacts.containsKey(contactId)) contacts[contactId] else  { val c = PhoneBookContact(); c.id = contactId; c.contactId = contactId; contacts[contactId] = c; c; };
                // The favorite flag is only ever set, never reset, so later rows cannot clear it.
                if (isFavorite) contact!!.isFavorite = true;

                if (mimeType == CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                {
                    contact!!.name = data1;
                }
                else if (mimeType == CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                {
                    if (contact!!.numbers == null) contact!!.numbers = ArrayList();

                    var hasEq = false;

                    // First pass: each stored number's toString() is compared with the raw DATA1
                    // text.
                    for (phoneNumber in contact!!.numbers!!)
                        if (phoneNumber.toString() == data1) {
                            hasEq = true; break;
                        }

                    if (!hasEq)
                    {
                        // The first number of a contact is added directly; the fuzzy check runs
                        // only when numbers already exist.
                        if (contact!!.numbers!!.size > 0)
                        {
                            // Skip numbers that are the same as an existing one in another format
                            var hasFuzzySame = false;
                            for (phoneNumber in contact!!.numbers!!)
                            {
                                val match = phoneUtil.isNumberMatch(phoneNumber.number, data1);

                                // Example: a stored "+1 650-253-0000" and a new "(650) 253-0000"
                                // share the national number, and one of them lacks a country code.
                                // That gives NSN_MATCH, so the new one is skipped. SHORT_NSN_MATCH
                                // still lets it be added.
                                if (match === PhoneNumberUtil.MatchType.EXACT_MATCH || match === PhoneNumberUtil.MatchType.NSN_MATCH) {
                                    hasFuzzySame = true; break;
                                }
                            }

                            if (!hasFuzzySame)
                            {
                                // Each added number takes the starred flag read from this row.
                                contact!!.numbers!!.add(PhoneNumber(data1, isFavorite));
                            }
                        } else contact!!.numbers!!.add(PhoneNumber(data1, isFavorite));
                    }

                }
                else if (mimeType == CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                {
                    if (contact!!.emails == null) contact!!.emails = ArrayList();

                    // Only identical text counts as a duplicate, so addresses that differ only in
                    // case are both kept.
                    if (!contact!!.emails!!.contains(data1))
                    {
                        contact!!.emails!!.add(data1);
                    }
                }
                else if (mimeType == CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                {
                    // An empty or missing PHOTO_URI becomes null.
                    contact!!.photoUri = cursor.getString(cursor.getColumnIndex(Data.PHOTO_URI)).run {
                        if (isNullOrEmpty()) null else this
                    }
                }
            }

            cursor.close();
        }
        else
        {
            return null;
        }

        return contacts;
    }

}
