/*
 * Shows the new_splash layout for about 1.5 seconds, then replaces itself with MainActivity.
 * attachBaseContext runs before onCreate and passes on the context returned by
 * LocaleHelper.setLocale; onCreate sets the layout and then starts the timer thread.
 */
package com.solrotro.tabletka.pill.tracker.pill.alert.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Window

import androidx.appcompat.app.AppCompatActivity

import com.solrotro.tabletka.pill.tracker.pill.alert.R
import com.solrotro.tabletka.pill.tracker.pill.alert.utils.LocaleHelper

@Suppress("DEPRECATION")
class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // Window features must be requested before setContentView; if the request fails, the
            // error is only printed and the splash still loads.
            window.requestFeature(Window.FEATURE_NO_TITLE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        setContentView(R.layout.new_splash)
        if (intent.extras != null) {
            Log.e("TAG", "onCreate:::::activity_splash $intent")
        }
        startNextActivity()
    }

    override fun attachBaseContext(base: Context) {
        val newBase = LocaleHelper.setLocale(base)
        super.attachBaseContext(newBase)
    }

    // Waits briefly on a background thread, then opens the main screen.
    private fun startNextActivity() {
        try {
            val timerThread: Thread = object : Thread() {
                override fun run() {
                    synchronized(this@SplashActivity) {
                        // Sleeping on this worker thread keeps the main thread free to draw the
                        // splash.
                        sleep(1500)
                        runOnUiThread {
                            // Finishing keeps the splash off the back stack, so Back from
                            // MainActivity cannot return to it.
                            finish()
                            val intent = Intent(this@SplashActivity, MainActivity::class.java)
                            startActivity(intent)
                        }
                    }
                }
            }
            timerThread.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
