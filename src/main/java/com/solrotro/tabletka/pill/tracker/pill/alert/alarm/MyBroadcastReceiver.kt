/*
 * Handles a medicine alarm broadcast: it loads the medicine record named by the intent's
 * "MedicineId" extra, checks that the record is active and its end date has not passed, and checks
 * that the stored reminder time matches the current minute and, for non-everyday schedules, that
 * today is one of the stored weekdays. When every check passes it posts a notification with a
 * round icon and starts a looping sound through the shared player in Constant. Once the end date
 * is past, it cancels the alarm instead. The database helper and icon bitmap are fields that each
 * call fills before the helper methods use them.
 */
package com.solrotro.tabletka.pill.tracker.pill.alert.alarm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.solrotro.tabletka.pill.tracker.pill.alert.R
import com.solrotro.tabletka.pill.tracker.pill.alert.activity.MainActivity
import com.solrotro.tabletka.pill.tracker.pill.alert.classes.Constant
import com.solrotro.tabletka.pill.tracker.pill.alert.databases.DataBaseHelper
import com.solrotro.tabletka.pill.tracker.pill.alert.model.ModelNotification
import com.google.gson.Gson

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class MyBroadcastReceiver : BroadcastReceiver() {
    /**
     * Set at the start of every onReceive; fireNotification reads it, so it must not be called
     * before onReceive has run.
     */
    lateinit var dataBaseHelper: DataBaseHelper
    /**
     * Filled by fireNotification for the current medicine just before getCircleBitmap turns it
     * into the large icon.
     */
    lateinit var iconBitmap: Bitmap

    override fun onReceive(context: Context, intent: Intent) {
        // Any failure here, including a missing "MedicineId" extra or an unparsable end date, is
        // caught and only printed, so the broadcast ends without a notification.
        try{
            Log.e("<><><><>", "Broadcast Called")
            dataBaseHelper = DataBaseHelper(context)
            val notificationId: String = intent.getStringExtra("MedicineId")!!

            val medicine =
                dataBaseHelper.getMedicineByMedicineId(notificationId)
            Log.e("TAG", "onReceive::::::Data::: " + Gson().toJson(medicine))

            // The flag is stored as text, so only the exact string "true" counts as active.
            if (medicine.nIsActive == "true") {
                val endDate = getDate(medicine.nEndDate)

                val currentTime = Calendar.getInstance().time

                // Only while the end date has not passed does the time check run; otherwise the
                // branch below cancels the alarm.
                if (isDateBetweenStartEndDate(endDate, currentTime)) {

                    // The stored list ends with a comma, so the last entry is empty
                    val parts = medicine.nTime.split(",").toMutableList()
                    parts.removeAt(parts.size - 1)

                    val time_24 = getTimeFromDate(currentTime)
                    Log.e(
                        "TAG",
                        "onReceive::::Time get::::  " + Gson().toJson(medicine)
                    )

                    // Quotes, spaces and AM/PM markers are stripped so the stored time can be
                    // compared with the 24-hour clock text; for example "'08:30 AM'" becomes
                    // "08:30" and fires only when the clock reads 08:30.
                    if (medicine.nNotificationTime.replace("'", "").replace(" ", "").replace("AM", "").replace("PM", "") == time_24) {

                        if (medicine.nFrequencyType == context.resources.getString(R.string.str_everyday)) {
                            fireNotification(context, medicine)
                        } else {
                            // The stored list ends with a comma, so the last entry is empty
                            var daysOfWeekArr =
                                medicine.nDayOfWeek.split(",").toMutableList()
                            daysOfWeekArr.removeAt(daysOfWeekArr.size - 1)

                            for (i in 0 until daysOfWeekArr.size) {
                                // Entries are stored quoted, so "'1','3'," becomes ["1","3"] after
                                // dropping the empty tail and stripping quotes.
                                daysOfWeekArr[i] = (daysOfWeekArr[i]).replace("'", "")
                            }
                            // Locale.ENGLISH keeps the weekday name in English whatever the device
                            // language, so getDayNumber can match it.
                            val sf: DateFormat = SimpleDateFormat("EEEE", Locale.ENGLISH)
                            val day = sf.format(currentTime).uppercase()
                            val dayNumber = getDayNumber(day)
                            Log.e(
                                "TAG",
                                "onReceive:::::Array of day and day number:::: $daysOfWeekArr  $dayNumber  $day"
                            )
                            if (daysOfWeekArr.contains(dayNumber)) {
                                fireNotification(context, medicine)
                            }
                        }
                    }
                } else {
                    // The alarm is cancelled with a fresh intent for this receiver and the
                    // medicine id as request code.
                    AlarmUtils.cancelAlarm(
                        context,
                        Intent(context, MyBroadcastReceiver::class.java),
                        notificationId.toInt()
                    )
                }
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Uses the device default locale and a 24-hour clock, and matches at minute resolution, so the
     * check at the top only passes during the minute of the stored time.
     */
    private fun getTimeFromDate(d: Date): String {
        val dateFormat = SimpleDateFormat("HH:mm")
        return dateFormat.format(d)
    }

    private fun fireNotification(
        context: Context,
        medicine: ModelNotification
    ) {
        // Used as the delete intent, so dismissing the notification broadcasts to ButtonReceiver;
        // request code 0 means every medicine shares this one PendingIntent.
        val myButtonIntent = Intent(context, ButtonReceiver::class.java)

        val pendingIntent = PendingIntent.getBroadcast(
            context,
            0,
            myButtonIntent,
            PendingIntent.FLAG_MUTABLE
        )


        val manager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Each medicine gets its own channel id, so its channel settings are kept apart from other
        // medicines.
        val channelId: String = medicine.nId
        val channelName: String = context.resources.getString(R.string.app_name)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            //Reminder Channel
            var notificationChannel =
                NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)

            notificationChannel.description = "Application_name Alert"
            notificationChannel.enableVibration(true)

            // The channel sound is the raw resource named silent; the audible alert comes from
            // playSound, which runs after the notification is posted.
            val notificationSoundUri = Uri.parse(
                ContentResolver.SCHEME_ANDROID_RESOURCE +
                        "://" + context.packageName + "/" + R.raw.silent
            )
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build()
            notificationChannel.setSound(notificationSoundUri, audioAttributes)

            manager.createNotificationChannel(notificationChannel)
        }

        Log.e("TAG", "fireNotification:::::medicine.notificationMid " +medicine.notificationMid)

        val med = dataBaseHelper.getMedicineById(medicine.notificationMid)
        Log.e(
            "TAG",
            "onReceive::::Time get:::: Fire notification  " + Gson().toJson(med)
        )

        val intent = Intent(context, MainActivity::class.java)
        // Using the medicine id as request code keeps each medicine's open-app PendingIntent
        // separate instead of sharing one.
        val resultPendingIntent = PendingIntent.getActivity(
            context,
            medicine.nId.toInt(),
            intent,
            PendingIntent.FLAG_MUTABLE
        )

        val notificationBuilder = NotificationCompat.Builder(context, channelId)

        //Reminder Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.ic_alert_sound)
            notificationBuilder.setColor(context.resources.getColor(R.color.colorTheme))
        } else {
            notificationBuilder.setSmallIcon(R.drawable.ic_alert_sound)
        }

        // The photo type picks the icon source: "1" is a file path, "2" and "" use the none icon,
        // and "3" stores an index into colorArray.
        if (medicine.nColorPhotoType == "1") {
            // A photo that can no longer be read shows the none icon instead.
            iconBitmap = BitmapFactory.decodeFile(medicine.nColorPhoto)
                ?: BitmapFactory.decodeResource(context.resources, R.drawable.ic_none)
        } else if (medicine.nColorPhotoType == "2") {
            iconBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ic_none)
        } else if (medicine.nColorPhotoType == "3") {
            // For a colour choice, a 100 by 100 square is filled with the colour picked by the
            // index held in nColorPhoto.
            iconBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(iconBitmap)
            val colorArray = context.resources.getIntArray(R.array.colorArray)
            canvas.drawColor(colorArray[medicine.nColorPhoto.toInt()])
        } else if (medicine.nColorPhotoType == "") {
            iconBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ic_none)
        }



        notificationBuilder.setLargeIcon(getCircleBitmap(iconBitmap))

        notificationBuilder.setContentTitle("Nazwa leku: " + medicine.nName + " " + medicine.nNotificationTime)

        notificationBuilder.setStyle(NotificationCompat.BigTextStyle().bigText("Dawka: "+ medicine.nDosage))
        notificationBuilder.setContentText("Dawka: "+ medicine.nDosage)

        notificationBuilder.setAutoCancel(true)
        notificationBuilder.setOngoing(false)
        notificationBuilder.setDeleteIntent(pendingIntent)

        notificationBuilder.setContentIntent(resultPendingIntent)

        // The notification id equals the medicine id, so a later alert for the same medicine
        // replaces the earlier one.
        manager.notify(medicine.nId.toInt(), notificationBuilder.build())

        playSound(context, medicine)

    }

    /**
     * Only one sound plays at a time, because any playing media player is stopped first; sounds
     * picked from the device go through a Ringtone kept in Constant.ringtone instead.
     */
    private fun playSound(context: Context, medicine: ModelNotification) {
        try {
            if (Constant.mediaPlayer.isPlaying) {
                Constant.mediaPlayer.stop()
            }
            if (medicine.nIsFromDevice == "true") {
                Constant.ringtone =
                    RingtoneManager.getRingtone(context, Uri.parse(medicine.nDeviceSoundUri))
                Constant.ringtone!!.play()
            } else {
                // The default label maps to the raw resource defaulttone; other names are
                // lowercased and stripped of spaces, so "Soft Bell" looks up the raw resource
                // softbell.
                var soundName: String = if (medicine.nSoundType == context.getString(R.string.str_default)) {
                    "defaulttone"
                } else {
                    medicine.nSoundType
                }
                soundName = soundName.lowercase()
                // Sound names map to raw resources named without spaces
                val resID = context.resources.getIdentifier(
                    soundName.replace(" ", ""),
                    "raw",
                    context.packageName
                )
                // The new player is stored before the old one is released, so Constant.mediaPlayer
                // is always a live player.
                val oldPlayer = Constant.mediaPlayer
                Constant.mediaPlayer = MediaPlayer.create(context, resID)
                oldPlayer.release()
                Constant.mediaPlayer.start()
                // Looping keeps the sound going until something stops the shared player.
                Constant.mediaPlayer.isLooping = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Expects text such as "05 11, 2024", which means day, month, comma and year; the result is
     * midnight at the start of that day.
     */
    private fun getDate(stdate: String): Date {
        val pattern = "dd MM, yyyy"
        val df = SimpleDateFormat(pattern, Locale.ENGLISH)
        val resultDate = df.parse(stdate)
        return resultDate
    }

    /**
     * On the end day itself any moment after midnight is later than the parsed end date, so the
     * string match on the formatted dates is what keeps that last day included.
     */
    private fun isDateBetweenStartEndDate(endDate: Date, currentDate: Date): Boolean {

        return getCurrentDate() == getEndDate(endDate) || currentDate <= endDate
    }

    // Get Current Date
    private fun getCurrentDate(): String {
        val currentTime = Calendar.getInstance()
        val pattern = "dd MM, yyyy"
        val simpleDateFmt = SimpleDateFormat(pattern)

        return simpleDateFmt.format(currentTime.time)
    }

    // Format the given end date
    private fun getEndDate(date: Date): String {
        val pattern = "dd MM, yyyy"
        val simpleDateFmt = SimpleDateFormat(pattern)
        return simpleDateFmt.format(date)
    }

    /**
     * Maps the English weekday name to the digit stored in nDayOfWeek, with Monday as 1 and Sunday
     * as 7; any other text gives "", which matches no stored day.
     */
    private fun getDayNumber(dayName: String): String {
        return when (dayName) {
            "MONDAY" -> "1"
            "TUESDAY" -> "2"
            "WEDNESDAY" -> "3"
            "THURSDAY" -> "4"
            "FRIDAY" -> "5"
            "SATURDAY" -> "6"
            "SUNDAY" -> "7"
            else -> ""
        }
    }

    /**
     * Turns the icon into a circle: an opaque oval is drawn first, then SRC_IN keeps the bitmap's
     * pixels only inside it, so the red never shows.
     */
    private fun getCircleBitmap(bitmap: Bitmap): Bitmap {
        val output = Bitmap.createBitmap(
            bitmap.width,
            bitmap.height, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(output)
        val color = Color.RED
        val paint = Paint()
        val rect = Rect(0, 0, bitmap.width, bitmap.height)
        val rectF = RectF(rect)
        paint.isAntiAlias = true
        canvas.drawARGB(0, 0, 0, 0)
        paint.color = color
        canvas.drawOval(rectF, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)
        // The input bitmap is recycled here, so callers must use only the returned bitmap
        // afterwards.
        bitmap.recycle()
        return output
    }
}
