/*
 * Shows chat replies in one notification per chat, whose id is the hash code of the chat id. Every
 * reply and status of that chat therefore lands in the same notification. A reply typed into it
 * comes back through sendReply, which sends it before drawing it as the user's message.
 */
package com.melvinia.beacon.internal.presentation.push.notification

import android.content.Context
import com.melvinia.beacon.internal.presentation.push.AndroidNotifications
import com.melvinia.beacon.internal.presentation.push.PushMessage.ChatReplyMessage
import com.melvinia.beacon.notification.builder.BeaconNotifier
import com.melvinia.beacon.shared.data.chat.repository.ChatRepository

/**
 * One notification a chat, with the agent's replies and the user's own.
 */
internal class ChatNotificationDisplayer(
    context: Context,
    notifier: BeaconNotifier,
    androidNotifications: AndroidNotifications,
    private val chatRepository: ChatRepository
) : NotificationDisplayer(context, notifier, androidNotifications) {

    fun show(message: ChatReplyMessage) {
        val id = message.chatId.hashCode()
        val agent = notifier.createAgentPerson(context, message.agentName, message.agentPhoto)
        display(id, message.agentName, message.message, agent, replyIntent(ACTION_CHAT_REPLY, id))
    }

    /**
     * A status of the chat, such as its end: no sender and nothing to reply to.
     */
    fun showChatStatus(chatId: String, title: String, message: String) {
        // With a null sender, display never extends the active notification and always posts it
        // afresh under the chat's id.
        display(chatId.hashCode(), title, message, null, null)
    }

    /**
     * Sends the user's reply to the chat, then adds it to the notification.
     */
    suspend fun sendReply(notificationId: Int, text: String) {
        // If sending throws, the exception leaves here before display, so the reply is never added
        // to the notification.
        chatRepository.sendMessage(text)
        display(notificationId, null, text, notifier.createUserPerson(), replyIntent(ACTION_CHAT_REPLY, notificationId))
    }
}
