/*
 * Handles the end of a chat: notifyChatEnded reports it in a coroutine, then on the UI context
 * moves the state either to a rating request or to ended.
 */
package com.melvinia.beacon.internal.presentation.ui.chat

import androidx.arch.core.util.Function
import com.melvinia.beacon.core.common.event.ConsumableEvent
import com.melvinia.beacon.core.data.model.chat.ChatItem
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ChatReducer {

    /**
     * Routes any uncaught exception from coroutines that use this handler to onError.
     */
    private val errorHandler = CoroutineExceptionHandler { _, exception ->
        onError(exception)
    }

    /**
     * Wraps a chat item in a ConsumableEvent, so it can be handed on as a one-shot event.
     */
    private object ChatWrapMapper : Function<ChatItem, ConsumableEvent<ChatItem>> {
        override fun apply(
            response: ChatItem
        ): ConsumableEvent<ChatItem> {
            return ConsumableEvent(response)
        }
    }

    /**
     * Reports the chat end, then asks for a rating when ratings are enabled and the chat can be
     * rated; otherwise marks the chat as ended.
     */
    private fun notifyChatEnded(chatId: String, endReason: ChatViewState.EndReason) {
        launch {
            chatEndpoint.sendChatEnded(chatIdResolver.resolve(chatId))
            // The state is read and updated on the UI context, and only after sendChatEnded
            // returns.
            withContext(uiContext) {
                // If ratings are off, the reason is not Rateable, or no agent is set, the chat
                // ends without a rating request.
                if (datastore.beaconConfig().ratingsEnabled && endReason is ChatViewState.EndReason.Rateable && currentState().agent != null) {
                    updateState(currentState().copy(status = ChatStatus.RATE_CHAT, ratingRequested = true, endReason = endReason))
                } else {
                    finishChat()
                    updateState(currentState().copy(status = ChatStatus.ENDED, endReason = endReason))
                }
            }
        }
    }
}
