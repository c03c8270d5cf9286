package com.melvinia.beacon.internal.presentation.push.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.melvinia.beacon.internal.presentation.push.AndroidNotifications

/**
 * The mark-as-read action: removes the notification whose id the intent carries.
 */
internal class MarkAsReadReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.hasExtra(EXTRA_NOTIFICATION_ID)) {
            AndroidNotifications(context).dismiss(intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0))
        }
    }

    private companion object {
        const val EXTRA_NOTIFICATION_ID = "android.intent.extra.NOTIFICATION_ID"
    }
}
