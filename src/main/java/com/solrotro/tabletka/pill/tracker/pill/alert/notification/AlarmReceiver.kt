package com.solrotro.tabletka.pill.tracker.pill.alert.notification

import com.solrotro.tabletka.pill.tracker.pill.alert.alarm.MyBroadcastReceiver

/**
 * MainActivity.setAlarm's receiver: the app's one alarm receiver, under this name.
 */
typealias AlarmReceiver = MyBroadcastReceiver
