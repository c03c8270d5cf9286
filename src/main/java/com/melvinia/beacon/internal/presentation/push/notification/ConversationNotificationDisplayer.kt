/*
 * Shows replies to a conversation in one notification per conversation, whose id is the hash code
 * of the conversation id. onReplySent, called once a reply has gone out, adds the user's message
 * to that same notification. It keeps the same reply action, which carries the conversation id.
 */
package com.melvinia.beacon.internal.presentation.push.notification

import android.content.Context
import com.melvinia.beacon.internal.domain.model.BeaconConversationReplyNotification
import com.melvinia.beacon.internal.presentation.push.AndroidNotifications
import com.melvinia.beacon.notification.builder.BeaconNotifier

/**
 * One notification a conversation, with the agent's replies and the user's own.
 */
internal class ConversationNotificationDisplayer(
    context: Context,
    notifier: BeaconNotifier,
    androidNotifications: AndroidNotifications
) : NotificationDisplayer(context, notifier, androidNotifications) {

    fun show(notification: BeaconConversationReplyNotification) {
        val id = notification.conversationId.hashCode()
        val agent = notifier.createAgentPerson(context, notification.agentName, notification.agentPhoto)
        display(id, notification.title, notification.message, agent, conversationReplyIntent(id, notification.conversationId))
    }

    fun onReplySent(notificationId: Int, conversationId: String, message: String) {
        display(notificationId, null, message, notifier.createUserPerson(), conversationReplyIntent(notificationId, conversationId))
    }

    /**
     * Builds on the shared reply intent and adds the conversation id under EXTRA_CONVERSATION_ID.
     */
    private fun conversationReplyIntent(id: Int, conversationId: String) =
        replyIntent(ACTION_REPLY, id).putExtra(EXTRA_CONVERSATION_ID, conversationId)
}
