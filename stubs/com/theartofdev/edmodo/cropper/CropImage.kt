/*
 * Stand-in for the Android Image Cropper library, which no registry here serves. There is no crop
 * window to drag here, so CropImageActivity crops the whole picture: it copies it to a new file in
 * the cache and returns that file's uri.
 */
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Intent
import android.net.Uri

object CropImage {
    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203
    const val CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204
    internal const val EXTRA_ERROR = "CROP_IMAGE_EXTRA_ERROR"

    fun activity(uri: Uri): ActivityBuilder = ActivityBuilder(uri)

    fun getActivityResult(data: Intent?): ActivityResult = ActivityResult(data)

    class ActivityBuilder(private val uri: Uri) {
        fun setGuidelines(guidelines: CropImageView.Guidelines): ActivityBuilder = this

        fun setAllowRotation(allowRotation: Boolean): ActivityBuilder = this

        fun setFixAspectRatio(fixAspectRatio: Boolean): ActivityBuilder = this

        fun start(activity: Activity) {
            val intent = Intent(activity, CropImageActivity::class.java).setData(uri)
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        }
    }

    /** uri is read after RESULT_OK, error after CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE. */
    class ActivityResult(private val data: Intent?) {
        val uri: Uri get() = data!!.data!!
        val error: Exception get() = data!!.getSerializableExtra(EXTRA_ERROR) as Exception
    }
}
