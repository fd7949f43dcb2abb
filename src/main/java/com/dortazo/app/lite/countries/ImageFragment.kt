package com.dortazo.app.lite.countries

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.dortazo.app.lite.R
import com.dortazo.app.lite.support.ImageLoader

/**
 * Shows one photo over the whole screen.
 */
class ImageFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val imageUrl = arguments?.getString("imageUrl")
        ImageLoader.with(this).load(imageUrl).into(view.findViewById<ImageView>(R.id.ImageView_image))
    }

    // newInstance stores the URL under "imageUrl", the key onViewCreated reads back.
    companion object {
        fun newInstance(imageUrl: String): Fragment {
            val fragment = ImageFragment()

            val args = Bundle()
            args.putString("imageUrl", imageUrl)
            fragment.arguments = args

            return fragment
        }
    }
}
