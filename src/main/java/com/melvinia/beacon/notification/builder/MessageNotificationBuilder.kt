/*
 * Conversation notifications that carry a direct-reply action and a mark-as-read action, and that
 * can grow as new messages arrive. updateActiveNotification takes the MessagingStyle from the
 * posted Notification and copies its title and messages into a new style owned by the user Person.
 * It then appends the new message, adds the actions again, sets only-alert-once and posts under
 * the same id. If the active notification has no MessagingStyle, nothing is changed and the call
 * returns false.
 */
package com.melvinia.beacon.notification.builder

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationCompat.MessagingStyle
import androidx.core.app.Person
import androidx.core.app.RemoteInput
import com.melvinia.beacon.internal.presentation.common.BeaconColors
import com.melvinia.beacon.internal.presentation.common.StringResolver
import com.melvinia.beacon.internal.presentation.push.AndroidNotifications
import com.melvinia.beacon.internal.presentation.push.notification.NotificationDisplayer.Companion.EXTRA_NOTIFICATION_ID
import com.melvinia.beacon.internal.presentation.push.receiver.MarkAsReadReceiver
import com.melvinia.beacon.ui.R

internal class MessageNotificationBuilder(
    context: Context,
    beaconColors: BeaconColors,
    stringResolver: StringResolver,
    androidNotifications: AndroidNotifications
) : BaseNotificationBuilder(context, beaconColors, stringResolver, androidNotifications) {

    /**
     * Returns null when the notification carries no MessagingStyle. Otherwise the copy uses
     * createUserPerson as its user, not the user of the extracted style.
     */
    private fun getMessagingStyle(
        notification: Notification
    ): NotificationCompat.MessagingStyle? {
        val style = MessagingStyle.extractMessagingStyleFromNotification(notification)

        return if (style != null) {
            MessagingStyle(createUserPerson()).also {
                it.conversationTitle = style.conversationTitle
                copyMessages(style.messages, it)
            }
        } else {
            null
        }
    }

    /**
     * A null or empty list adds nothing. Each message is rebuilt from its text, timestamp and
     * person only.
     */
    private fun copyMessages(
        messages: MutableList<MessagingStyle.Message>?,
        messagingStyle: MessagingStyle
    ) {
        messages ?: return

        if (messages.isEmpty()) return

        // Once 5 messages are reached, drop the oldest one before copying the rest.
        if (messages.size >= 5) {
            messages.removeAt(0)
        }

        messages.forEach { message ->
            messagingStyle.addMessage(
                MessagingStyle.Message(
                    message.text,
                    message.timestamp,
                    message.person
                )
            )
        }
    }

    /**
     * The RemoteInput key matches the key ConversationReplyHandler passes to
     * getDirectReplyMessage. The typed text is read back under that key.
     */
    override fun addReplyAction(
        messageReplyIntent: Intent,
        builder: NotificationCompat.Builder
    ) {
        val replyLabel = stringResolver.getReplyLabel()

        val remoteInput = RemoteInput.Builder("com.melvinia.beacon.ui.NOTIFICATION_KEY_REPLY")
            .setLabel(replyLabel)
            .build()

        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent
        // with those of the given intent. The notification id as the request code gives each
        // notification its own, so that one reply action does not send another's extras. It stays
        // mutable, so that Android can add the typed reply to it.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            messageReplyIntent.getIntExtra(EXTRA_NOTIFICATION_ID, 0),
            messageReplyIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )

        // The same label names both the action button and the input field.
        val action = NotificationCompat.Action.Builder(
            R.drawable.hs_beacon_notif_action_reply,
            replyLabel,
            pendingIntent
        )
        action.addRemoteInput(remoteInput)
        val replyAction = action.build()
        builder.addAction(replyAction)
    }

    /**
     * Sends a broadcast to MarkAsReadReceiver with the notification id as an extra. The same id is
     * the request code, so each notification gets its own PendingIntent. FLAG_UPDATE_CURRENT
     * refreshes its extras.
     */
    override fun addMarkAsReadAction(id: Int, builder: NotificationCompat.Builder) {
        val readIntent = Intent(context, MarkAsReadReceiver::class.java).apply {
            putExtra(EXTRA_NOTIFICATION_ID, id)
        }

        val readPendingIntent = PendingIntent.getBroadcast(
            context,
            id, readIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val markReadAction =
            NotificationCompat.Action.Builder(
                android.R.drawable.ic_notification_clear_all,
                stringResolver.getMarkAsReadLabel(),
                readPendingIntent
            ).apply {
                // The semantic action marks this button as mark-as-read to the system, beyond its
                // label.
                setSemanticAction(NotificationCompat.Action.SEMANTIC_ACTION_MARK_AS_READ)
            }.build()

        builder.addAction(markReadAction)
    }

    /**
     * Builds on the state of the active notification and not on the given builder's earlier style,
     * so the messages already shown are kept.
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
        val formattedMessage = formatHtml(message)

        val formattedTitle = formatCompactHtml(title)

        // Returns before anything is posted or changed when the notification has no
        // MessagingStyle.
        val messagingStyle = getMessagingStyle(activeNotification)
            ?: return false

        // A null title keeps the conversation title copied from the active notification.
        formattedTitle?.let { messagingStyle.conversationTitle = it }
        // The new message is stamped with the current time and sent by the given sender, after the
        // copied messages. After a trim, a thread of 5 becomes 4 plus this one.
        messagingStyle.addMessage(
            MessagingStyle.Message(
                formattedMessage,
                System.currentTimeMillis(),
                sender
            )
        )

        intent?.run { addReplyAction(this, notificationBuilder) }
        addMarkAsReadAction(id, notificationBuilder)

        // A new title goes to both the messaging style and the content title.
        formattedTitle?.let { notificationBuilder.setContentTitle(it) }
        notificationBuilder.setStyle(messagingStyle)
        // The notification is posted again under the same id, and only-alert-once keeps it from
        // sounding or vibrating again while it is still showing.
        notificationBuilder.setOnlyAlertOnce(true)

        val notification = notificationBuilder.build()
        androidNotifications.show(id, notification)
        return true
    }
}
