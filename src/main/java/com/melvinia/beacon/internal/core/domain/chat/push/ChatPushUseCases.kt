/*
 * Act on the three chat push types. The reply case shows a notification only when
 * ChatActivityForegroundStatusMonitor reports that the chat screen isn't in the foreground. The
 * inactivity and ended cases first set the matching flag on the shared ChatRepository, which
 * RealtimeEventHandler also writes, and then show a status notification for the message's chat id.
 */
package com.melvinia.beacon.internal.core.domain.chat.push

import com.melvinia.beacon.internal.presentation.push.PushMessage.ChatEndedMessage
import com.melvinia.beacon.internal.presentation.push.PushMessage.ChatReplyMessage
import com.melvinia.beacon.internal.presentation.push.PushMessage.InactivityMessage
import com.melvinia.beacon.internal.presentation.push.notification.ChatNotificationDisplayer
import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivityForegroundStatusMonitor
import com.melvinia.beacon.shared.data.chat.repository.ChatRepository

/**
 * An agent's chat reply is notified unless the chat is on screen, where the user sees it already.
 */
internal class ChatAgentReplyPushUseCase(
    private val displayer: ChatNotificationDisplayer,
    private val foregroundStatusMonitor: ChatActivityForegroundStatusMonitor
) {
    fun execute(message: ChatReplyMessage) {
        if (!foregroundStatusMonitor.isForeground()) {
            displayer.show(message)
        }
    }
}

/**
 * The customer was inactive: the chat knows it, and the user is told.
 */
internal class InactivityPushUseCase(
    private val chatRepository: ChatRepository,
    private val displayer: ChatNotificationDisplayer
) {
    fun execute(message: InactivityMessage) {
        // The flag is set whether or not the chat is on screen; the foreground check applies only
        // to agent replies.
        chatRepository.inactive = true
        displayer.showChatStatus(message.chatId, message.title, message.message)
    }
}

/**
 * The chat ended: the chat knows it, and the user is told, with nothing left to reply to.
 */
internal class ChatEndedPushUseCase(
    private val chatRepository: ChatRepository,
    private val displayer: ChatNotificationDisplayer
) {
    fun execute(message: ChatEndedMessage) {
        // Set before the notification is shown, so the repository already reports the chat as
        // ended by the time the user sees it.
        chatRepository.ended = true
        displayer.showChatStatus(message.chatId, message.title, message.message)
    }
}
