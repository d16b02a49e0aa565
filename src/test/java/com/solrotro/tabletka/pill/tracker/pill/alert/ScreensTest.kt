/*
 * Tests the colour or photo screen and the alert-sound screen, each started directly with the
 * extras the form would send. done presses Done, checks the result code and returns the result
 * intent. Photo flows answer the gallery, camera and crop requests through shadow receiveResult
 * calls. Sound flows rely on a media info provider so that ShadowMediaPlayer can prepare any
 * source, and they check both the result extras and the screen's own player state.
 */
package com.solrotro.tabletka.pill.tracker.pill.alert

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.media.RingtoneManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solrotro.tabletka.pill.tracker.pill.alert.activity.AddColorOrPhotoActivity
import com.solrotro.tabletka.pill.tracker.pill.alert.activity.AddPillActivity
import com.solrotro.tabletka.pill.tracker.pill.alert.activity.AlertSoundActivity
import com.solrotro.tabletka.pill.tracker.pill.alert.classes.Constant
import com.solrotro.tabletka.pill.tracker.pill.alert.utils.Utils
import com.theartofdev.edmodo.cropper.CropImageActivity
import de.hdodenhof.circleimageview.CircleImageView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * The crop result must keep these bytes unchanged, which the gallery test checks.
     */
    private val picture = byteArrayOf(1, 2, 3, 4, 5)

    @Before
    fun knowTheSounds() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
    }

    /**
     * Empty type and photo extras stand for a new medicine with nothing chosen yet.
     */
    private fun colorScreen(type: String = "", photo: String = "") = start(
        AddColorOrPhotoActivity::class.java,
        Intent(app(), AddColorOrPhotoActivity::class.java).putExtra("MedicineColorPhotoType", type).putExtra("MedicineColorPhoto", photo)
    )

    /**
     * Clicking Done sets the result; the asserted code differs per screen, 2222 for colour and
     * photo and 4444 for sound.
     */
    private fun done(screen: Activity, resultCode: Int): Intent {
        screen.findViewById<View>(R.id.tvDone).performClick()
        assertEquals(resultCode, shadowOf(screen).resultCode)
        return shadowOf(screen).resultIntent
    }

    @Test
    fun colourRowsReturnTheirTypeAndTheFormShowsTheColour() {
        val form = start(AddPillActivity::class.java, Intent(app(), AddPillActivity::class.java).putExtra("IsAddUpdate", "1"))
        form.findViewById<View>(R.id.civColorPhoto).performClick()
        val (request, screen) = startNext(form, AddColorOrPhotoActivity::class.java)
        // idle() lets the adapter rebind, so the clicked row's indicator is visible when checked.
        screen.findViewById<RecyclerView>(R.id.rvColor).row(2).performClick()
        idle()
        assertEquals(View.VISIBLE, screen.findViewById<RecyclerView>(R.id.rvColor).row(2).findViewById<View>(R.id.ivIndicator).visibility)
        val result = done(screen, 2222)
        // Colour row 2 returns type "3" with value "2", and the form then paints colorArray[2] as
        // its circle background.
        assertEquals("3", result.getStringExtra("TYPE"))
        assertEquals("2", result.getStringExtra("COLOR_OR_PHOTO"))
        returnResult(form, request, screen)
        val shown = (form.findViewById<CircleImageView>(R.id.civColorPhoto).background as GradientDrawable).color!!.defaultColor
        assertEquals(form.resources.getIntArray(R.array.colorArray)[2], shown)

        // Opened with type "3" and value "2", row 2 starts marked; clicking row 0 changes the
        // returned type to "2".
        val none = colorScreen("3", "2")
        val rows = none.findViewById<RecyclerView>(R.id.rvColor)
        assertEquals(View.VISIBLE, rows.row(2).findViewById<View>(R.id.ivIndicator).visibility)
        rows.row(0).performClick()
        assertEquals("2", done(none, 2222).getStringExtra("TYPE"))

        // The photo sheet closed without a choice keeps the colour.
        val kept = colorScreen("3", "4")
        kept.findViewById<View>(R.id.rltTakePhoto).performClick()
        ShadowDialog.getLatestDialog().dismiss()
        // A holder that showed the None row takes a colour when the list reuses it.
        val reused = kept.findViewById<RecyclerView>(R.id.rvColor).rebind(0, 3).findViewById<View>(R.id.ivColor).background
        assertEquals(kept.resources.getIntArray(R.array.colorArray)[3], (reused as GradientDrawable).color!!.defaultColor)
        val choice = done(kept, 2222)
        assertEquals(listOf("3", "4"), listOf(choice.getStringExtra("TYPE"), choice.getStringExtra("COLOR_OR_PHOTO")))
    }

    /** Finishes the crop screen that [screen] opened and hands its result back. */
    private fun crop(screen: Activity) {
        // Under Robolectric the crop screen's result is used as it stands, without cropping any
        // pixels.
        val (request, crop) = startNext(screen, CropImageActivity::class.java)
        returnResult(screen, request, crop)
    }

    @Test
    fun galleryPictureIsCroppedAndReturnedAsAPhoto() {
        // With the media permission already granted, choosing Gallery starts the picker at once
        // with request code 1111.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val screen = colorScreen()
        screen.findViewById<View>(R.id.rltTakePhoto).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.llGallery).performClick()
        val chooser = shadowOf(screen).nextStartedActivityForResult
        assertEquals(1111, chooser.requestCode)
        val file = File(app().cacheDir, "gallery.png").apply { writeBytes(picture) }
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        crop(screen)

        val result = done(screen, 2222)
        assertEquals("1", result.getStringExtra("TYPE"))
        // The result is a different file holding the same bytes, so the photo is copied and the
        // source file is not kept.
        val cropped = File(result.getStringExtra("COLOR_OR_PHOTO")!!)
        assertTrue(cropped.path != file.path)
        assertArrayEquals(picture, cropped.readBytes())
    }

    @Test
    fun cameraPhotoIsTakenIntoTheAppsFileThenCropped() {
        val screen = colorScreen()
        screen.findViewById<View>(R.id.rltTakePhoto).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.llCamera).performClick()
        // Without the camera permission, the first Camera click only asks for it.
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).lastRequestedPermission.requestedPermissions[0])

        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.llCamera).performClick()
        val capture = shadowOf(screen).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // The capture intent names an output uri; the test writes the picture there, as a camera
        // app would.
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        app().contentResolver.openOutputStream(output)!!.use { it.write(picture) }
        // The camera returns no data intent, because the picture is already in the output file.
        shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, null)
        crop(screen)

        val result = done(screen, 2222)
        assertEquals("1", result.getStringExtra("TYPE"))
        assertTrue(File(result.getStringExtra("COLOR_OR_PHOTO")!!).exists())
    }

    /**
     * The default sound name is the type a new medicine sends.
     */
    private fun soundScreen(type: String = app().getString(R.string.str_default)) = start(
        AlertSoundActivity::class.java,
        Intent(app(), AlertSoundActivity::class.java).putExtra("MedicineSoundType", type)
    )

    @Test
    fun listSoundIsMarkedPreviewedAndReturned() {
        val screen = soundScreen()
        val rows = screen.findViewById<RecyclerView>(R.id.rvAlertSound)
        // The row matching the passed type starts marked; clicking row 1 moves the mark and starts
        // a looping preview.
        assertEquals(View.VISIBLE, rows.row(0).findViewById<View>(R.id.ivIndicator).visibility)
        rows.row(1).performClick()
        idle()
        assertEquals(View.VISIBLE, rows.row(1).findViewById<View>(R.id.ivIndicator).visibility)
        assertEquals(View.GONE, rows.row(0).findViewById<View>(R.id.ivIndicator).visibility)
        assertTrue(screen.mediaPlayer!!.isPlaying && screen.mediaPlayer!!.isLooping)

        val result = done(screen, 4444)
        // A list sound returns its name with ISFROMDEVICE false, and pressing Done stops the
        // preview.
        assertEquals("Bell", result.getStringExtra(Constant.ALERTSOUND))
        assertFalse(result.getBooleanExtra(Constant.ISFROMDEVICE, true))
        assertFalse(screen.mediaPlayer!!.isPlaying)

        // A type that names no sound leaves the first one chosen.
        assertEquals(screen.getString(R.string.str_default), done(soundScreen("Gone"), 4444).getStringExtra(Constant.ALERTSOUND))

        // A preview still playing ends with the screen, as when the phone is turned.
        val turned = soundScreen()
        turned.findViewById<RecyclerView>(R.id.rvAlertSound).row(1).performClick()
        val preview = turned.mediaPlayer!!
        // Recreating the activity must release the playing preview, leaving its player in the END
        // state.
        turned.recreate()
        idle()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).state)
    }

    @Test
    fun deviceRingtoneIsPickedPlayedRememberedAndReturned() {
        val screen = soundScreen()
        screen.findViewById<View>(R.id.rltInternalStorage).performClick()
        val picker = shadowOf(screen).nextStartedActivityForResult
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.action)
        // The device option opens the system ringtone picker with request code 5.
        assertEquals(5, picker.requestCode)
        val tone = Uri.parse("content://media/internal/audio/media/7")
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone))
        idle()
        val name = screen.findViewById<TextView>(R.id.tvRingtoneUri).text.toString()
        // After a pick, the label shows the ringtone's name instead of the choose prompt.
        assertTrue(name != screen.getString(R.string.choose_from_device))
        screen.findViewById<View>(R.id.imgSound).performClick()
        // imgSound toggles playback of the picked tone, and isPlay follows each press.
        assertTrue(screen.isPlay)
        screen.findViewById<View>(R.id.imgSound).performClick()
        assertFalse(screen.isPlay)

        val result = done(screen, 4444)
        assertEquals(name, result.getStringExtra(Constant.ALERTSOUND))
        assertTrue(result.getBooleanExtra(Constant.ISFROMDEVICE, false))
        assertEquals(tone.toString(), result.getStringExtra(Constant.RINGTONEURI))
        // The picked uri is also saved under CHOOSE_SOUND_URI, which is why a new screen returns
        // it again.
        assertEquals(tone.toString(), Utils.getPref(app(), Constant.CHOOSE_SOUND_URI, ""))

        // Reopened, the remembered ringtone is returned again as it is.
        assertEquals(tone.toString(), done(soundScreen(), 4444).getStringExtra(Constant.RINGTONEURI))

        // Once the device can no longer open it, play does nothing.
        ShadowMediaPlayer.setMediaInfoProvider { null }
        val gone = soundScreen()
        gone.findViewById<View>(R.id.imgSound).performClick()
        assertFalse(gone.isPlay)
    }

    @Test
    fun backCancelsTheSoundChoice() {
        val screen = soundScreen()
        // Back finishes the screen with RESULT_CANCELED and no sound choice.
        screen.onBackPressed()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
        assertTrue(screen.isFinishing)
    }
}
