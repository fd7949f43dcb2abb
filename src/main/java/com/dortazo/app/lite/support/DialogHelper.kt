/*
 * Builds and shows AlertDialogs for an Activity: a cancelable confirm dialog with two buttons, and
 * a notice with one OK button.
 */
package com.dortazo.app.lite.support

import android.app.Activity
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import com.dortazo.app.lite.R

object DialogHelper
{
    fun showConfirmDialog( activity: Activity, title: String, msg: String,  confirmButtonText: String, cancelButtonText: String, yesListener: DialogInterface.OnClickListener, noListener: DialogInterface.OnClickListener)
    {
        val builder = AlertDialog.Builder(activity)

        builder.setCancelable(true)
        builder.setMessage(msg)
                .setTitle(title)
                .setPositiveButton(confirmButtonText, yesListener)
                .setNegativeButton(cancelButtonText, noListener)

        builder.create().show()
    }

    fun showDialog(activity: Activity, title: String, msg: String, listener: DialogInterface.OnClickListener? = null)
    {
        val builder = AlertDialog.Builder(activity)

        // The notice is not cancelable, so the OK button is the only way out. A null listener
        // still lets that button dismiss the dialog.
        builder.setMessage(msg)
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.ok), listener);

        val dialog: android.support.v7.app.AlertDialog = builder.create();

        // The notice is built either way but shown only while the Activity is not finishing, since
        // there is no window left to attach it to.
        if (!activity.isFinishing) {
            dialog.show();
        }
    }
}
