/*
 * Keeps a service coming back by setting an inexact repeating alarm that sends a start intent to
 * the caller's own class. It first fires after five minutes and then about every five minutes.
 */
package com.welderex.framework.repo.mqtt.dao

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock

/**
 * Keep-alive alarm: starts the calling service again every 5 minutes, so a killed service comes
 * back.
 */
object AlarmUtils {
    private const val KEEP_INTERVAL_MS = 5 * 60 * 1000L

    fun startServiceDelayKeep(context: Context) {
        // The intent targets context.javaClass, so the context passed in must itself be the
        // service that should be restarted.
        val intent = Intent(context, context.javaClass)
        // Request code 0 together with FLAG_UPDATE_CURRENT gives one PendingIntent per class, so
        // calling again replaces the alarm instead of adding another.
        val pendingIntent = PendingIntent.getService(context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // ELAPSED_REALTIME does not wake the device; an alarm missed during sleep fires once the
        // device wakes.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
            SystemClock.elapsedRealtime() + KEEP_INTERVAL_MS, KEEP_INTERVAL_MS, pendingIntent)
    }
}
