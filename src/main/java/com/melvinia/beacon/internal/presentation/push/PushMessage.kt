/*
 * Turns a push payload's string map into a typed chat message. The chat-event key picks the kind,
 * and each kind reads its fields by the keys BeaconNotification shares. A payload whose event is
 * unknown or missing becomes UnsupportedMessage rather than an error, so callers can pass it over.
 */
package com.melvinia.beacon.internal.presentation.push

import com.melvinia.beacon.internal.domain.model.BeaconNotification.Companion.CHAT_EVENT_AGENT_REPLY
import com.melvinia.beacon.internal.domain.model.BeaconNotification.Companion.CHAT_EVENT_ENDED
import com.melvinia.beacon.internal.domain.model.BeaconNotification.Companion.CHAT_EVENT_INACTIVITY
import com.melvinia.beacon.internal.domain.model.BeaconNotification.Companion.KEY_AGENT_NAME
import com.melvinia.beacon.internal.domain.model.BeaconNotification.Companion.KEY_AGENT_PHOTO
import com.melvinia.beacon.internal.domain.model.BeaconNotification.Companion.KEY_BODY
import com.melvinia.beacon.internal.domain.model.BeaconNotification.Companion.KEY_CHAT_EVENT
import com.melvinia.beacon.internal.domain.model.BeaconNotification.Companion.KEY_CHAT_ID
import com.melvinia.beacon.internal.domain.model.BeaconNotification.Companion.KEY_TITLE

/**
 * The kinds of chat push message.
 */
internal sealed class PushMessage {
    data class ChatReplyMessage(val chatId: String, val agentName: String, val agentPhoto: String?, val message: String) : PushMessage()
    data class InactivityMessage(val chatId: String, val title: String, val message: String) : PushMessage()
    data class ChatEndedMessage(val chatId: String, val title: String, val message: String) : PushMessage()
    object UnsupportedMessage : PushMessage()
}

internal class NotificationFactory {
    /**
     * Throws NoSuchElementException when a supported message lacks a key it needs.
     */
    fun create(data: Map<String, String>): PushMessage = when (data[KEY_CHAT_EVENT]) {
        // getValue throws when its key is absent, so chat id, agent name and body are required
        // here. Only the photo may be missing, which gives a null agentPhoto.
        CHAT_EVENT_AGENT_REPLY -> PushMessage.ChatReplyMessage(
            data.getValue(KEY_CHAT_ID), data.getValue(KEY_AGENT_NAME), data[KEY_AGENT_PHOTO], data.getValue(KEY_BODY)
        )
        // The title is optional and becomes an empty string when missing, while chat id and body
        // are still required.
        CHAT_EVENT_INACTIVITY -> PushMessage.InactivityMessage(data.getValue(KEY_CHAT_ID), data[KEY_TITLE].orEmpty(), data.getValue(KEY_BODY))
        CHAT_EVENT_ENDED -> PushMessage.ChatEndedMessage(data.getValue(KEY_CHAT_ID), data[KEY_TITLE].orEmpty(), data.getValue(KEY_BODY))
        else -> PushMessage.UnsupportedMessage
    }
}
