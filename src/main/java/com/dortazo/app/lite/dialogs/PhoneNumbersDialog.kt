package com.dortazo.app.lite.dialogs

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.dortazo.app.lite.R
import com.dortazo.app.lite.adapters.PhoneNumberAdapter

/**
 * Lists the numbers to pick from. A tap reports actionId, the number and this dialog to the
 * listener, which dismisses it.
 */
class PhoneNumbersDialog(context: Context,
                         private val actionId: Int,
                         private val numbers: ArrayList<String>,
                         private val listener: PhoneNumberAdapter.OnPhoneNumberActionListener)
    : AppCompatDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.phone_numbers_title)
        setContentView(R.layout.dialog_phone_numbers)

        val recyclerView = findViewById<RecyclerView>(R.id.lvPhoneNumbers)!!
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = PhoneNumberAdapter(actionId, numbers, context, this, listener)
    }
}
