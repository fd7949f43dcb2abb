package com.dortazo.app.lite.countries

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.crashlytics.android.Crashlytics
import com.dortazo.app.lite.R

/**
 * Offers the full version for what the lite app leaves out. The download button opens the store
 * page of the full app, whose package is this one without ".lite".
 */
class FullVersionFragment : Fragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_full_version, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.btnDownload).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        val fullPackage = context!!.packageName.removeSuffix(".lite")
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$fullPackage"))
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // No store app on the device.
            Crashlytics.logException(e)
        }
    }
}
