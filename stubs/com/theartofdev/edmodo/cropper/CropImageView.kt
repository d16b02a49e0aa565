/* Stand-in for the Android Image Cropper library's view: only its guideline setting is used. */
package com.theartofdev.edmodo.cropper

class CropImageView {
    enum class Guidelines { OFF }
}
