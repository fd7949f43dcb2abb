package com.dortazo.app.lite.countries

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.dortazo.app.lite.R

/**
 * Shown when the server answers that the search limit is reached. The verify button opens the
 * number verification on top of it.
 */
class LimitReachedFragment : Fragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_limit_reached, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.btnVerify).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        fragmentManager!!.beginTransaction()
                .add(R.id.main_content, VerifyFragment())
                .addToBackStack(null)
                .commit()
    }
}
