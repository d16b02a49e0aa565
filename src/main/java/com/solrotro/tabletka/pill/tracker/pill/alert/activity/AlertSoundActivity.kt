/*
 * Lets the user pick an alert sound, either one of the bundled sounds listed in R.array.soundName
 * and previewed from raw resources with a MediaPlayer, or a device ringtone chosen through the
 * system ringtone picker and previewed with a Ringtone. The text of tvRingtoneUri acts as the mode
 * flag: while it equals the choose_from_device string a bundled sound is in use, otherwise it
 * holds the device ringtone's title. selectedPosition, ringtone and ringtoneUri are shared by the
 * click handlers, the picker result and the adapter. Done returns the choice under the result code
 * Constant.REQUEST_CODE_ALERT_SOUND, and back returns RESULT_CANCELED.
 */
package com.solrotro.tabletka.pill.tracker.pill.alert.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solrotro.tabletka.pill.tracker.pill.alert.R
import com.solrotro.tabletka.pill.tracker.pill.alert.classes.Constant
import com.solrotro.tabletka.pill.tracker.pill.alert.utils.LocaleHelper
import com.solrotro.tabletka.pill.tracker.pill.alert.utils.Utils

import java.util.Locale

class AlertSoundActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var context: Context
    lateinit var alertAdapter: AlertAdapter
    lateinit var layoutManager: LinearLayoutManager
    lateinit var ivBack: ImageView
    lateinit var soundName: Array<String>

    /**
     * Index into soundName of the highlighted bundled sound, or -1 while a device ringtone is the
     * choice.
     */
    var selectedPosition: Int = 0
    var isPlay: Boolean = false
    private lateinit var rvAlertSound: RecyclerView
    /**
     * Device ringtone and its URI; both are set to null whenever a bundled row is tapped.
     */
    var ringtone: Ringtone? = null
    var ringtoneUri: Uri? = null
    /**
     * Looping preview of the bundled sound; it is replaced on each row tap and released in
     * onDestroy.
     */
    var mediaPlayer: MediaPlayer? = null
    var RC_OVERLAY = 1425
    /**
     * Updated only when the overlay settings screen returns, from Settings.canDrawOverlays.
     */
    var overlayEnabled = false

    /**
     * Wraps the base context with LocaleHelper before super, so resources and getString in this
     * activity resolve through the returned context.
     */
    override fun attachBaseContext(newBase: Context) {
        val context: Context = LocaleHelper.setLocale(newBase)
        super.attachBaseContext(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alert_sound)

        supportActionBar!!.hide()
        context = this
        initDefine()
        initAction()

        // setPreferenceData must run before setAlertSoundAdapter, because the adapter setup can
        // overwrite the selectedPosition it sets.
        setPreferenceData()
        setAlertSoundAdapter()
        Utils.loadBannerAd(
            findViewById(R.id.llAdView),
            findViewById(R.id.llAdViewFacebook),
            context
        )
    }

    /**
     * Restores the initial choice in priority order: the saved device sound (both the name and the
     * URI preference must be non-empty), then the MedicineSoundUri/MedicineSoundName extras, and
     * otherwise the placeholder text that puts the screen in bundled mode.
     */
    private fun setPreferenceData() {
        if (Utils.getPref(context, Constant.CHOOSE_SOUND_NAME, "") != ""
            && Utils.getPref(context, Constant.CHOOSE_SOUND_URI, "") != ""
        ) {
            val sound_name = Utils.getPref(context, Constant.CHOOSE_SOUND_NAME, "")
            val sound_uri = Utils.getPref(context, Constant.CHOOSE_SOUND_URI, "")
            findViewById<TextView>(R.id.tvRingtoneUri).text = sound_name
            findViewById<AppCompatImageView>(R.id.imgSound)
                .setImageResource(R.drawable.ic_baseline_play_arrow_24)
            ringtoneUri = Uri.parse(sound_uri)
            ringtone = RingtoneManager.getRingtone(context, ringtoneUri)
            // -1 marks the device ringtone as the choice, so no bundled row is highlighted by
            // index.
            selectedPosition = -1
        } else if (intent.extras != null && intent.hasExtra("MedicineSoundUri")) {
            val alertSoundUri = intent.getStringExtra("MedicineSoundUri")!!
            val alertSoundName = intent.getStringExtra("MedicineSoundName")!!
            findViewById<TextView>(R.id.tvRingtoneUri).text = alertSoundName
            findViewById<AppCompatImageView>(R.id.imgSound)
                .setImageResource(R.drawable.ic_baseline_play_arrow_24)
            ringtoneUri = Uri.parse(alertSoundUri)
            ringtone = RingtoneManager.getRingtone(context, ringtoneUri)
            selectedPosition = -1
        } else findViewById<TextView>(R.id.tvRingtoneUri).text =
            getString(R.string.choose_from_device)
    }

    private fun initDefine() {
        ivBack = findViewById(R.id.ivBack)
        rvAlertSound = findViewById(R.id.rvAlertSound)

        // Opens the system ringtone picker with the default ringtone offered; request code 5 is
        // matched in onActivityResult.
        findViewById<LinearLayout>(R.id.rltInternalStorage).setOnClickListener {
            val intent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
            intent.putExtra(
                RingtoneManager.EXTRA_RINGTONE_TYPE,
                RingtoneManager.TYPE_RINGTONE
            )
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true)
            intent.putExtra(
                RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
            )
            startActivityForResult(intent, 5)
        }

        findViewById<LinearLayout>(R.id.tvDone).setOnClickListener {

            // Only stops the bundled preview; the player itself is released later in onDestroy.
            if (mediaPlayer != null) {
                if (mediaPlayer!!.isPlaying) {
                    mediaPlayer!!.stop()
                }
            }

            val intent = Intent()
            var name = ""
            var isFromDevice = false

            // Bundled mode returns the name at selectedPosition. Device mode first saves the title
            // and URI as preferences, so the next launch restores this sound ahead of any intent
            // extras.
            if (findViewById<TextView>(R.id.tvRingtoneUri).text == getString(R.string.choose_from_device)) {
                isFromDevice = false
                name = soundName[selectedPosition]
            } else {
                isFromDevice = true
                // Only this branch writes the preferences, so choosing a bundled sound leaves a
                // previously saved device sound in place.
                Utils.setPref(
                    context,
                    Constant.CHOOSE_SOUND_NAME,
                    findViewById<TextView>(R.id.tvRingtoneUri).text.toString()
                )
                Utils.setPref(context, Constant.CHOOSE_SOUND_URI, "$ringtoneUri")
                name = findViewById<TextView>(R.id.tvRingtoneUri).text.toString()
            }

            intent.putExtra(Constant.ALERTSOUND, name)
            intent.putExtra(Constant.ISFROMDEVICE, isFromDevice)
            // The string template turns a null ringtoneUri into the text "null", which is what
            // bundled mode sends here.
            intent.putExtra(Constant.RINGTONEURI, "$ringtoneUri")
            // This result code is returned instead of RESULT_OK, so the caller must match this
            // value.
            setResult(Constant.REQUEST_CODE_ALERT_SOUND, intent)
            finish()
        }

        // Play/stop toggle for the device ringtone only; it does nothing in bundled mode or when
        // no ringtone exists, and isPlay tracks which icon is shown.
        findViewById<AppCompatImageView>(R.id.imgSound).setOnClickListener {
            if (ringtone != null && findViewById<TextView>(R.id.tvRingtoneUri).text != getString(R.string.choose_from_device)) {
                if (!isPlay) {
                    ringtone!!.play()
                    isPlay = true
                    findViewById<AppCompatImageView>(R.id.imgSound).setImageResource(R.drawable.ic_baseline_stop_24)
                } else {
                    ringtone!!.stop()
                    isPlay = false
                    findViewById<AppCompatImageView>(R.id.imgSound).setImageResource(R.drawable.ic_baseline_play_arrow_24)
                }
            }
        }
    }

    override fun onDestroy() {
        mediaPlayer?.release()
        try {
            // ringtone can be null here, for example after a bundled row was tapped; the resulting
            // exception is caught so super.onDestroy still runs.
            if (ringtone!!.isPlaying) ringtone!!.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    private fun initAction() {
        ivBack.setOnClickListener(this)
    }

    /**
     * Sends the user to this package's overlay permission screen; its return is handled through
     * RC_OVERLAY in onActivityResult.
     */
    private fun openOverlaySettings() {
        val intent = Intent(
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.parse("package:" + packageName)
        )
        try {
            startActivityForResult(intent, RC_OVERLAY)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_OVERLAY) {
            overlayEnabled = Settings.canDrawOverlays(this)
        } else if (requestCode == 5 && resultCode == RESULT_OK) {
            try {
                // The picker returns a null URI when "Silent" is chosen, so the non-null assertion
                // throws, the catch swallows it and the previous choice stays.
                ringtoneUri = data!!.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)!!
                ringtone = RingtoneManager.getRingtone(this, ringtoneUri)
                Log.e(
                    "TAG",
                    "onActivityResult:::::Uri of ringtone:::  $ringtoneUri  $ringtone  " + ringtone!!.getTitle(
                        this
                    )
                )
                findViewById<TextView>(R.id.tvRingtoneUri).text =
                    ringtone!!.getTitle(this)
                findViewById<AppCompatImageView>(R.id.imgSound).setImageResource(R.drawable.ic_baseline_play_arrow_24)
                // Switching to the device ringtone clears the bundled highlight and rebuilds the
                // list, but setAlertSoundAdapter reapplies a matching MedicineSoundType, which
                // sets selectedPosition back to that index.
                selectedPosition = -1
                setAlertSoundAdapter()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun setAlertSoundAdapter() {

        // Reloaded on every rebuild, so getPosition and the row taps always index into the current
        // array.
        soundName = context.resources.getStringArray(R.array.soundName)

        val sound_type = intent.getStringExtra("MedicineSoundType")


        // A MedicineSoundType extra that matches a list entry overrides selectedPosition,
        // including the -1 set from the preferences or extras.
        if (sound_type != "" && getPosition(sound_type!!) != -1) {
            selectedPosition = getPosition(sound_type)
        }

        val dividerDecoration = DividerItemDecoration(
            context,
            DividerItemDecoration.VERTICAL
        )
        // Add the dividers to the list
        val divider = ContextCompat.getDrawable(context, R.drawable.dividere)
        dividerDecoration.setDrawable(divider!!)

        // The adapter is rebuilt after each picker result, so the divider is added only once to
        // keep dividers from stacking.
        if (rvAlertSound.itemDecorationCount == 0) rvAlertSound.addItemDecoration(dividerDecoration)

        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvAlertSound.layoutManager = layoutManager

        alertAdapter = AlertAdapter(soundName)
        rvAlertSound.adapter = alertAdapter
    }

    /**
     * Case-insensitive linear search where the last match wins, and -1 means no match. For
     * example, with soundName ["Bell", "Chime"], the input "chime" gives 1.
     */
    private fun getPosition(soundType: String): Int {
        var position = -1
        for (i in soundName.indices) {
            if (soundName[i].equals(soundType, ignoreCase = true)) {
                position = i
            }
        }
        return position
    }

    /**
     * From Android M on, returns true if the app may write system settings, and otherwise opens
     * that settings screen and returns false. Below M it always returns false.
     */
    private fun checkSystemWritePermission(context: Context): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val retVal = Settings.System.canWrite(context)
            if (retVal) {
                return true
            } else {
                openAndroidPermissionsMenu(context)
            }
        }
        return false
    }

    private fun openAndroidPermissionsMenu(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
            intent.data = Uri.parse("package:" + context.packageName)
            context.startActivity(intent)
        }
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivBack -> onBackPressed()
        }
    }

    /**
     * Cancels without extras: it stops the bundled preview and leaves the saved preferences
     * unchanged.
     */
    override fun onBackPressed() {
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
            }
        }
        val returnIntent = Intent()
        setResult(RESULT_CANCELED, returnIntent)
        finish()
    }

    inner class AlertAdapter(var soundName: Array<String>) :
        RecyclerView.Adapter<AlertAdapter.CustomViewHolder>() {
        override fun getItemCount(): Int {
            return soundName.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.cell_sound_adapter, parent, false)
            return CustomViewHolder(view)
        }

        /**
         * A row is highlighted when its index equals selectedPosition; the following block then
         * adjusts the indicator for the -1 case depending on the mode text.
         */
        override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
            holder.tvSoundName.text = soundName[position]
            if (position == selectedPosition) {
                holder.ivIndicator.visibility = View.VISIBLE
            } else {
                holder.ivIndicator.visibility = View.GONE
            }
            if (findViewById<TextView>(R.id.tvRingtoneUri).text == getString(R.string.choose_from_device)
                && selectedPosition == -1
            ) {
                holder.ivIndicator.visibility = View.VISIBLE
            } else if (selectedPosition == -1) {
                holder.ivIndicator.visibility = View.GONE
            }
            // The row index is stored in the tag so that the click handler can read the tapped
            // position.
            holder.rltSoundSelector.tag = position
        }

        inner class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view),
            View.OnClickListener {
            lateinit var tvSoundName: TextView
            lateinit var ivIndicator: ImageView
            lateinit var rltSoundSelector: RelativeLayout

            init {
                tvSoundName = view.findViewById(R.id.tvSoundName)
                ivIndicator = view.findViewById(R.id.ivIndicator)
                rltSoundSelector = view.findViewById(R.id.rltSoundSelector)
                rltSoundSelector.setOnClickListener(this)
            }

            override fun onClick(view: View) {
                when (view.id) {
                    R.id.rltSoundSelector -> {


                        // ringtone may be null here, so the check is wrapped in try; any device
                        // preview is stopped and the play icon restored.
                        try {
                            if (ringtone!!.isPlaying) {
                                ringtone!!.stop()
                                isPlay = false
                                findViewById<AppCompatImageView>(R.id.imgSound).setImageResource(R.drawable.ic_baseline_play_arrow_24)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        ringtoneUri = null
                        ringtone = null
                        // Resetting the text switches the screen to bundled mode, which is what
                        // Done and imgSound test against.
                        findViewById<TextView>(R.id.tvRingtoneUri).text =
                            getString(R.string.choose_from_device)


                        selectedPosition = view.tag as Int
                        alertAdapter.notifyDataSetChanged()

                        try {
                            if (mediaPlayer != null) {
                                if (mediaPlayer!!.isPlaying) {
                                    mediaPlayer!!.stop()
                                }
                                mediaPlayer!!.release()
                            }

                            // The raw resource name is the entry lowercased with its spaces
                            // removed. For example, "Soft Bell" looks up raw/softbell, and
                            // getIdentifier returns 0 when no such resource exists.
                            val soundResId = context.resources.getIdentifier(
                                soundName[selectedPosition].lowercase(Locale.getDefault())
                                    .replace(" ", ""), "raw", context.packageName
                            )
                            // MediaPlayer.create returns null for a missing resource, and the
                            // following start then throws into the catch, leaving no preview
                            // playing.
                            mediaPlayer = MediaPlayer.create(context, soundResId)
                            mediaPlayer!!.start()
                            // The preview loops until another row is tapped, Done or back stops
                            // it, or onDestroy releases it.
                            mediaPlayer!!.isLooping = true
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }

    }
}
