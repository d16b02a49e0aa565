package com.solrotro.tabletka.pill.tracker.pill.alert

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app in its host as Android does: the manifest's launcher activity, which hands over
 * to the next screen; then prints what that screen shows. Run: see the README.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun start() {
        val main = startApp()
        println("== " + main.javaClass.simpleName + " shows:")
        printTexts(main.window.decorView)
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }

    companion object {
        /** Launches the launcher activity, waits out its hand-over and starts the activity it opens. */
        fun startApp(): Activity {
            val context = RuntimeEnvironment.getApplication()
            val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
            val info = context.packageManager.resolveActivity(launch, 0)!!.activityInfo
            @Suppress("UNCHECKED_CAST")
            val splash = Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>, launch).setup().get()
            var next: Intent? = null
            for (i in 0 until 50) {
                Thread.sleep(100)
                shadowOf(Looper.getMainLooper()).idle()
                next = shadowOf(splash).nextStartedActivity
                if (next != null) break
            }
            @Suppress("UNCHECKED_CAST")
            val activity = Robolectric.buildActivity(Class.forName(next!!.component!!.className) as Class<Activity>, next).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            return activity
        }
    }
}
