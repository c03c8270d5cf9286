/*
 * Shared by the chat and conversation displayers. display builds a notification that opens the
 * host app, then lets the notifier add the message to the one already shown under that id, or else
 * posts a new one. Every intent built here carries the notification id, so a receiver can act on
 * that same notification later.
 */
package com.melvinia.beacon.internal.presentation.push.notification

import android.content.Context
import android.content.Intent
import androidx.core.app.Person
import com.melvinia.beacon.internal.presentation.push.AndroidNotifications
import com.melvinia.beacon.notification.builder.BeaconNotifier
import com.melvinia.beacon.notification.reply.NotificationReplyReceiver

/**
 * Shows a message in the notification with the given id: it extends the one already shown where
 * the notifier can, and shows a new one otherwise.
 */
internal abstract class NotificationDisplayer(
    protected val context: Context,
    protected val notifier: BeaconNotifier,
    private val androidNotifications: AndroidNotifications
) {
    protected fun display(id: Int, title: String?, message: String, sender: Person?, replyIntent: Intent?) {
        // The host app's launch intent opens the app on tap. When the package has no launch
        // intent, an empty intent is used so the notification still builds.
        val launchIntent = (context.packageManager.getLaunchIntentForPackage(context.packageName) ?: Intent())
            .putExtra(EXTRA_NOTIFICATION_ID, id)
        val builder = notifier.createNotificationBuilder(launchIntent, AndroidNotifications.CHANNEL_ID)
        val active = androidNotifications.activeNotification(id)
        // Extending needs both a notification already showing and a sender. When either is
        // missing, or the notifier returns false, the whole notification is posted again through
        // showNotification.
        val updated = active != null && sender != null &&
            notifier.updateActiveNotification(id, active, builder, title, message, sender, replyIntent)
        if (!updated) {
            notifier.showNotification(id, builder, title.orEmpty(), message, sender, replyIntent)
        }
    }

    /**
     * The intent that the notification's reply action sends to the library's reply receiver.
     */
    protected fun replyIntent(action: String, id: Int): Intent =
        Intent(action).setClass(context, NotificationReplyReceiver::class.java)
            .putExtra(EXTRA_NOTIFICATION_ID, id)

    companion object {
        const val EXTRA_NOTIFICATION_ID = "android.intent.extra.NOTIFICATION_ID"
        const val EXTRA_CONVERSATION_ID = "com.melvinia.beacon.ui.EXTRA_CONVERSATION_ID"
        const val ACTION_REPLY = "com.melvinia.beacon.ui.ACTION_REPLY"
        const val ACTION_CHAT_REPLY = "com.melvinia.beacon.ui.ACTION_CHAT_REPLY"
    }
}
