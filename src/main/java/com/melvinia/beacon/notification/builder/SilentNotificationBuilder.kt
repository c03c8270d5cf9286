/*
 * Notifier variant that adds no actions and never updates an active notification. Because reply
 * and mark-as-read are no-ops, showNotification from the base class posts only the content, the
 * optional style and the content intent. updateActiveNotification returns false without touching
 * the notification.
 */
package com.melvinia.beacon.notification.builder

import android.app.Notification
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import com.melvinia.beacon.internal.presentation.common.BeaconColors
import com.melvinia.beacon.internal.presentation.common.StringResolver
import com.melvinia.beacon.internal.presentation.push.AndroidNotifications

internal class SilentNotificationBuilder(
    context: Context,
    beaconColors: BeaconColors,
    stringResolver: StringResolver,
    androidNotifications: AndroidNotifications
) : BaseNotificationBuilder(context, beaconColors, stringResolver, androidNotifications) {

    /**
     * Nothing is added, even when showNotification receives a reply intent.
     */
    override fun addReplyAction(
        messageReplyIntent: Intent,
        builder: NotificationCompat.Builder
    ) {
        // Do Nothing
    }

    override fun addMarkAsReadAction(id: Int, builder: NotificationCompat.Builder) {
        // Do Nothing
    }

    /**
     * Always returns false and leaves the notification as it is, whatever arguments are given.
     */
    override fun updateActiveNotification(
        id: Int,
        activeNotification: Notification,
        notificationBuilder: NotificationCompat.Builder,
        title: String?,
        message: String,
        sender: Person,
        intent: Intent?
    ): Boolean {
        // Do Nothing
        return false
    }
}
