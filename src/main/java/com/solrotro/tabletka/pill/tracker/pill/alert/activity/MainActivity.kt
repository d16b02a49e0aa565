/*
 * Shows the user's saved medicines and is the screen the app returns to. onCreate binds the views
 * and listeners, stops any alert sound still playing, stores ad settings or shows an internet
 * dialog, subscribes to a messaging topic and requests a banner. onResume reloads the list from
 * DataBaseHelper each time, swapping between the list and an empty placeholder. The companion
 * holds this activity as a shared Context, which setAlarm and the list code use, so it must be set
 * in onCreate before either runs. Clicks either open the drawer or start AddPillActivity, and back
 * press asks for confirmation before finishing.
 */
package com.solrotro.tabletka.pill.tracker.pill.alert.activity

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solrotro.tabletka.pill.tracker.pill.alert.R
import com.solrotro.tabletka.pill.tracker.pill.alert.adapter.PillListAdapter
import com.solrotro.tabletka.pill.tracker.pill.alert.classes.Constant
import com.solrotro.tabletka.pill.tracker.pill.alert.databases.DataBaseHelper
import com.solrotro.tabletka.pill.tracker.pill.alert.interfaces.CallbackListener
import com.solrotro.tabletka.pill.tracker.pill.alert.interfaces.ConfirmDialogCallBack
import com.solrotro.tabletka.pill.tracker.pill.alert.model.ModelMedicine
import com.solrotro.tabletka.pill.tracker.pill.alert.notification.AlarmReceiver
import com.solrotro.tabletka.pill.tracker.pill.alert.utils.Utils
import com.google.firebase.messaging.FirebaseMessaging
import java.util.Calendar

class MainActivity : BaseActivity(), View.OnClickListener, CallbackListener {


    lateinit var dataBaseHelper: DataBaseHelper
    lateinit var ivMenu: ImageView
    lateinit var rltNoItem: RelativeLayout
    lateinit var ivAddPill: ImageView
    lateinit var rvPillList: RecyclerView
    lateinit var layoutManager: RecyclerView.LayoutManager
    lateinit var pillListAdapter: PillListAdapter
    /**
     * Replaced with a fresh database read on every resume; the adapter is built from this same
     * list.
     */
    var arrOfPillList: ArrayList<ModelMedicine> = ArrayList()
    var colorArray: IntArray? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        supportActionBar!!.hide()
        // An activity is its own window callback, so this runs onWindowFocusChanged below with
        // true, and so the clipboard check, once before the window really gains focus.
        window.callback.onWindowFocusChanged(true)

        val context: Context = this
        // Set on every onCreate to this activity instance; setAlarm and setPillListAdapter read
        // it, so it must be assigned before they run.
        Companion.context = context
        dataBaseHelper = DataBaseHelper(Companion.context)
        colorArray = Companion.context.resources.getIntArray(R.array.colorArray)
        initDefine()
        initAction()
        // Both flags are cleared each time this screen is created, whatever set them.
        if (Constant.IS_INSERT) {
            Constant.IS_INSERT = false
        }
        if (Constant.IS_UPDATE) {
            Constant.IS_UPDATE = false
        }

        // If ringtone is null, the !! throws a NullPointerException, which is caught here and only
        // printed; a failure in the first stop also skips the ringtone check.
        try {
            if (Constant.mediaPlayer.isPlaying) {
                Constant.mediaPlayer.stop()
            }
            if (Constant.ringtone!!.isPlaying) {
                Constant.ringtone!!.stop()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // With a network connection this stores the ad settings; without one it only shows the
        // internet dialog.
        successCall()

        try {
            subscribeToFirebaseTopic()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        //mainScreen Banner Ad;
        val llAdView = findViewById<RelativeLayout>(R.id.llAdView)
        val llAdViewFacebook = findViewById<LinearLayout>(R.id.llAdViewFacebook)
        Utils.loadBannerAd(llAdView, llAdViewFacebook, context)
    }


    /**
     * The subscription result is only logged; a failed subscribe is not retried.
     */
    private fun subscribeToFirebaseTopic() {
        try {
            FirebaseMessaging.getInstance().subscribeToTopic("pill_reminder_topic")
                .addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Log.e("subScribeFirebaseTopic", ": Fail")
                    } else {
                        Log.e("subScribeFirebaseTopic", ": Success")
                    }
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    companion object {
        lateinit var context: Context
        /**
         * Schedules one exact wake-up alarm for 15:30:00 today in the device's time zone, with
         * milliseconds left at their current value. Called at 10:00 it fires at 15:30; called at
         * 16:00 that time is already past, so AlarmManager fires it at once. Request code 0 with
         * the same intent yields the same PendingIntent, so a later call replaces the earlier
         * alarm rather than adding one.
         */
        fun setAlarm() {
            val calendar: Calendar = Calendar.getInstance()
            calendar.set(Calendar.HOUR_OF_DAY, 15)
            calendar.set(Calendar.MINUTE, 30)
            calendar.set(Calendar.SECOND, 0)

            val intent = Intent(context, AlarmReceiver::class.java)
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_MUTABLE
            )

            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            am.setExact(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)

        }
    }

    private fun successCall() {
        when {
            Utils.isNetworkConnected(this) -> {

                // status is a fixed local value, so the "Enable" branch is the one taken whenever
                // the network check passes.
                val status = "Enable"
                when (status) {
                    "Enable" -> {

                        // Each value is saved as a string preference under the key shown, then the
                        // application id is passed to setAppAdId.
                        Utils.setPref(this, "AD_TYPE_FB_GOOGLE", "google")
                        Utils.setPref(this, "FB_BANNER", "IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID")
                        Utils.setPref(this, "FB_INTERSTITIAL", "IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID")
                        Utils.setPref(this, "GOOGLE_BANNER", "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
                        Utils.setPref(this, "GOOGLE_INTERSTITIAL", "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY")
                        Utils.setPref(this, "STATUS_ENABLE_DISABLE", "Enable")
                        setAppAdId("ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX")
                    }
                    else -> {
                        Utils.setPref(this, "STATUS_ENABLE_DISABLE", "Enable")
                    }

                }
            }
            else -> {
                // This activity is passed as the CallbackListener, and its onSuccess, onCancel and
                // onRetry below do nothing.
                Utils.openInternetDialog(this, this, true)
            }
        }
    }

    /**
     * Reads the package's ApplicationInfo with meta-data, then logs the ad application id before
     * and after putString. If the manifest has no meta-data, metaData is null and the resulting
     * NullPointerException is caught and printed.
     */
    fun setAppAdId(applicationId: String?) {
        try {
            val ai = packageManager.getApplicationInfo(
                packageName,
                PackageManager.GET_META_DATA
            )
            val bundle = ai.metaData
            Log.e("TAG", "setAppAdId:BeforeChange:::::  " + bundle.getString("com.google.android.gms.ads.APPLICATION_ID"))
            ai.metaData.putString("com.google.android.gms.ads.APPLICATION_ID", applicationId)
            Log.e("TAG", "setAppAdId:AfterChange::::  " + bundle.getString("com.google.android.gms.ads.APPLICATION_ID"))
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }


    /**
     * Reads the first item of the primary clip, coerces it to text and logs only its length;
     * nothing else is done with it.
     */
    private fun getCopy() {
        val myClipboard: ClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Both checks must pass before getItemAt(0) is called on the clip.
        if (myClipboard.hasPrimaryClip() && myClipboard.primaryClip != null) {
            val clip: ClipData = myClipboard.primaryClip!!
            val item = clip.getItemAt(0)
            val pasteData = item.coerceToText(this)
            Log.e("TAG", "getCopy:::Iff length=${pasteData.length}")
        } else {
            Log.e("TAG", "getCopy:::else ")
        }
    }


    override
    /**
     * Runs on every focus gain, so the clipboard is read again each time the window regains focus.
     */
    fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            getCopy()
        }
    }

    override fun onSuccess() {
//        Do nothing
    }

    override fun onCancel() {
//        do nothing
    }

    override fun onRetry() {
//        Do nothing
    }

    /**
     * Exits only after the user confirms: Okay stops any playing alert sound and finishes, while
     * cancel leaves the activity open.
     */
    override fun onBackPressed() {
        val callback = object : ConfirmDialogCallBack {
            override fun Okay() {
                try {
                    if (Constant.mediaPlayer.isPlaying) {
                        Constant.mediaPlayer.stop()
                    }
                    if (Constant.ringtone!!.isPlaying) {
                        Constant.ringtone!!.stop()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                finish()
            }

            override fun cancel() {
            }
        }
        Utils.confirmationDialog(this, callback, "", getString(R.string.exit_confirmation))
    }

    override fun onResume() {
        super.onResume()
        // Reloading here means the list reflects any change made on another screen once this one
        // is back in front.
        setPillListAdapter()
    }

    private fun setPillListAdapter() {
        arrOfPillList = dataBaseHelper.getAllMedicineList()
        if (arrOfPillList.isNotEmpty()) {
            // The divider drawable is built on every call but added only when no decoration exists
            // yet.
            val itemDecoration = DividerItemDecoration(Companion.context, DividerItemDecoration.VERTICAL)
            val drawable: Drawable = ContextCompat.getDrawable(Companion.context, R.drawable.dividere)!!
            itemDecoration.setDrawable(drawable)
            // Only one divider decoration; this runs on every resume
            if (rvPillList.itemDecorationCount == 0) {
                rvPillList.addItemDecoration(itemDecoration)
            }
            // A new layout manager and adapter are attached on each resume rather than updating
            // the old adapter.
            layoutManager = LinearLayoutManager(Companion.context, RecyclerView.VERTICAL, false)
            rvPillList.layoutManager = layoutManager
            pillListAdapter = PillListAdapter(Companion.context, arrOfPillList)
            rvPillList.adapter = pillListAdapter
            // Exactly one of the placeholder and the list is visible after either branch.
            rltNoItem.visibility = View.GONE
            rvPillList.visibility = View.VISIBLE
        } else {
            rltNoItem.visibility = View.VISIBLE
            rvPillList.visibility = View.GONE
        }
    }

    private fun initDefine() {
        ivMenu = findViewById(R.id.ivMenu)
        rltNoItem = findViewById(R.id.rltNoItem)
        ivAddPill = findViewById(R.id.ivAddPill)
        rvPillList = findViewById(R.id.rvPillList)
    }

    private fun initAction() {
        ivMenu.setOnClickListener(this)
        ivAddPill.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        // Clicks are routed by view id; ids other than these two are ignored.
        if (view.id == R.id.ivAddPill) {
            startAddPillActivity()
        } else if (view.id == R.id.ivMenu) {
            drawerLayout.openDrawer(GravityCompat.START)
        }
    }

    private fun startAddPillActivity() {
        val mIntent = Intent(Companion.context, AddPillActivity::class.java)
        // The extra is a String, so the receiver must read it with getStringExtra, not as an Int.
        mIntent.putExtra("IsAddUpdate", "1")
        Companion.context.startActivity(mIntent)
    }
}
