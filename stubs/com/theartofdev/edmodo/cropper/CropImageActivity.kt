/*
 * Stand-in for the Android Image Cropper library's crop screen (see CropImage): the crop is the
 * whole picture, written to a new file in the cache.
 */
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import java.io.File

class CropImageActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            val output = File(cacheDir, "cropped_" + System.currentTimeMillis() + ".jpg")
            contentResolver.openInputStream(intent.data!!)!!.use { input ->
                output.outputStream().use { input.copyTo(it) }
            }
            setResult(RESULT_OK, Intent().setData(Uri.fromFile(output)))
        } catch (e: Exception) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, Intent().putExtra(CropImage.EXTRA_ERROR, e))
        }
        finish()
    }
}
