/*
 * Wraps each subclass layout in a navigation drawer and handles drawer actions that open the
 * store, a share sheet or a mail app. A subclass calls setContentView as usual. The override
 * inflates activity_base as the root, puts the subclass layout inside its activity_content frame,
 * sizes the drawer panel and fills the menu list. Taps arrive in onItemClick, which matches the
 * tapped label against string resources and calls the private onClick helpers. MenuAdapter reads
 * the same two parallel lists that setCommunicationListAdapter builds. onClickHome and onClickExit
 * take a View, which matches the android:onClick signature.
 */
package com.solrotro.tabletka.pill.tracker.pill.alert.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.solrotro.tabletka.pill.tracker.pill.alert.R
import com.solrotro.tabletka.pill.tracker.pill.alert.interfaces.ConfirmDialogCallBack
import com.solrotro.tabletka.pill.tracker.pill.alert.utils.LocaleHelper
import com.solrotro.tabletka.pill.tracker.pill.alert.utils.Utils

open class BaseActivity : AppCompatActivity(), AdapterView.OnItemClickListener {
    /**
     * These labels line up by index with arrDrawerImg, and MenuAdapter reads both lists at the
     * same position, so they must keep the same length and order.
     */
    private lateinit var arrDrawerItem: ArrayList<String>
    private lateinit var arrDrawerImg: ArrayList<Int>
    private lateinit var listOfMenuItem: ListView

    private lateinit var context: Context
    /**
     * This is public so subclasses can open or close the drawer, but it is only set inside
     * setContentView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var drawerLayout: DrawerLayout
    private lateinit var menuAdapter: MenuAdapter

    /**
     * The subclass layout ends up nested inside the drawer root, so the subclass can still reach
     * its own views with findViewById after this returns.
     */
    override fun setContentView(layoutResID: Int) {
        context = this
        drawerLayout =
            LayoutInflater.from(context).inflate(R.layout.activity_base, null) as DrawerLayout
        val container = drawerLayout.findViewById(R.id.activity_content) as FrameLayout
        LayoutInflater.from(context).inflate(layoutResID, container, true)
        super.setContentView(drawerLayout)
        // The list is looked up only after super.setContentView, because it lives in the base
        // layout, which is not attached before that call.
        listOfMenuItem = findViewById(R.id.listOfMenuItem)
        // drawer panel is 300dp wide
        findViewById<LinearLayout>(R.id.llBase).post {
            // post delays this resize until the main thread's queue runs it, after the view tree
            // has been attached. For example, 300dp at density 2.0 gives 600 px.
            val width =
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 300f, resources
                        .displayMetrics
                ).toInt()
            val layoutParams: ViewGroup.LayoutParams = findViewById<LinearLayout>(R.id.llBase).layoutParams
            layoutParams.width = width
            findViewById<LinearLayout>(R.id.llBase).layoutParams = layoutParams
        }
        setCommunicationListAdapter()
    }

    /**
     * Wrapping the context before super applies the chosen locale to every resource lookup here,
     * including the drawer labels.
     */
    override fun attachBaseContext(newBase: Context?) {
        val context = newBase!!.let { LocaleHelper.setLocale(it) }
        super.attachBaseContext(context)
    }


    //region setting up drawer menu
    private fun setCommunicationListAdapter() {
        arrDrawerItem = ArrayList()
        arrDrawerItem.add(context.resources.getString(R.string.home))
        arrDrawerItem.add(context.resources.getString(R.string.send_feedback))
        arrDrawerItem.add(context.resources.getString(R.string.share_this_app))
        arrDrawerItem.add(context.resources.getString(R.string.rate_this_app))

        arrDrawerImg = ArrayList()
        arrDrawerImg.add(R.drawable.ic_menu_home)
        arrDrawerImg.add(R.drawable.ic_menu_send_feedback)
        arrDrawerImg.add(R.drawable.ic_menu_share)
        arrDrawerImg.add(R.drawable.ic_menu_rate)

        listOfMenuItem.onItemClickListener = this
        menuAdapter = MenuAdapter()
        listOfMenuItem.adapter = menuAdapter
    }

    /**
     * Items are dispatched by comparing label text, not position, so each label must be unique. A
     * label that matches no branch only closes the drawer, which the first line already does.
     */
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, l: Long) {
        drawerLayout.closeDrawer(GravityCompat.START)
        if (arrDrawerItem[position] == context.resources.getString(R.string.send_feedback)) {
            onClickContactUs()
        } else if (arrDrawerItem[position] == context.resources.getString(R.string.rate_this_app)) {
            onClickRateUs()
        } else if (arrDrawerItem[position] == context.resources.getString(R.string.share_this_app)) {
            onClickShareApp()
        } else if (arrDrawerItem[position] == context.resources.getString(R.string.more_app)) {
            onClickMoreApp()
        } else if (arrDrawerItem[position] == context.resources.getString(R.string.change_language)) {
            val changeLanguage = Intent(applicationContext, ChangeLanguageActivity::class.java)
            startActivity(changeLanguage)
        } else if (arrDrawerItem[position] == "Home") {
            drawerLayout.closeDrawer(GravityCompat.START)
        }
    }

    fun onClickHome(view: View) {
        drawerLayout.closeDrawer(GravityCompat.START)
    }

    fun onClickExit(view: View) {
        drawerLayout.closeDrawer(GravityCompat.START)
        // Okay finishes this activity; cancel leaves it open.
        val confirmDialogCallBack = object : ConfirmDialogCallBack {
            override fun Okay() {
                this@BaseActivity.finish()
            }

            override fun cancel() {
            }
        }
        val message: String = getString(R.string.exit_confirmation)
        // Shows the exit message with an empty title, and the callback decides the outcome.
        Utils.confirmationDialog(this@BaseActivity, confirmDialogCallBack, "", message)
    }

    private fun onClickMoreApp() {
        val uri = "https://play.google.com/store/apps/developer?id=Sample+Developer"
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
    }

    private fun onClickRateUs() {
        val appName = packageName
        // This tries the store app's market scheme first. If no activity can handle it,
        // ActivityNotFoundException sends the same package id to the store web page.
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$appName")
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appName")
                )
            )
        }
    }

    /**
     * Shares a store link built from this app's package name, with the app name as the subject,
     * through a chooser so the user picks where it goes.
     */
    private fun onClickShareApp() {
        val share = Intent()
        share.action = Intent.ACTION_SEND
        share.putExtra(
            Intent.EXTRA_TEXT,
            "https://play.google.com/store/apps/details?id=" + packageName
        )
        share.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name))
        share.type = "text/plain"
        startActivity(Intent.createChooser(share, resources.getString(R.string.app_name)))
    }


    private fun onClickContactUs() {

        // The first attempt pins the intent to one mail app package. If starting it throws for any
        // reason, the catch builds an unpinned intent instead.
        try {
            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.type = "plain/text"
            emailIntent.setPackage("com.google.android.gm")
            emailIntent.putExtra(
                Intent.EXTRA_EMAIL,
                arrayOf("feedback@mail.example")
            )
            if (resources
                    .getString(R.string.app_name) != null
            ) emailIntent.putExtra(
                Intent.EXTRA_SUBJECT,
                resources.getString(R.string.app_name) + " - Android"
            )
            startActivity(emailIntent)
        } catch (exception: Exception) {
            val emailIntent = Intent(Intent.ACTION_SEND)
            // The wildcard type widens the set of apps that can accept the send.
            emailIntent.type = "*/*"
            emailIntent.putExtra(
                Intent.EXTRA_EMAIL,
                arrayOf("feedback@mail.example")
            )
            emailIntent.putExtra(
                Intent.EXTRA_SUBJECT,
                resources.getString(R.string.app_name) + " - Android"
            )
            // resolveActivity checks for a handler first, so with none installed nothing happens
            // instead of an exception.
            if (emailIntent.resolveActivity(packageManager) != null) {
                startActivity(emailIntent)
            }
        }
    }

    inner class MenuAdapter : BaseAdapter() {

        /**
         * Each call inflates a new row and ignores the recycled view. Position i indexes both the
         * icon list and the label list.
         */
        override fun getView(i: Int, view: View?, viewGroup: ViewGroup?): View {
            val rowView: View =
                LayoutInflater.from(context).inflate(R.layout.row_of_drawer_item, null)
            val imgItem = rowView.findViewById(R.id.imgItem) as ImageView
            val txtItem = rowView.findViewById(R.id.txtItem) as TextView
            imgItem.setImageResource(arrDrawerImg[i])
            txtItem.text = arrDrawerItem[i]
            return rowView
        }

        /**
         * The item is its own position, so the index is the only identity used.
         */
        override fun getItem(position: Int): Any {
            return position
        }

        override fun getCount(): Int {
            return arrDrawerItem.size
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }
    }
    //endregion
}
