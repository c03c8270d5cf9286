/*
 * Defines the push payload keys and values that the push handlers share, and one parsed payload
 * type. isChat and isConversation test only the type key, so a map without that key returns false
 * from both. BeaconConversationReplyNotification.from reads the conversation id, agent name and
 * body with getValue, while a missing title or agent photo stays null.
 */
package com.melvinia.beacon.internal.domain.model

/**
 * A push payload of the library's own. Its keys are defined here, once.
 */
internal abstract class BeaconNotification {
    companion object {
        const val KEY_TYPE = "beacon_type"
        const val KEY_CONVERSATION_ID = "beacon_conversation_id"
        const val KEY_CHAT_ID = "beacon_chat_id"
        const val KEY_CHAT_EVENT = "beacon_chat_event"
        const val KEY_TITLE = "beacon_title"
        const val KEY_BODY = "beacon_body"
        const val KEY_AGENT_NAME = "beacon_agent_name"
        const val KEY_AGENT_PHOTO = "beacon_agent_photo"

        const val TYPE_CONVERSATION = "conversation"
        const val TYPE_CHAT = "chat"

        const val CHAT_EVENT_AGENT_REPLY = "agent_reply"
        const val CHAT_EVENT_INACTIVITY = "inactivity"
        const val CHAT_EVENT_ENDED = "chat_ended"

        fun isChat(data: Map<String, String>) = data[KEY_TYPE] == TYPE_CHAT

        fun isConversation(data: Map<String, String>) = data[KEY_TYPE] == TYPE_CONVERSATION
    }
}

/**
 * An agent's reply to a conversation.
 */
internal data class BeaconConversationReplyNotification(
    val conversationId: String,
    val title: String?,
    val agentName: String,
    val agentPhoto: String?,
    val message: String
) : BeaconNotification() {
    companion object {
        /**
         * Throws NoSuchElementException when a key it needs is missing.
         */
        fun from(data: Map<String, String>) = BeaconConversationReplyNotification(
            conversationId = data.getValue(KEY_CONVERSATION_ID),
            title = data[KEY_TITLE],
            agentName = data.getValue(KEY_AGENT_NAME),
            agentPhoto = data[KEY_AGENT_PHOTO],
            message = data.getValue(KEY_BODY)
        )
    }
}
