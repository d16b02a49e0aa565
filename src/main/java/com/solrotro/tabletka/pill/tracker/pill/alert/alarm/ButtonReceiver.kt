package com.solrotro.tabletka.pill.tracker.pill.alert.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.solrotro.tabletka.pill.tracker.pill.alert.classes.Constant

/**
 * The reminder's delete intent: swiping the notification away ends its looping tone.
 */
class ButtonReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (Constant.mediaPlayer.isPlaying) {
            Constant.mediaPlayer.stop()
        }
        Constant.ringtone?.stop()
    }
}
