/*
 * Drives the medicine screens under Robolectric the way a user would, then checks what they leave
 * behind. Each test builds its own MainActivity controller and a DataBaseHelper that is used only
 * to read back stored rows. addMedicine walks the + button, the name field, the dosage screen and
 * the time dialogs, passing each child screen's result back by hand through startNext and
 * returnResult. The tests then check the stored rows, the scheduled alarms and the list rows. A
 * count of open SQLite databases taken before and after a flow shows that the screens leave no
 * extra database open.
 */
package com.solrotro.tabletka.pill.tracker.pill.alert

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solrotro.tabletka.pill.tracker.pill.alert.activity.AddDosageActivity
import com.solrotro.tabletka.pill.tracker.pill.alert.activity.AddPillActivity
import com.solrotro.tabletka.pill.tracker.pill.alert.activity.MainActivity
import com.solrotro.tabletka.pill.tracker.pill.alert.alarm.MyBroadcastReceiver
import com.solrotro.tabletka.pill.tracker.pill.alert.classes.Constant
import com.solrotro.tabletka.pill.tracker.pill.alert.databases.DataBaseHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * JUnit creates a new instance for every test method, so the two fields below are built again for
 * each test against that test's fresh application.
 */
@RunWith(RobolectricTestRunner::class)
class MedicineTest {
    private val db = DataBaseHelper(app())
    /**
     * setup() runs create, start and resume, so the list view already exists when a test begins.
     */
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup()

    private fun list() = main.get().findViewById<RecyclerView>(R.id.rvPillList)

    /**
     * Pausing and resuming runs MainActivity's resume path again; the tests read the list only
     * after this and idle(), so rows saved by other screens show up.
     */
    private fun reloadList() {
        main.pause().resume()
        idle()
    }

    /**
     * Clicking tvAddTime opens a TimePickerDialog; setting the time and pressing the positive
     * button adds that time to the form, and idle() lets posted work finish first.
     */
    private fun addTime(screen: AddPillActivity, hour: Int, minute: Int) {
        screen.findViewById<View>(R.id.tvAddTime).performClick()
        val dialog = ShadowDialog.getLatestDialog() as TimePickerDialog
        dialog.updateTime(hour, minute)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** Adds a medicine as a user does: + on the list, a name, a dosage from its screen, times, Save. */
    private fun addMedicine(name: String, vararg times: Pair<Int, Int>): AddPillActivity {
        // Tapping + must open AddPillActivity, and startNext fails otherwise.
        main.get().findViewById<View>(R.id.ivAddPill).performClick()
        val (_, screen) = startNext(main.get(), AddPillActivity::class.java)
        screen.findViewById<EditText>(R.id.etName).setText(name)
        screen.findViewById<View>(R.id.tvDosage).performClick()
        // The request intent is kept so the dosage screen's result can be handed back to the same
        // form.
        val (request, dosage) = startNext(screen, AddDosageActivity::class.java)
        dosage.findViewById<EditText>(R.id.etDosage).setText("2")
        // The value 2 with picker value 4 is stored and shown as "2 MG", as the first test
        // asserts.
        dosage.findViewById<NumberPicker>(R.id.npUnits).value = 4
        dosage.findViewById<View>(R.id.tvDone).performClick()
        returnResult(screen, request, dosage)
        // Times are added in argument order, and the stored string keeps that order: 8 to 30 then
        // 20 to 0 gives "'08:30','20:00',".
        for ((hour, minute) in times) addTime(screen, hour, minute)
        screen.findViewById<View>(R.id.btnSave).performClick()
        reloadList()
        return screen
    }

    /**
     * Clicking a list row opens AddPillActivity filled with that medicine, which is the edit path.
     */
    private fun openFirstRow(): AddPillActivity {
        list().row(0).performClick()
        return startNext(main.get(), AddPillActivity::class.java).second
    }

    /**
     * FLAG_NO_CREATE returns null when no matching PendingIntent exists. Matching uses the request
     * code and Intent.filterEquals, which ignores extras, so this bare intent finds the alarm set
     * for that notification id. A mutability flag is required from Android 12.
     */
    private fun alarmIsSet(notificationId: Int) = PendingIntent.getBroadcast(
        app(), notificationId, Intent(app(), MyBroadcastReceiver::class.java),
        PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE
    ) != null

    /**
     * Reflection reaches SQLiteDatabase's hidden static getActiveDatabases; its size counts
     * database objects still open in the process.
     */
    private fun openDatabases() =
        (SQLiteDatabase::class.java.getDeclaredMethod("getActiveDatabases").apply { isAccessible = true }.invoke(null) as List<*>).size

    /**
     * Looks up the notification row id for the only medicine and one time in its quoted stored
     * form, such as "'08:30'".
     */
    private fun rowId(time: String) = db.getNotificationIdByMedicineId(db.getAllMedicineList()[0].mId, time)

    @Test
    fun addingStoresTheMedicineItsRowsAndDailyAlarmsAndListsIt() {
        // The count is taken before the flow, so any database the add and save path leaves open
        // raises it.
        val open = openDatabases()
        val screen = addMedicine("Aspirin", 8 to 30, 20 to 0)
        assertTrue(screen.isFinishing)
        val medicine = db.getAllMedicineList().single()
        assertEquals("2 MG", medicine.mDosage)
        assertEquals("'08:30','20:00',", medicine.mTime)
        assertEquals("true", medicine.mIsActive)
        val alarms = shadowOf(screen.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
        assertEquals(2, alarms.size)
        // Each alarm's saved intent carries the notification row id under "MedicineId". That row
        // must point back to the medicine, repeat daily, and fire at its own HH:mm.
        val alarmTimes = alarms.map { alarm ->
            val row = db.getMedicineByMedicineId(shadowOf(alarm.operation).savedIntent.getStringExtra("MedicineId")!!)
            assertEquals(medicine.mId, row.notificationMid)
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
            // The trigger time is formatted in the default time zone, the same one in which the
            // screen built it.
            assertEquals(row.nNotificationTime, "'" + java.text.SimpleDateFormat("HH:mm").format(java.util.Date(alarm.triggerAtTime)) + "'")
            row.nNotificationTime
        }
        // Comparing as a set checks that the two alarms cover both times without depending on
        // their order.
        assertEquals(setOf("'08:30'", "'20:00'"), alarmTimes.toSet())
        assertEquals("Aspirin", list().row(0).findViewById<TextView>(R.id.tvCellMedicineName).text)
        assertEquals("2 MG", list().row(0).findViewById<TextView>(R.id.tvCellDosage).text)
        assertEquals(open, openDatabases())
    }

    @Test
    fun editingMovesAChangedTimesAlarmAndKeepsTheNewSound() {
        addMedicine("Aspirin", 8 to 30, 20 to 0)
        // The id is read before editing, because the removed time's row no longer exists
        // afterwards.
        val removedId = rowId("'08:30'")
        // Counting after the add means only the edit flow's opens are compared.
        val open = openDatabases()
        val screen = openFirstRow()
        assertEquals("Aspirin", screen.findViewById<EditText>(R.id.etName).text.toString())
        val times = screen.findViewById<LinearLayout>(R.id.llTimes)
        assertEquals("08:30", (times.getChildAt(0) as TextView).text)
        // Clicking a shown time removes it, so 08:30 is dropped and 09:15 is then appended after
        // 20:00.
        times.getChildAt(0).performClick()
        addTime(screen, 9, 15)
        screen.findViewById<View>(R.id.tvSound).performClick()
        val tone = Intent().putExtra(Constant.ALERTSOUND, "Ring").putExtra(Constant.ISFROMDEVICE, true).putExtra(Constant.RINGTONEURI, "content://tone/1")
        // The sound screen is not run; the test answers its request directly with the result code
        // and extras that ScreensTest sees AlertSoundActivity return.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivity, 4444, tone)
        screen.findViewById<View>(R.id.btnSave).performClick()

        val medicine = db.getAllMedicineList().single()
        assertEquals("'20:00','09:15',", medicine.mTime)
        assertEquals(listOf("Ring", "true", "content://tone/1"), listOf(medicine.mSoundType, medicine.mIsFromDevice, medicine.mDeviceSoundUri))
        // The unchanged 20:00 row must also take the new device sound, not only the medicine row.
        val kept = db.getMedicineByMedicineId(rowId("'20:00'").toString())
        assertEquals(listOf("true", "content://tone/1"), listOf(kept.nIsFromDevice, kept.nDeviceSoundUri))
        // The dropped time's alarm must be cancelled, while the kept and new rows each have one.
        assertFalse(alarmIsSet(removedId))
        assertTrue(alarmIsSet(rowId("'20:00'")))
        assertTrue(alarmIsSet(rowId("'09:15'")))
        assertEquals(open, openDatabases())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun suspendingShowsTheSuspendedIcon() {
        addMedicine("Aspirin", 8 to 30)
        // The colour before suspending is compared with the colour after, to show the icon changes
        // with the active switch.
        assertEquals(0xFF2E7D32.toInt(), statusIconCentre())
        val screen = openFirstRow()
        screen.findViewById<Switch>(R.id.swActive).isChecked = false
        screen.findViewById<View>(R.id.btnSave).performClick()
        reloadList()
        assertEquals("false", db.getAllMedicineList().single().mIsActive)
        assertEquals(0xFFC62828.toInt(), statusIconCentre())
    }

    /** The colour at the centre of the first row's active/suspended icon, once Glide has set it. */
    private fun statusIconCentre(): Int {
        val icon = list().row(0).findViewById<ImageView>(R.id.civDosagePhotoColorSuspend)
        val bitmap = (icon.loadedDrawable() as BitmapDrawable).bitmap
        return bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)
    }

    @Test
    fun deletingAsksThenRemovesRowsAndCancelsAlarms() {
        addMedicine("Aspirin", 8 to 30)
        val id = rowId("'08:30'")
        val screen = openFirstRow()
        screen.findViewById<View>(R.id.tvDelete).performClick()
        // Delete first shows a confirmation dialog; nothing is removed until its positive button
        // is clicked.
        assertEquals(screen.getString(R.string.str_delete_confirmation), dialogMessage())
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        assertTrue(screen.isFinishing)
        assertTrue(db.getAllMedicineList().isEmpty())
        // A deleted notification row reads back with an empty nId, and its alarm is gone.
        assertEquals("", db.getMedicineByMedicineId(id.toString()).nId)
        assertFalse(alarmIsSet(id))
        reloadList()
        // With no medicines left, the reloaded main screen shows its empty-list view.
        assertEquals(View.VISIBLE, main.get().findViewById<View>(R.id.rltNoItem).visibility)
    }

    @Test
    fun anEmptyNameOrNoTimeSavesNothing() {
        // The form is started directly with the same "IsAddUpdate" extra ScreensTest uses, not
        // through the list.
        val screen = start(AddPillActivity::class.java, Intent(app(), AddPillActivity::class.java).putExtra("IsAddUpdate", "1"))
        // The first save has a time but no name; the second has a name but its only time was
        // removed by clicking it. Each must show its own toast and store nothing.
        addTime(screen, 8, 30)
        screen.findViewById<View>(R.id.btnSave).performClick()
        assertEquals(screen.getString(R.string.str_enter_name), ShadowToast.getTextOfLatestToast())
        screen.findViewById<EditText>(R.id.etName).setText("Aspirin")
        screen.findViewById<LinearLayout>(R.id.llTimes).getChildAt(0).performClick()
        screen.findViewById<View>(R.id.btnSave).performClick()
        assertEquals(screen.getString(R.string.str_add_time), ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        assertTrue(db.getAllMedicineList().isEmpty())
    }

    @Test
    fun anEmptyDosageShowsAMessageAndReturnsNothing() {
        // Done with no dosage value shows a toast, keeps the screen open and leaves the result at
        // RESULT_CANCELED.
        val dosage = start(AddDosageActivity::class.java)
        dosage.findViewById<View>(R.id.tvDone).performClick()
        assertEquals(dosage.getString(R.string.str_enter_dosage_value), ShadowToast.getTextOfLatestToast())
        assertFalse(dosage.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dosage).resultCode)
    }
}
