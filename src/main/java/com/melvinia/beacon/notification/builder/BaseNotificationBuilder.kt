/*
 * Shared building blocks for the notifier implementations: the user's Person, a preset
 * NotificationCompat.Builder that opens an activity when tapped, and the step that shows a
 * notification through AndroidNotifications. Subclasses supply addReplyAction, addMarkAsReadAction
 * and updateActiveNotification. showNotification calls the first two, so which actions a
 * notification gets depends on the subclass. A builder from createNotificationBuilder can be
 * passed to showNotification, which formats the HTML title and message, adds a MessagingStyle when
 * a sender is given, then builds the notification and posts it under the given id.
 */
package com.melvinia.beacon.notification.builder

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.graphics.drawable.IconCompat
import com.melvinia.beacon.internal.presentation.common.BeaconColors
import com.melvinia.beacon.internal.presentation.common.StringResolver
import com.melvinia.beacon.internal.presentation.push.AndroidNotifications
import com.melvinia.beacon.internal.presentation.push.notification.NotificationDisplayer.Companion.EXTRA_NOTIFICATION_ID
import com.melvinia.beacon.ui.R

/**
 * Stays abstract because it leaves the action methods and updateActiveNotification of
 * BeaconNotifier to subclasses.
 */
internal abstract class BaseNotificationBuilder(
    protected val context: Context,
    private val beaconColors: BeaconColors,
    protected val stringResolver: StringResolver,
    protected val androidNotifications: AndroidNotifications
) : BeaconNotifier {

    /**
     * The name comes from the string resolver and the icon is a drawable tinted with the primary
     * color. MessageNotificationBuilder uses this Person as the user of every MessagingStyle it
     * rebuilds.
     */
    override fun createUserPerson(): Person {
        return Person.Builder().run {
            setName(stringResolver.getUserName())
            IconCompat.createWithResource(context, R.drawable.hs_beacon_ic_push_nofication_user)
                .apply {
                    // The tint is applied before the icon is handed to setIcon, so the Person
                    // holds the tinted icon.
                    setTint(beaconColors.primaryColor())
                }
                .also { iconCompat -> setIcon(iconCompat) }
            build()
        }
    }

    override fun dismissNotification(id: Int) {
        androidNotifications.dismiss(id)
    }

    /**
     * When the intent carries no EXTRA_NOTIFICATION_ID, the request code falls back to 0, so all
     * such intents share that request code.
     */
    override fun createNotificationBuilder(
        onPressLaunchActivityIntent: Intent,
        channelId: String
    ): NotificationCompat.Builder {
        // FLAG_ONE_SHOT lets this content intent fire only once. The notification id as the request
        // code gives each notification its own, so that one tap does not spend another's.
        val pendingIntent = PendingIntent.getActivity(
            context,
            onPressLaunchActivityIntent.getIntExtra(EXTRA_NOTIFICATION_ID, 0),
            onPressLaunchActivityIntent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )

        // Color, small icon, default notification sound and auto-cancel are set on every builder
        // made here. Auto-cancel removes the notification once its content intent is tapped.
        return NotificationCompat.Builder(context, channelId)
            .apply {
                setColor(beaconColors.primaryColor())
                setSmallIcon(R.drawable.hs_beacon_ic_notification)
                setAutoCancel(true)
                setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                setContentIntent(pendingIntent)
            }
    }

    /**
     * The title goes through the compact HTML formatter and the message through the full one. Both
     * come back trimmed.
     */
    override fun showNotification(
        id: Int,
        notificationBuilder: NotificationCompat.Builder,
        title: String,
        message: String,
        sender: Person?,
        intent: Intent?
    ) {
        val formattedMessage = formatHtml(message)
        val formattedTitle = formatCompactHtml(title)

        // The style is tied to the builder through setBuilder. With no sender, the notification
        // has only a plain content title and text.
        sender?.let {
            NotificationCompat.MessagingStyle(it).also { style ->
                style.conversationTitle = formattedTitle
                style.addMessage(formattedMessage, System.currentTimeMillis(), it)
                style.setBuilder(notificationBuilder)
            }
        }

        // The reply action is added only when an intent is given. The mark-as-read action is
        // always requested, though either may do nothing in a subclass.
        intent?.run { addReplyAction(this, notificationBuilder) }

        addMarkAsReadAction(id, notificationBuilder)

        // These are set even when a MessagingStyle was attached, so the builder carries title and
        // text in both cases.
        notificationBuilder.setContentTitle(formattedTitle)
        notificationBuilder.setContentText(formattedMessage)
        val notification = notificationBuilder.build()
        androidNotifications.show(id, notification)
    }
}
