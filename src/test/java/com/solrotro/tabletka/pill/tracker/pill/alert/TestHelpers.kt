/*
 * Shared test helpers for the Robolectric tests. They start activities, run main-looper work, read
 * dialogs and RecyclerView rows, wait for Glide images, format dates and times, and insert rows
 * straight into DataBaseHelper. startNext and returnResult stand in for the framework's
 * activity-result round trip: the first starts the child a screen requested, and the second hands
 * the child's result code and intent back to the parent.
 */
package com.solrotro.tabletka.pill.tracker.pill.alert

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.solrotro.tabletka.pill.tracker.pill.alert.databases.DataBaseHelper
import com.solrotro.tabletka.pill.tracker.pill.alert.model.ModelMedicine
import com.solrotro.tabletka.pill.tracker.pill.alert.model.ModelNotification
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

fun app() = RuntimeEnvironment.getApplication()

/**
 * Runs all tasks queued on the paused main looper, so posted UI work and broadcasts take effect
 * before a check.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T {
    // setup() runs create, start, resume and makes the window visible; idle() then runs anything
    // those steps posted.
    val activity = Robolectric.buildActivity(cls, intent).setup().get()
    idle()
    return activity
}

/** Starts the activity that [from] asked for last, checking that it is [cls]. */
fun <T : Activity> startNext(from: Activity, cls: Class<T>): Pair<Intent, T> {
    // nextStartedActivity removes that intent from the shadow's queue, so each started intent is
    // consumed only once.
    val intent = shadowOf(from).nextStartedActivity
    // The check fails with the component actually started, rather than a confusing cast error
    // later.
    require(intent.component!!.className == cls.name) { "started " + intent.component }
    return intent to start(cls, intent)
}

/** Hands a finished child's result back to the activity that started it for result. */
fun returnResult(parent: Activity, request: Intent, child: Activity) {
    shadowOf(parent).receiveResult(request, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    idle()
}

/**
 * The cast fails for framework dialogs; it fits only screens that show androidx AlertDialogs.
 */
fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

fun dialogMessage() = latestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

fun clickDialog(which: Int = DialogInterface.BUTTON_POSITIVE) {
    latestDialog().getButton(which).performClick()
    idle()
}

/**
 * Only holders that are currently laid out are found; for other positions the !! throws.
 */
fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView

/** Binds the holder that shows row [from] to row [to], as the list does when it recycles a holder. */
@Suppress("UNCHECKED_CAST")
fun RecyclerView.rebind(from: Int, to: Int): View {
    val holder = findViewHolderForAdapterPosition(from)!!
    (adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(holder, to)
    return holder.itemView
}

/** The image Glide sets on this view, waited for up to five seconds; null if none came. */
fun ImageView.loadedDrawable(): Drawable? {
    // Up to 100 rounds of 50 ms each, about five seconds; idle() runs first in every round so
    // Glide's main-thread callbacks can set the drawable.
    for (i in 0 until 100) {
        idle()
        if (drawable != null) break
        Thread.sleep(50)
    }
    return drawable
}

fun date(daysFromToday: Int): String {
    val calendar = Calendar.getInstance()
    // Calendar.add carries into month and year, so negative and year-crossing offsets work.
    calendar.add(Calendar.DAY_OF_YEAR, daysFromToday)
    // Uses the "dd MM, yyyy" pattern with the English locale, as the stored start and end dates
    // are compared in this form.
    return SimpleDateFormat("dd MM, yyyy", Locale.ENGLISH).format(calendar.time)
}

/**
 * Uses the 24-hour clock, so 8:05 pm gives "20:05".
 */
fun timeNow(): String = SimpleDateFormat("HH:mm", Locale.ENGLISH).format(Date())

/** Stores a medicine and one notification row for [time], as the add screen does; returns the row. */
fun insertMedicine(
    name: String, dosage: String, time: String = "08:30", active: String = "true", endDate: String = date(1),
    frequency: String = "Every day", days: String = "", colorType: String = "3", color: String = "2"
): ModelNotification {
    val db = DataBaseHelper(app())
    val sound = app().getString(R.string.str_default)
    val medicine = ModelMedicine().apply {
        mName = name; mDosage = dosage; mColorPhotoType = colorType; mColorPhoto = color; mSoundType = sound
        mStartDate = date(0); mEndDate = endDate; mFrequencyType = frequency; mDayOfWeek = days
        // mTime uses the quoted list form "'08:30',", while the notification row below stores the
        // single quoted time "'08:30'".
        mTime = "'$time',"; mIsActive = active; mIsFromDevice = "false"; mDeviceSoundUri = ""
    }
    medicine.mId = db.insert(medicine).toString()
    val notification = ModelNotification().apply {
        notificationMid = medicine.mId; nName = name; nDosage = dosage; nColorPhotoType = colorType; nColorPhoto = color
        nSoundType = sound; nStartDate = medicine.mStartDate; nEndDate = endDate; nFrequencyType = frequency
        nDayOfWeek = days; nTime = medicine.mTime; nIsActive = active; nNotificationTime = "'$time'"; nIsFromDevice = "false"
    }
    // The returned nId is the id the alarm and receiver use as "MedicineId" and as the
    // notification id.
    notification.nId = db.insertNotification(notification).toString()
    return notification
}
