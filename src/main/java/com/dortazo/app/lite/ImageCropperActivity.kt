package com.dortazo.app.lite

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import java.io.File
import java.io.FileOutputStream

/**
 * Turns the image at "selectedImagePath" into a square profile photo. Rotate turns it by 90
 * degrees; save cuts the centred square, writes it as JPEG to the cache dir and returns that path
 * in "selectedCropImagePath".
 */
class ImageCropperActivity : AppCompatActivity(), View.OnClickListener {

    companion object {
        const val resultOk = Activity.RESULT_OK
    }

    /**
     * The image as it now stands, rotations included. Null when the file could not be decoded.
     */
    private var bitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_cropper)

        val imagePath = intent.getStringExtra("selectedImagePath")
        bitmap = if (imagePath != null) BitmapFactory.decodeFile(imagePath) else null
        findViewById<ImageView>(R.id.cropImageView).setImageBitmap(bitmap)

        findViewById<Button>(R.id.btnRotate).setOnClickListener(this)
        findViewById<Button>(R.id.btnSave).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btnRotate -> rotate()
            R.id.btnSave -> save()
        }
    }

    fun rotate() {
        val source = bitmap ?: return
        val matrix = Matrix()
        matrix.postRotate(90f)
        bitmap = Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
        findViewById<ImageView>(R.id.cropImageView).setImageBitmap(bitmap)
    }

    /**
     * Without an image there is nothing to save, and the caller gets RESULT_CANCELED.
     */
    fun save() {
        val source = bitmap
        if (source == null) {
            finish()
            return
        }

        // The largest square that fits, cut from the middle of the longer side.
        val size = Math.min(source.width, source.height)
        val square = Bitmap.createBitmap(source, (source.width - size) / 2, (source.height - size) / 2, size, size)

        val file = File(cacheDir, "crop_" + System.currentTimeMillis() + ".jpg")
        FileOutputStream(file).use {
            square.compress(Bitmap.CompressFormat.JPEG, 90, it)
        }

        val data = Intent()
        data.putExtra("selectedCropImagePath", file.absolutePath)
        setResult(resultOk, data)
        finish()
    }
}
