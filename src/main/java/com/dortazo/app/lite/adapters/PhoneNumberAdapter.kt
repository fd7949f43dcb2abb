/*
 * Lists phone numbers shown inside a dialog. On a tap, it tells OnPhoneNumberActionListener which
 * number was picked, together with the actionId the adapter was built with and the dialog itself.
 * The adapter passes actionId, dialog and listener into every holder it creates, and
 * onBindViewHolder stores each number as the row tag for onClick to read back.
 */
package com.dortazo.app.lite.adapters

import android.content.Context
import android.content.DialogInterface
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dortazo.app.lite.R

class PhoneNumberAdapter(private var actionId: Int,
                         private var phoneNumbers: ArrayList<String>,
                         private val context: Context,
                         private val dialog: DialogInterface,
                         private val listener: OnPhoneNumberActionListener)
    : RecyclerView.Adapter<PhoneNumberAdapter.PhoneNumberViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhoneNumberViewHolder {
        val view : View = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.phone_number_list_item, parent, false)
        // Every holder gets the same actionId and dialog, so one adapter reports one kind of
        // action, and the listener gets the dialog it can close.
        return PhoneNumberViewHolder(actionId, view, dialog, listener)
    }

    override fun onBindViewHolder(holder: PhoneNumberViewHolder, position: Int) {

        val phoneNumber = this.phoneNumbers[position]

        holder.phoneNumberText.text = phoneNumber
        // onClick reports this tag, not the adapter position, so the tag is reset on every bind as
        // rows are recycled.
        holder.itemView.tag = phoneNumber
    }

    override fun getItemCount(): Int {
        return this.phoneNumbers.size
    }

    class PhoneNumberViewHolder(private val actionId: Int,
                                itemView: View,
                                private val dialog: DialogInterface,
                                private val listener: OnPhoneNumberActionListener?)
            : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        init {
            itemView.setOnClickListener(this)
        }

        val phoneNumberText: TextView = itemView.findViewById(R.id.txtPhoneNumber)

        override fun onClick(view: View?) {
            if (view != null && listener != null) {
                // The cast relies on onBindViewHolder having tagged the row with a String.
                val phoneNumber : String = view.tag as String
                listener.onPhoneNumberAction(actionId, phoneNumber, dialog)
            }
        }
    }

    interface OnPhoneNumberActionListener {

        fun onPhoneNumberAction(actionId: Int, phoneNumber: String, dialog: DialogInterface) : Unit
    }
}
