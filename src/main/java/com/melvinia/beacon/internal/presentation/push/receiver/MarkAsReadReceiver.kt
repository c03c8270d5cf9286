/*
 * Dismisses a library notification from its mark-as-read action, building a fresh
 * AndroidNotifications from the broadcast's context each time. An intent without the id extra
 * falls back to id 0.
 */
package com.melvinia.beacon.internal.presentation.push.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.melvinia.beacon.internal.presentation.push.AndroidNotifications
import com.melvinia.beacon.internal.presentation.push.notification.NotificationDisplayer.Companion.EXTRA_NOTIFICATION_ID

/**
 * The mark-as-read action: removes the notification whose id the intent carries.
 */
internal class MarkAsReadReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        AndroidNotifications(context).dismiss(intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0))
    }
}
