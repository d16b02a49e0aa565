/*
 * Tests the reminder path by calling MyBroadcastReceiver.onReceive directly with the id of a row
 * made by insertMedicine. The checks then go to the shadow NotificationManager and to the shared
 * static Constant.mediaPlayer. fire stores a row for the current minute and retries if the minute
 * changes mid-call, since the receiver is judged against the clock. Because the player is static
 * it outlives each test, so it is stopped before every test.
 */
package com.solrotro.tabletka.pill.tracker.pill.alert

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.solrotro.tabletka.pill.tracker.pill.alert.alarm.AlarmUtils
import com.solrotro.tabletka.pill.tracker.pill.alert.alarm.MyBroadcastReceiver
import com.solrotro.tabletka.pill.tracker.pill.alert.classes.Constant
import com.solrotro.tabletka.pill.tracker.pill.alert.model.ModelNotification
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ReminderTest {
    private val notifications = app().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Before
    fun knowTheSounds() {
        // ShadowMediaPlayer needs media info for a data source before it can prepare. This
        // provider gives every source a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        if (Constant.mediaPlayer.isPlaying) Constant.mediaPlayer.stop()
    }

    /** Stores a row for the current minute and lets its alarm go off, again if the minute turned meanwhile. */
    private fun fire(
        name: String, active: String = "true", endDate: String = date(1), frequency: String = "Every day", days: String = "",
        colorType: String = "3", color: String = "2"
    ): ModelNotification {
        // If the clock moved to the next minute during the call, the outcome may reflect the wrong
        // minute. A new row is then stored for the new minute and posted notifications are
        // cleared; earlier rows stay in the database.
        while (true) {
            val time = timeNow()
            val row = insertMedicine(name, "2 MG", time, active, endDate, frequency, days, colorType, color)
            MyBroadcastReceiver().onReceive(app(), Intent().putExtra("MedicineId", row.nId))
            if (time == timeNow()) return row
            notifications.cancelAll()
        }
    }

    /**
     * Maps Calendar's Sunday=1 through Saturday=7 to Monday=1 through Sunday=7; for example Monday
     * gives (2+5)%7+1 = 1 and Sunday gives (1+5)%7+1 = 7.
     */
    private fun today() = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1

    @Test
    fun dueReminderPostsTheNotificationAndPlaysTheSoundUntilDismissed() {
        val row = fire("Aspirin")
        val notification = shadowOf(notifications).getNotification(row.nId.toInt())
        // The title shows the time without its stored quotes, so they are trimmed for the
        // comparison.
        assertEquals("Nazwa leku: Aspirin '${row.nNotificationTime.trim('\'')}'", shadowOf(notification).contentTitle)
        assertEquals("Dawka: 2 MG", shadowOf(notification).contentText)
        assertTrue(Constant.mediaPlayer.isPlaying && Constant.mediaPlayer.isLooping)

        // The delete intent is the one sent when the notification is swiped away; idle() delivers
        // the broadcast that stops the looping sound.
        notification.deleteIntent.send()
        idle()
        assertFalse(Constant.mediaPlayer.isPlaying)
    }

    @Test
    fun chosenWeekdaysDecideAndASuspendedMedicineIsSkipped() {
        fire("Suspended", active = "false")
        // today() % 7 + 1 is tomorrow in the same numbering; for example 7 wraps to 1.
        fire("Other days", frequency = "Specific days", days = "'${today() % 7 + 1}',")
        assertEquals(0, shadowOf(notifications).size())
        val row = fire("Today", frequency = "Specific days", days = "'${today()}',")
        // Only the row whose chosen day is today posts a notification; the suspended row and
        // tomorrow's row post none.
        assertEquals(1, shadowOf(notifications).size())
        assertNotNull(shadowOf(notifications).getNotification(row.nId.toInt()))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPhotoThatIsGoneStillGivesTheReminder() {
        // The photo path points to a file that does not exist, and a notification must still be
        // posted.
        val row = fire("Photo", colorType = "1", color = File(app().cacheDir, "gone.jpg").path)
        assertNotNull(shadowOf(notifications).getNotification(row.nId.toInt()))
    }

    @Test
    fun endedMedicineHasItsAlarmCancelled() {
        // The end date is yesterday, so an alarm is set and then fired to check that the receiver
        // cancels it instead of notifying.
        val row = insertMedicine("Ended", "2 MG", endDate = date(-1))
        AlarmUtils.setAlarm(app(), row)
        MyBroadcastReceiver().onReceive(app(), Intent().putExtra("MedicineId", row.nId))
        assertEquals(0, shadowOf(notifications).size())
        val alarm = PendingIntent.getBroadcast(
            app(), row.nId.toInt(), Intent(app(), MyBroadcastReceiver::class.java),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE
        )
        assertNull(alarm)
    }
}
