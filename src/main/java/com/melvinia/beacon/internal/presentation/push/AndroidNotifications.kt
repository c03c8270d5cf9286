/*
 * Wraps the system notification service for the library's notifications. show posts a notification
 * under an int id, dismiss removes it, and activeNotification finds it again so a displayer can
 * extend it. The same id names one notification across all three calls.
 */
package com.melvinia.beacon.internal.presentation.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import com.melvinia.beacon.ui.R

/**
 * Posts, finds and removes the library's notifications, on its own channel.
 */
internal class AndroidNotifications(private val context: Context) {
    private val manager = NotificationManagerCompat.from(context)

    fun show(id: Int, notification: Notification) {
        // Channels exist only from Android 8. The channel is registered on every show, since
        // registering an existing channel id again does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.hs_beacon_notification_channel)
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH))
        }
        manager.notify(id, notification)
    }

    fun dismiss(id: Int) {
        manager.cancel(id)
    }

    /**
     * The notification shown under this id, or null; always null before Android 6, which can't tell.
     */
    fun activeNotification(id: Int): Notification? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.getSystemService(NotificationManager::class.java).activeNotifications
                .firstOrNull { it.id == id }?.notification
        } else {
            null
        }

    companion object {
        const val CHANNEL_ID = "com.melvinia.beacon.notifications"
    }
}
