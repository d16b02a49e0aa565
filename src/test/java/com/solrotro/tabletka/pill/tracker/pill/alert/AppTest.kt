/*
 * Robolectric tests that start the app's screens and check what the user sees and which intents
 * they send on. They cover the splash leading to MainActivity, the pill list and its empty state,
 * the drawer menu, the exit dialog, the language choice, ad settings online and offline, the
 * messaging topic, and the test alarm. Each test starts its own activities, and settings are read
 * back with Utils.getPref. The preference keys written here as literals must therefore match the
 * ones the app stores.
 */
package com.solrotro.tabletka.pill.tracker.pill.alert

import android.app.AlarmManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.RecyclerView
import ads.BannerAdView
import com.google.firebase.messaging.FirebaseMessaging
import com.solrotro.tabletka.pill.tracker.pill.alert.activity.ChangeLanguageActivity
import com.solrotro.tabletka.pill.tracker.pill.alert.activity.MainActivity
import com.solrotro.tabletka.pill.tracker.pill.alert.activity.SplashActivity
import com.solrotro.tabletka.pill.tracker.pill.alert.alarm.MyBroadcastReceiver
import com.solrotro.tabletka.pill.tracker.pill.alert.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AppTest {

    @Test
    fun splashHandsOverToMainActivity() {
        // The app started from its entry point must end on MainActivity.
        assertTrue(Launcher.startApp() is MainActivity)
    }

    @Test
    fun pillListShowsMedicinesNewestFirstOrTheEmptyState() {
        // With no medicines stored, the empty-state layout shows and the list is hidden.
        val empty = start(MainActivity::class.java)
        assertEquals(View.VISIBLE, empty.findViewById<RelativeLayout>(R.id.rltNoItem).visibility)
        assertEquals(View.GONE, empty.findViewById<RecyclerView>(R.id.rvPillList).visibility)

        // Vitamin D is inserted after Aspirin, so finding it in row 0 shows the list is newest
        // first.
        insertMedicine("Aspirin", "1 PILLS", colorType = "2", color = "None")
        insertMedicine("Vitamin D", "2 MG")
        val main = start(MainActivity::class.java)
        val list = main.findViewById<RecyclerView>(R.id.rvPillList)
        assertEquals(View.GONE, main.findViewById<RelativeLayout>(R.id.rltNoItem).visibility)
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("Vitamin D", list.row(0).findViewById<TextView>(R.id.tvCellMedicineName).text)
        assertEquals("2 MG", list.row(0).findViewById<TextView>(R.id.tvCellDosage).text)
        assertEquals("Aspirin", list.row(1).findViewById<TextView>(R.id.tvCellMedicineName).text)

        // A holder that showed the None icon keeps no picture over the colour when it is reused.
        val icon = list.row(1).findViewById<ImageView>(R.id.civDosagePhotoColor)
        assertNotNull(icon.loadedDrawable())
        list.rebind(1, 0)
        assertNull(icon.drawable)
    }

    @Test
    fun drawerMenuStartsFeedbackShareAndRate() {
        val main = start(MainActivity::class.java)
        // The menu icon opens the drawer, and settle lets the slide finish before isDrawerOpen is
        // checked.
        main.findViewById<ImageView>(R.id.ivMenu).performClick()
        settle(main)
        assertTrue(main.drawerLayout.isDrawerOpen(GravityCompat.START))
        val menu = main.findViewById<ListView>(R.id.listOfMenuItem)
        val labels = (0 until menu.childCount).map { menu.getChildAt(it).findViewById<TextView>(R.id.txtItem).text }
        // The order matters, because the clicks below use positions 1 to 3.
        assertEquals(listOf("Home", "Send feedback", "Share this app", "Rate this app"), labels)

        // Send feedback must start an ACTION_SEND mail intent with a recipient.
        menu.performItemClick(menu.getChildAt(1), 1, 1)
        val feedback = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, feedback.action)
        assertEquals("feedback@mail.example", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        menu.performItemClick(menu.getChildAt(2), 2, 2)
        val share = shadowOf(main).nextStartedActivity
        // Share must go through a chooser whose inner text ends with the app's package name.
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertTrue(share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(main.packageName))
        // No store app here: the market link fails and the web page opens.
        shadowOf(app()).checkActivities(true)
        // checkActivities makes starting an intent that no activity resolves throw, and only this
        // web intent gets a resolver, so the rate click can succeed only through that fallback.
        val web = Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/details?id=" + main.packageName))
        shadowOf(main.packageManager).addResolveInfoForIntent(web, android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        menu.performItemClick(menu.getChildAt(3), 3, 3)
        assertEquals(web.data, shadowOf(main).nextStartedActivity.data)

        // Home must close an open drawer.
        main.drawerLayout.openDrawer(GravityCompat.START)
        main.onClickHome(main.drawerLayout)
        settle(main)
        assertFalse(main.drawerLayout.isDrawerOpen(GravityCompat.START))
    }

    /** The drawer slides only while it is drawn: draw frames until it rests. */
    private fun settle(main: MainActivity) {
        val canvas = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(400, 800, android.graphics.Bitmap.Config.ARGB_8888))
        // Sixty rounds of 20 ms advance the main looper by 1.2 s in all, with a frame drawn each
        // round.
        repeat(60) {
            main.window.decorView.draw(canvas)
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        }
    }

    @Test
    fun exitAsksFirstThenOkFinishesAndCancelStays() {
        val main = start(MainActivity::class.java)
        // Back and the drawer's exit item raise the same confirmation; negative leaves the screen
        // open and positive finishes it.
        main.onBackPressed()
        assertEquals(main.getString(R.string.exit_confirmation), dialogMessage())
        clickDialog(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(main.isFinishing)
        main.onClickExit(main.drawerLayout)
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        assertTrue(main.isFinishing)
    }

    @Test
    fun changedLanguageIsMarkedStoredAndUsedAfterRestart() {
        val screen = start(ChangeLanguageActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.rvChangeLanguage)
        // Row 5 is French, and the choice is stored only when the button is pressed.
        list.row(5).performClick()
        screen.findViewById<View>(R.id.btnAddUpdate).performClick()
        assertEquals("French", Utils.getPref(app(), "change_language_type", ""))
        // Saving restarts from SplashActivity, so the new locale applies from the first screen on.
        val restart = shadowOf(screen).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, restart.component!!.className)

        // Started from the restart intent, the splash screen's resources must now use French.
        val splash = start(SplashActivity::class.java, restart)
        assertEquals("fr", splash.resources.configuration.locales[0].language)
        val reopened = start(ChangeLanguageActivity::class.java).findViewById<RecyclerView>(R.id.rvChangeLanguage)
        assertEquals(View.VISIBLE, reopened.row(5).findViewById<View>(R.id.ivIndicator).visibility)
        assertEquals(View.GONE, reopened.row(0).findViewById<View>(R.id.ivIndicator).visibility)

        // A saved name that is not in the list leaves the first language chosen.
        Utils.setPref(app(), "change_language_type", "Klingon")
        start(ChangeLanguageActivity::class.java).findViewById<View>(R.id.btnAddUpdate).performClick()
        assertEquals("English", Utils.getPref(app(), "change_language_type", ""))
    }

    @Test
    fun onlineStoresAdSettingsAndShowsTheBanner() {
        val main = start(MainActivity::class.java)
        // When online, MainActivity stores the switch as Enable, and the banner goes into
        // llAdView, the container loadBannerAd uses for AD_GOOGLE, with the stored unit id.
        assertEquals("Enable", Utils.getPref(app(), "STATUS_ENABLE_DISABLE", ""))
        val banner = main.findViewById<RelativeLayout>(R.id.llAdView)
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", (banner.getChildAt(0) as BannerAdView).adUnitId)
        assertEquals(View.GONE, main.findViewById<View>(R.id.llAdViewFacebook).visibility)
    }

    @Test
    fun offlineShowsTheInternetDialogAndNoAd() {
        val connectivity = app().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes Utils.isNetworkConnected return false.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val main = start(MainActivity::class.java)
        assertEquals(main.getString(R.string.no_internet), dialogMessage())
        // Offline, the ad switch is never stored, so loadBannerAd keeps both containers hidden.
        assertEquals("", Utils.getPref(app(), "STATUS_ENABLE_DISABLE", ""))
        assertEquals(View.GONE, main.findViewById<View>(R.id.llAdView).visibility)
        // Retry must keep the activity open.
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        assertFalse(main.isFinishing)
    }

    @Test
    fun startSubscribesToTheTopic() {
        start(MainActivity::class.java)
        // Starting MainActivity must subscribe to the reminder topic through Firebase Messaging.
        assertTrue(FirebaseMessaging.getInstance().subscribedTopics.contains("pill_reminder_topic"))
    }

    @Test
    fun setAlarmSetsAnExactAlarmTodayAt1530() {
        val main = start(MainActivity::class.java)
        // A single exact alarm at 15:30 today, aimed at MyBroadcastReceiver, is expected.
        MainActivity.setAlarm()
        val alarmManager = main.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarm = shadowOf(alarmManager).peekNextScheduledAlarm()!!
        // expected keeps the current milliseconds, so both sides are compared in whole seconds.
        val expected = Calendar.getInstance()
        expected.set(Calendar.HOUR_OF_DAY, 15)
        expected.set(Calendar.MINUTE, 30)
        expected.set(Calendar.SECOND, 0)
        assertEquals(expected.timeInMillis / 1000, alarm.triggerAtTime / 1000)
        // A window of 0 ms means the alarm is exact rather than inexact.
        assertEquals(0L, alarm.windowLengthMs)
        assertEquals(MyBroadcastReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
    }
}
