/*
 * Gathers the app's string keys, date and time patterns and request codes in one companion object,
 * alongside mutable process-wide state: two boolean flags, a nullable ringtone and one media
 * player that any code using Constant reads and changes.
 */
package com.solrotro.tabletka.pill.tracker.pill.alert.classes

import android.media.MediaPlayer
import android.media.Ringtone

class Constant {

    companion object {

        const val CHANGE_LANGUAGE_TYPE = "change_language_type"

        //Medicine
        const val ARRAY_OF_MEDICINE = "ArrayOfMedicine"
        const val MEDICINE_ID = "MedicineId"
        const val MEDICINE_NAME = "MedicineName"
        const val MEDICINE_DOSAGE = "MedicineDosage"
        const val MEDICINE_COLOR_PHOTO_TYPE = "MedicineColorPhotoType"
        const val MEDICINE_COLOR_PHOTO = "MedicineColorPhoto"
        const val MEDICINE_SOUND_TYPE = "MedicineSoundType"

        const val SELECT_FROM_APP = "select_from_app"

        const val MEDICINE_SOUND_URI = "MedicineSoundUri"
        const val MEDICINE_SOUND_NAME = "MedicineSoundName"

        const val IS_ADD_UPDATE = "IsAddUpdate"
        /**
         * A mutable global flag, unlike the const keys: it keeps its value across screens until
         * something resets it.
         */
        var IS_UPDATE = false

        const val IS_ACTIVE = "isActive"
        var IS_INSERT = false

        val RINGTONEURI = "ringtoneUri"
        val ALERTSOUND = "AlertSound"

        val ISFROMDEVICE = "isFromDevice"

        val CHOOSE_SOUND_NAME = "choose_sound_name"
        val CHOOSE_SOUND_URI = "choose_sound_uri"

        var ringtone: Ringtone? = null

        val CapDateFormat = "dd MM, yyyy"
        /**
         * Lowercase hh is the 12-hour clock, so 14:05 formats as 02:05; HH below gives 14:05.
         */
        val CapTimeShortFormat = "hh:mm"

        val CapTimeFullFormat = "HH:mm"
        val CapDateFormatDigitOnly = "dd-MM-yyyy"


        const val REQUEST_CODE_SELECT_FROM_GALLERY = 1111
        const val REQUEST_CODE_PHOTO_OR_COLOR = 2222
        const val REQUEST_CODE_DOSAGE = 3333
        const val REQUEST_CODE_ALERT_SOUND = 4444


        /**
         * Created once when the companion first loads, so all code shares this one player.
         */
        var mediaPlayer: MediaPlayer = MediaPlayer()
    }
}
