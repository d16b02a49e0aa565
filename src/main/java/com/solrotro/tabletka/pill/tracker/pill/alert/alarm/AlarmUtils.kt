/*
 * Arms and cancels the daily broadcasts to MyBroadcastReceiver that stand for one dose time each.
 * Each alarm is keyed by its notification row id used as the request code, so setAlarm and
 * cancelAlarm reach the same alarm only when given that same id.
 */
package com.solrotro.tabletka.pill.tracker.pill.alert.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.solrotro.tabletka.pill.tracker.pill.alert.classes.Constant
import com.solrotro.tabletka.pill.tracker.pill.alert.model.ModelNotification
import java.util.Calendar

object AlarmUtils {
    /**
     * Sets a daily alarm for one notification row at its next "'HH:mm'" time. The row id is the
     * request code and the "MedicineId" extra that MyBroadcastReceiver reads.
     */
    fun setAlarm(context: Context, notification: ModelNotification) {
        val hourMinute = notification.nNotificationTime.replace("'", "").split(":")
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, hourMinute[0].toInt())
        calendar.set(Calendar.MINUTE, hourMinute[1].toInt())
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        // A time that has already passed today, or is exactly now, moves to tomorrow: at 09:00,
        // '08:30' first fires tomorrow at 08:30.
        if (calendar.timeInMillis <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1)
        }
        val intent = Intent(context, MyBroadcastReceiver::class.java)
        intent.putExtra(Constant.MEDICINE_ID, notification.nId)
        // FLAG_UPDATE_CURRENT lets setting the same row again replace the extras of the existing
        // PendingIntent.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            notification.nId.toInt(),
            intent,
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, AlarmManager.INTERVAL_DAY, pendingIntent)
    }

    fun cancelAlarm(context: Context, intent: Intent, requestCode: Int) {
        val pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_MUTABLE)
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        am.cancel(pendingIntent)
        // Cancelling the PendingIntent as well means a later getBroadcast with this request code
        // builds a fresh one.
        pendingIntent.cancel()
    }
}
