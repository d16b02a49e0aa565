/*
 * Takes a photo with the system camera into a file in the app's own storage, then shrinks, rotates
 * and recompresses that file in place once it comes back. Builder holds the settings, and build
 * binds them to an activity. takePicture creates the folder, hands the camera a content uri with
 * write permission, and records itself and its request code in the companion. The caller's result
 * handling then calls getFilePath, which works on the camera recorded last, so only one capture at
 * a time is tracked.
 */
package com.solrotro.tabletka.pill.tracker.pill.alert.classes

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream

/**
 * Takes a photo with the system camera into a file of the app's own storage, shared with the
 * camera app through the FileProvider "<package>.provider".
 */
class Camera private constructor(private val activity: Activity, private val builder: Builder) {
    /**
     * For example, directory "pills", name "p1" and format "jpeg" give filesDir/pills/p1.jpeg.
     */
    private val file = File(File(activity.filesDir, builder.directory), builder.name + "." + builder.imageFormat)

    fun takePicture() {
        // The camera app writes into this file, so its folder must exist first.
        file.parentFile!!.mkdirs()
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".provider", file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        REQUEST_TAKE_PHOTO = builder.requestCode
        lastCamera = this
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO)
    }

    /** Scales the photo to the image height, turns it upright if asked, and compresses it. */
    private fun processPhoto() {
        // The orientation is read before the file is overwritten, because the recompressed image
        // carries no EXIF data.
        val orientation = ExifInterface(file.path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        // A file that can't be decoded is left as it is.
        var bitmap = BitmapFactory.decodeFile(file.path) ?: return
        if (bitmap.height > builder.imageHeight) {
            // The width keeps the aspect ratio: 3000 × 4000 with height 1000 becomes 750 × 1000,
            // and the default of Int.MAX_VALUE never scales.
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.width * builder.imageHeight / bitmap.height, builder.imageHeight, true)
        }
        val degrees = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> 0f
        }
        if (builder.resetToCorrectOrientation && degrees != 0f) {
            val matrix = Matrix()
            matrix.postRotate(degrees)
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }
        // Any format other than "png" is written as JPEG; PNG ignores the compression quality.
        val format = if (builder.imageFormat == "png") Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        FileOutputStream(file).use { bitmap.compress(format, builder.compression, it) }
    }

    companion object {
        /** The request code of the last picture taken, as given to setTakePhotoRequestCode. */
        var REQUEST_TAKE_PHOTO = 1
        private var lastCamera: Camera? = null

        /** The last photo's path, once the camera has returned it. */
        fun getFilePath(): String {
            // If no picture has been taken yet, the path is empty.
            val camera = lastCamera ?: return ""
            if (camera.file.exists()) {
                camera.processPhoto()
            }
            return camera.file.path
        }
    }

    /**
     * Defaults: no rotation, request code 1, the filesDir root, an empty name, JPEG at quality
     * 100, and no height limit.
     */
    class Builder {
        internal var resetToCorrectOrientation = false
        internal var requestCode = 1
        internal var directory = ""
        internal var name = ""
        internal var imageFormat = "jpeg"
        internal var compression = 100
        internal var imageHeight = Int.MAX_VALUE

        fun resetToCorrectOrientation(reset: Boolean) = apply { resetToCorrectOrientation = reset }

        fun setTakePhotoRequestCode(requestCode: Int) = apply { this.requestCode = requestCode }

        fun setDirectory(directory: String) = apply { this.directory = directory }

        fun setName(name: String) = apply { this.name = name }

        fun setImageFormat(imageFormat: String) = apply { this.imageFormat = imageFormat }

        fun setCompression(compression: Int) = apply { this.compression = compression }

        fun setImageHeight(imageHeight: Int) = apply { this.imageHeight = imageHeight }

        fun build(activity: Activity) = Camera(activity, this)
    }
}
