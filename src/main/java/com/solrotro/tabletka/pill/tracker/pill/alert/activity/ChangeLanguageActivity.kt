/*
 * Lists the entries of the languages string array, lets the user mark one, and on confirm saves
 * that entry under the "change_language_type" preference and restarts the app at SplashActivity.
 * The activity and its inner adapter share selectedPosition. setLanguageAdapter seeds it from the
 * saved preference, row taps overwrite it and redraw the list, and the confirm button reads it.
 * attachBaseContext runs before onCreate and wraps the base context with LocaleHelper.
 * setLanguageAdapter must run before any click can read languageList.
 */
package com.solrotro.tabletka.pill.tracker.pill.alert.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solrotro.tabletka.pill.tracker.pill.alert.R
import com.solrotro.tabletka.pill.tracker.pill.alert.utils.LocaleHelper
import com.solrotro.tabletka.pill.tracker.pill.alert.utils.Utils

class ChangeLanguageActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Index into languageList of the marked row. It stays at 0, the first entry, until a saved
     * match or a tap changes it.
     */
    var selectedPosition: Int = 0
    lateinit var languageList: Array<String>
    lateinit var context: Context
    lateinit var layoutManager: LinearLayoutManager
    lateinit var languagesAdapter: LanguagesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_language)
        supportActionBar!!.hide()
        context = this
        initAction()
        setLanguageAdapter()

        val adLayout = findViewById<RelativeLayout>(R.id.llAdView)
        val adLayoutFacebook = findViewById<LinearLayout>(R.id.llAdViewFacebook)
        Utils.loadBannerAd(adLayout, adLayoutFacebook, context)
    }

    private fun initAction() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnAddUpdate).setOnClickListener(this)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleHelper.setLocale(base))
    }

    override fun onClick(view: View) {
        if (view.id == R.id.ivBack) {
            onBackPressed()
        } else if (view.id == R.id.btnAddUpdate) {
            // Stores the entry's display text, not its index, so getPosition can match it back
            // later while ignoring case. Resetting the index afterwards means a reused instance
            // starts again from the first row.
            Utils.setPref(context, "change_language_type", languageList[selectedPosition])
            selectedPosition = 0

            // CLEAR_TOP with NEW_TASK starts the splash screen afresh, and finishAffinity closes
            // this activity and those below it in its task, so the app's screens are rebuilt from
            // the splash onward.
            val i = Intent(applicationContext, SplashActivity::class.java)
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(i)
            finishAffinity()
        }
    }


    private fun setLanguageAdapter() {
        languageList = context.resources.getStringArray(R.array.languages)

        // An empty string means no language was saved yet, so the first entry stays selected, as
        // it does for a saved name that is not in the list.
        var languageTypeTemp: String = Utils.getPref(context, "change_language_type", "")!!
        // For example, a saved "english" against a list holding "English" at index 2 gives
        // selectedPosition 2. A saved name absent from the list returns -1 and leaves the index
        // unchanged.
        if (languageTypeTemp != "" && getPosition(languageTypeTemp) != -1) {
            selectedPosition = getPosition(languageTypeTemp)
        }

        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(context, R.drawable.dividere)
        dividerItemDecoration.setDrawable(drawable!!)
        findViewById<RecyclerView>(R.id.rvChangeLanguage).addItemDecoration(dividerItemDecoration)

        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvChangeLanguage).layoutManager = layoutManager
        // The adapter gets the same array the activity searched, so its row positions are the
        // indices getPosition returns.
        languagesAdapter = LanguagesAdapter(languageList)
        findViewById<RecyclerView>(R.id.rvChangeLanguage).adapter = languagesAdapter
    }

    /**
     * Matching ignores case. With duplicate entries the last match wins. The result is -1 when
     * nothing matches.
     */
    private fun getPosition(language: String): Int {
        var position = -1
        for (index in languageList.indices) {
            if (languageList[index].compareTo(language, ignoreCase = true) == 0) {
                position = index
            }
        }
        return position
    }

    inner class LanguagesAdapter(var languageList: Array<String>) :
        RecyclerView.Adapter<LanguagesAdapter.CustomViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.cell_change_language, parent, false)
            return CustomViewHolder(view)
        }

        override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
            // Only the row whose position equals selectedPosition shows the indicator. All others
            // hide it, so a recycled view never keeps an old mark.
            holder.tvSoundName.text = languageList[position]
            if (position == selectedPosition) {
                holder.ivIndicator.visibility = View.VISIBLE
            } else {
                holder.ivIndicator.visibility = View.GONE
            }
            // The position is kept as the clickable layout's tag so the holder's click handler can
            // tell which row was tapped.
            holder.rltSoundSelector.tag = position
        }

        override fun getItemCount(): Int {
            return languageList.size
        }

        inner class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
            var tvSoundName: TextView
            var ivIndicator: ImageView
            var rltSoundSelector: RelativeLayout

            init {
                tvSoundName = view.findViewById(R.id.tvSoundName)
                ivIndicator = view.findViewById(R.id.ivIndicator)
                rltSoundSelector = view.findViewById(R.id.rltSoundSelector)
                rltSoundSelector.setOnClickListener(this)
            }

            override fun onClick(view: View) {
                if (view.id == R.id.rltSoundSelector) {
                    // A tap only moves the mark; nothing is saved until the confirm button is
                    // pressed. notifyDataSetChanged rebinds every visible row, so the previous row
                    // loses its indicator.
                    selectedPosition = (view.tag as Int)
                    languagesAdapter.notifyDataSetChanged()
                }
            }
        }
    }

}
