/*
 * Edits one ModelMedicine on a form and, on save, writes it to DataBaseHelper along with one
 * notification row per dose time. It then arms a daily alarm for each of those rows through
 * AlarmUtils. onCreate either loads the medicine from the intent or fills in defaults, copies its
 * stored times into the working list times, and setMedicineData pushes the model into the views.
 * Picker screens report back through onActivityResult and write straight into medicine, while the
 * name, days, times and active switch are read from the views only in saveMedicine. savedTimes
 * keeps the times as loaded, so saving can cancel alarms for removed times and deleting can cancel
 * every stored one.
 */
package com.solrotro.tabletka.pill.tracker.pill.alert.activity

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.solrotro.tabletka.pill.tracker.pill.alert.R
import com.solrotro.tabletka.pill.tracker.pill.alert.alarm.AlarmUtils
import com.solrotro.tabletka.pill.tracker.pill.alert.alarm.MyBroadcastReceiver
import com.solrotro.tabletka.pill.tracker.pill.alert.classes.Constant
import com.solrotro.tabletka.pill.tracker.pill.alert.databases.DataBaseHelper
import com.solrotro.tabletka.pill.tracker.pill.alert.interfaces.ConfirmDialogCallBack
import com.solrotro.tabletka.pill.tracker.pill.alert.model.ModelMedicine
import com.solrotro.tabletka.pill.tracker.pill.alert.model.ModelNotification
import com.solrotro.tabletka.pill.tracker.pill.alert.utils.LocaleHelper
import com.solrotro.tabletka.pill.tracker.pill.alert.utils.Utils
import de.hdodenhof.circleimageview.CircleImageView
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Adds a medicine ("IsAddUpdate" = "1") or edits the one passed under "ArrayOfMedicine" ("2").
 * Times are kept quoted, e.g. '08:30', and days as Monday = 1 to Sunday = 7, as
 * MyBroadcastReceiver reads them.
 */
class AddPillActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var context: Context
    lateinit var dataBaseHelper: DataBaseHelper
    lateinit var ivBack: ImageView
    lateinit var etName: EditText
    lateinit var tvDosage: TextView
    lateinit var civColorPhoto: CircleImageView
    lateinit var tvSound: TextView
    lateinit var tvStartDate: TextView
    lateinit var tvEndDate: TextView
    lateinit var rbEveryday: RadioButton
    lateinit var rbSpecificDays: RadioButton
    lateinit var llDays: LinearLayout
    lateinit var llTimes: LinearLayout
    lateinit var swActive: Switch
    lateinit var tvDelete: TextView
    /**
     * The model being edited; picker results and saveMedicine write into it, and toNotification
     * copies it into each notification row.
     */
    var medicine = ModelMedicine()
    /**
     * True only when the IS_ADD_UPDATE extra is "2"; it shows the active switch and the delete
     * button, and makes saving update rows instead of inserting them.
     */
    var isUpdate = false
    /**
     * Times as stored when the screen opened, e.g. an mTime of "'08:30','20:00'," gives ['08:30',
     * '20:00']; the list is empty when adding.
     */
    var savedTimes: List<String> = ArrayList()
    /**
     * Working list of quoted times edited on screen; adding skips duplicates, so removing a time
     * by value drops exactly one entry.
     */
    var times = ArrayList<String>()
    /**
     * Fixed to English so stored start and end dates don't change with the device language;
     * pickDate parses with this same format.
     */
    private val dateFormat = SimpleDateFormat(Constant.CapDateFormat, Locale.ENGLISH)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_pill)
        supportActionBar!!.hide()
        context = this
        dataBaseHelper = DataBaseHelper(context)
        // The views must be found before the click wiring and setMedicineData use them.
        initDefine()
        initAction()

        // Any other value, or a missing extra, means adding.
        isUpdate = intent.getStringExtra(Constant.IS_ADD_UPDATE) == "2"
        if (isUpdate) {
            medicine = intent.getSerializableExtra(Constant.ARRAY_OF_MEDICINE) as ModelMedicine
            // The stored list ends with a comma, so split leaves an empty last piece that dropLast
            // removes; an empty mTime splits into one empty piece and so gives no times.
            savedTimes = medicine.mTime.split(",").dropLast(1)
        } else {
            // A new medicine starts and ends today, uses the default sound, repeats every day and
            // is active.
            medicine.mStartDate = dateFormat.format(Calendar.getInstance().time)
            medicine.mEndDate = medicine.mStartDate
            medicine.mSoundType = getString(R.string.str_default)
            medicine.mFrequencyType = getString(R.string.str_everyday)
            medicine.mIsActive = "true"
            medicine.mIsFromDevice = "false"
        }
        // Editing starts from the stored times, and saveMedicine later compares the two lists.
        times.addAll(savedTimes)
        setMedicineData()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase))
    }

    private fun initDefine() {
        ivBack = findViewById(R.id.ivBack)
        etName = findViewById(R.id.etName)
        tvDosage = findViewById(R.id.tvDosage)
        civColorPhoto = findViewById(R.id.civColorPhoto)
        tvSound = findViewById(R.id.tvSound)
        tvStartDate = findViewById(R.id.tvStartDate)
        tvEndDate = findViewById(R.id.tvEndDate)
        rbEveryday = findViewById(R.id.rbEveryday)
        rbSpecificDays = findViewById(R.id.rbSpecificDays)
        llDays = findViewById(R.id.llDays)
        llTimes = findViewById(R.id.llTimes)
        swActive = findViewById(R.id.swActive)
        tvDelete = findViewById(R.id.tvDelete)
        // One box a weekday, tagged with its number (Monday = 1); Calendar counts Sunday as 1.
        val dayNames = DateFormatSymbols.getInstance().shortWeekdays
        for (day in 1..7) {
            val checkBox = CheckBox(this)
            // Weekday names are indexed by Calendar numbers: day 1 (Monday) gives index 2, which
            // is Calendar.MONDAY, and day 7 gives index 1, which is Calendar.SUNDAY.
            checkBox.text = dayNames[day % 7 + 1]
            // The tag is the value saveMedicine writes into mDayOfWeek.
            checkBox.tag = day.toString()
            llDays.addView(checkBox)
        }
    }

    private fun initAction() {
        // Every control goes to onClick; the save and add-time buttons are looked up only here and
        // are not kept as fields.
        for (view in listOf(ivBack, findViewById<View>(R.id.btnSave), tvDosage, civColorPhoto, tvSound, tvStartDate,
            tvEndDate, rbEveryday, rbSpecificDays, findViewById<TextView>(R.id.tvAddTime), tvDelete)) {
            view.setOnClickListener(this)
        }
    }

    private fun setMedicineData() {
        etName.setText(medicine.mName)
        tvDosage.text = medicine.mDosage
        tvSound.text = medicine.mSoundType
        tvStartDate.text = medicine.mStartDate
        tvEndDate.text = medicine.mEndDate
        // Any frequency other than the everyday string counts as specific days.
        rbSpecificDays.isChecked = medicine.mFrequencyType != getString(R.string.str_everyday)
        rbEveryday.isChecked = !rbSpecificDays.isChecked
        llDays.visibility = if (rbSpecificDays.isChecked) View.VISIBLE else View.GONE
        // Child i carries tag i + 1, so its box is checked when mDayOfWeek holds that number in
        // quotes; for example "'1','3'," checks Monday and Wednesday.
        for (i in 0 until llDays.childCount) {
            (llDays.getChildAt(i) as CheckBox).isChecked = medicine.mDayOfWeek.contains("'${i + 1}'")
        }
        swActive.isChecked = medicine.mIsActive == "true"
        // Only an existing medicine can be switched off or deleted.
        swActive.visibility = if (isUpdate) View.VISIBLE else View.GONE
        tvDelete.visibility = swActive.visibility
        setColorPhoto()
        setTimes()
    }

    // Shown as in the pill list: "1" a photo, "3" a colour index, else no colour.
    private fun setColorPhoto() {
        // mutate gives this view its own drawable state, so setting a colour doesn't change other
        // views that share the same background resource.
        val background = civColorPhoto.background.mutate() as GradientDrawable
        when (medicine.mColorPhotoType) {
            "1" -> Glide.with(context).load(medicine.mColorPhoto).into(civColorPhoto)
            "3" -> {
                // The previous photo is cleared so the coloured background shows through;
                // mColorPhoto holds the index into colorArray.
                Glide.with(context).clear(civColorPhoto)
                background.setColor(resources.getIntArray(R.array.colorArray)[medicine.mColorPhoto.toInt()])
            }
            else -> {
                // With neither a photo nor a colour, the none icon is shown on a white background.
                background.setColor(Color.WHITE)
                Glide.with(context).load(R.drawable.ic_none).into(civColorPhoto)
            }
        }
    }

    // Each time is a row; tapping it removes it.
    private fun setTimes() {
        // The rows are rebuilt from scratch on every change, so a removed time's row disappears.
        llTimes.removeAllViews()
        for (time in times) {
            val tvTime = TextView(this)
            tvTime.text = time.replace("'", "")
            tvTime.textSize = 18f
            tvTime.setPadding(24, 16, 24, 16)
            tvTime.setOnClickListener {
                // Removing by value matches a single entry because adding skips duplicates.
                times.remove(time)
                setTimes()
            }
            llTimes.addView(tvTime)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivBack -> finish()
            R.id.btnSave -> saveMedicine()
            R.id.tvDosage -> startActivityForResult(Intent(context, AddDosageActivity::class.java), Constant.REQUEST_CODE_DOSAGE)
            R.id.civColorPhoto -> {
                val intent = Intent(context, AddColorOrPhotoActivity::class.java)
                intent.putExtra(Constant.MEDICINE_COLOR_PHOTO_TYPE, medicine.mColorPhotoType)
                intent.putExtra(Constant.MEDICINE_COLOR_PHOTO, medicine.mColorPhoto)
                startActivityForResult(intent, Constant.REQUEST_CODE_PHOTO_OR_COLOR)
            }
            R.id.tvSound -> {
                val intent = Intent(context, AlertSoundActivity::class.java)
                intent.putExtra(Constant.MEDICINE_SOUND_TYPE, medicine.mSoundType)
                if (medicine.mIsFromDevice == "true") {
                    intent.putExtra(Constant.MEDICINE_SOUND_URI, medicine.mDeviceSoundUri)
                    intent.putExtra(Constant.MEDICINE_SOUND_NAME, medicine.mSoundType)
                }
                startActivityForResult(intent, Constant.REQUEST_CODE_ALERT_SOUND)
            }
            R.id.tvStartDate, R.id.tvEndDate -> pickDate(v as TextView)
            // This only shows or hides the day boxes; saveMedicine reads the radio buttons
            // themselves.
            R.id.rbEveryday, R.id.rbSpecificDays -> llDays.visibility = if (rbSpecificDays.isChecked) View.VISIBLE else View.GONE
            R.id.tvAddTime -> {
                // The picker opens at the current time in 24-hour mode, and now is also the
                // calendar that formats the chosen time.
                val now = Calendar.getInstance()
                TimePickerDialog(context, { _, hour, minute ->
                    now.set(Calendar.HOUR_OF_DAY, hour)
                    now.set(Calendar.MINUTE, minute)
                    // The time is quoted so it compares equal to stored entries;
                    // AlarmUtils.setAlarm strips the quotes before splitting on the colon.
                    val time = "'" + SimpleDateFormat(Constant.CapTimeFullFormat, Locale.ENGLISH).format(now.time) + "'"
                    // Picking a time that is already listed changes nothing.
                    if (!times.contains(time)) {
                        times.add(time)
                    }
                    setTimes()
                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show()
            }
            R.id.tvDelete -> deleteMedicine()
        }
    }

    private fun pickDate(tvDate: TextView) {
        val calendar = Calendar.getInstance()
        // The dialog opens on the date already shown, which was written with dateFormat.
        calendar.time = dateFormat.parse(tvDate.text.toString())!!
        DatePickerDialog(context, { _, year, month, day ->
            calendar.set(year, month, day)
            // The picker's month is zero-based like Calendar's, so it goes straight into set.
            tvDate.text = dateFormat.format(calendar.time)
            // The view's id decides whether the start date or the end date changes.
            if (tvDate.id == R.id.tvStartDate) medicine.mStartDate = tvDate.text.toString() else medicine.mEndDate = tvDate.text.toString()
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A picker closed without a result returns no data and leaves the form as it was.
        if (data == null) {
            return
        }
        // Each branch needs both its request code and the result code that screen sends; for
        // colour or photo and for sound, the result code equals the request code.
        if (requestCode == Constant.REQUEST_CODE_DOSAGE && resultCode == 123) {
            medicine.mDosage = data.getStringExtra("Dosage")!!
            tvDosage.text = medicine.mDosage
        } else if (requestCode == Constant.REQUEST_CODE_PHOTO_OR_COLOR && resultCode == Constant.REQUEST_CODE_PHOTO_OR_COLOR) {
            medicine.mColorPhotoType = data.getStringExtra("TYPE")!!
            medicine.mColorPhoto = data.getStringExtra("COLOR_OR_PHOTO")!!
            setColorPhoto()
        } else if (requestCode == Constant.REQUEST_CODE_ALERT_SOUND && resultCode == Constant.REQUEST_CODE_ALERT_SOUND) {
            medicine.mSoundType = data.getStringExtra(Constant.ALERTSOUND)!!
            // Stored as "true" or "false", the same form onClick checks before passing the device
            // sound on.
            medicine.mIsFromDevice = data.getBooleanExtra(Constant.ISFROMDEVICE, false).toString()
            medicine.mDeviceSoundUri = data.getStringExtra(Constant.RINGTONEURI)!!
            tvSound.text = medicine.mSoundType
        }
    }

    private fun saveMedicine() {
        // The name is trimmed, so a name of only spaces counts as empty and saving stops with a
        // message.
        medicine.mName = etName.text.toString().trim()
        if (medicine.mName.isEmpty()) {
            Toast.makeText(context, R.string.str_enter_name, Toast.LENGTH_SHORT).show()
            return
        }
        // At least one time is needed, because each time becomes a notification row and an alarm.
        if (times.isEmpty()) {
            Toast.makeText(context, R.string.str_add_time, Toast.LENGTH_SHORT).show()
            return
        }
        medicine.mFrequencyType = getString(if (rbEveryday.isChecked) R.string.str_everyday else R.string.str_specific_days)
        // Rebuilt from every checked box; for example, Monday and Friday give "'1','5',".
        medicine.mDayOfWeek = ""
        for (i in 0 until llDays.childCount) {
            val checkBox = llDays.getChildAt(i) as CheckBox
            if (checkBox.isChecked) {
                medicine.mDayOfWeek += "'${checkBox.tag}',"
            }
        }
        // Written in the same trailing-comma form that onCreate splits: ['08:30', '20:00'] gives
        // "'08:30','20:00',".
        medicine.mTime = times.joinToString("") { "$it," }
        medicine.mIsActive = swActive.isChecked.toString()
        medicine.mCurrentTime = System.currentTimeMillis().toString()

        if (isUpdate) {
            dataBaseHelper.update(medicine)
            // Times stored when the screen opened but no longer listed have their alarms
            // cancelled; for example, stored 08:30 and 20:00 with only 08:30 left cancels 20:00.
            for (time in savedTimes - times.toSet()) {
                cancelAlarm(time)
            }
            Constant.IS_UPDATE = true
        } else {
            // The new row id must be set before the notifications are built, because
            // toNotification copies mId into each one.
            medicine.mId = dataBaseHelper.insert(medicine).toString()
            Constant.IS_INSERT = true
        }
        // Every listed time is armed again, unchanged ones too, so each alarm carries the data
        // just saved.
        for (time in times) {
            val notification = toNotification(time)
            // A new medicine has no rows yet, so the lookup is skipped.
            val notificationId = if (isUpdate) dataBaseHelper.getNotificationIdByMedicineId(medicine.mId, time) else 0
            // An existing row keeps its id, which is the alarm's request code, so setAlarm
            // replaces that alarm instead of adding a second one.
            if (notificationId > 0) {
                notification.nId = notificationId.toString()
                dataBaseHelper.updateNotification(notification, notificationId)
            } else {
                // A new row's id becomes its alarm request code.
                notification.nId = dataBaseHelper.insertNotification(notification).toString()
            }
            AlarmUtils.setAlarm(context, notification)
        }
        finish()
    }

    /**
     * Builds one notification row per time: every medicine field is copied, nTime keeps the full
     * list, and nNotificationTime holds this one time.
     */
    private fun toNotification(time: String) = ModelNotification().apply {
        notificationMid = medicine.mId
        nCurrentTime = medicine.mCurrentTime
        nName = medicine.mName
        nDosage = medicine.mDosage
        nColorPhotoType = medicine.mColorPhotoType
        nColorPhoto = medicine.mColorPhoto
        nSoundType = medicine.mSoundType
        nStartDate = medicine.mStartDate
        nEndDate = medicine.mEndDate
        nFrequencyType = medicine.mFrequencyType
        nDayOfWeek = medicine.mDayOfWeek
        nTime = medicine.mTime
        nIsActive = medicine.mIsActive
        nNotificationTime = time
        nIsFromDevice = medicine.mIsFromDevice
        nDeviceSoundUri = medicine.mDeviceSoundUri
    }

    private fun cancelAlarm(time: String) {
        // The intent carries no extras, but PendingIntent matching ignores extras, so the row id
        // as request code plus the receiver class find the alarm that setAlarm made.
        val notificationId = dataBaseHelper.getNotificationIdByMedicineId(medicine.mId, time)
        AlarmUtils.cancelAlarm(context, Intent(context, MyBroadcastReceiver::class.java), notificationId)
    }

    private fun deleteMedicine() {
        val callback = object : ConfirmDialogCallBack {
            override fun Okay() {
                // Alarms are cancelled first, because their ids are looked up from the
                // notification rows deleted next.
                for (time in savedTimes) {
                    cancelAlarm(time)
                }
                dataBaseHelper.deleteNotification(medicine.mId)
                dataBaseHelper.delete(medicine.mId)
                finish()
            }

            override fun cancel() {
            }
        }
        // An empty title makes confirmationDialog show the message alone; only Okay deletes.
        Utils.confirmationDialog(this, callback, "", getString(R.string.str_delete_confirmation))
    }
}
