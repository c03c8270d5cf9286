/*
 * Contract for building, showing, updating and dismissing chat notifications. Its default methods
 * build an agent Person and turn HTML strings into trimmed text for every implementation. The
 * abstract members cover the builder setup, the actions and the posting of notifications, which
 * BaseNotificationBuilder and its subclasses implement.
 */
package com.melvinia.beacon.notification.builder

import android.app.Notification
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.graphics.drawable.IconCompat
import com.melvinia.beacon.internal.presentation.common.ImageLoader
import com.melvinia.beacon.internal.presentation.extensions.fromHtml
import com.melvinia.beacon.internal.presentation.extensions.fromHtmlCompact

internal interface BeaconNotifier {

    fun createUserPerson(): Person

    fun dismissNotification(id: Int)

    fun createNotificationBuilder(
        onPressLaunchActivityIntent: Intent,
        channelId: String
    ): NotificationCompat.Builder

    fun addReplyAction(
        messageReplyIntent: Intent,
        builder: NotificationCompat.Builder
    )

    fun addMarkAsReadAction(id: Int, builder: NotificationCompat.Builder)

    /**
     * A null avatarUrl skips the image load. A null bitmap from ImageLoader leaves the Person
     * without an icon, though it still carries the agent name.
     */
    fun createAgentPerson(
        context: Context,
        agentName: String,
        avatarUrl: String?
    ): Person {
        val bitmap = avatarUrl?.let { imageUrl ->
            ImageLoader.loadBitmap(context, imageUrl)
        }

        return Person.Builder().run {
            setName(agentName)
            bitmap?.let { bmp ->
                setIcon(IconCompat.createWithBitmap(bmp))
            }
            build()
        }
    }

    /**
     * Returns whether the active notification was updated and posted again. A null title keeps the
     * title the notification already has. MessageNotificationBuilder returns false when the
     * notification has no MessagingStyle, and SilentNotificationBuilder always returns false.
     */
    fun updateActiveNotification(
        id: Int,
        activeNotification: Notification,
        notificationBuilder: NotificationCompat.Builder,
        title: String? = null,
        message: String,
        sender: Person,
        intent: Intent? = null
    ): Boolean

    /**
     * Builds and shows the notification from the provided title and message.
     *
     * Adds the reply action when an intent is given, the mark-as-read action,
     * the content title and the content message.
     */
    fun showNotification(
        id: Int,
        notificationBuilder: NotificationCompat.Builder,
        title: String,
        message: String,
        sender: Person? = null,
        intent: Intent? = null
    )

    /**
     * A null input returns null. Otherwise the converted text has its leading and trailing
     * whitespace removed.
     */
    fun formatHtml(str: String?): CharSequence? {
        return str?.fromHtml()?.trim()
    }

    /**
     * The compact variant is the one used for titles.
     */
    fun formatCompactHtml(str: String?): CharSequence? {
        return str?.fromHtmlCompact()?.trim()
    }
}
