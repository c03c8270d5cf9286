/*
 * Applies realtime chat events to the shared ChatRepository. handleEvent maps the event name to an
 * EventType and then parses the data with the adapter that type needs. Messages go to saveMessage,
 * agent-joined and typing events store the nested event.user, and the end, inactivity and
 * stopped-typing events set flags or clear the typing user. An unknown name is only logged.
 */
package com.melvinia.beacon.internal.data.realtime

import com.melvinia.beacon.data.local.JsonParser
import com.melvinia.beacon.internal.data.remote.chat.ChatMessageApi
import com.melvinia.beacon.shared.data.chat.repository.ChatRepository
import timber.log.Timber

/**
 * Turns each realtime event of the chat's channels into the chat's state in ChatRepository.
 */
internal class RealtimeEventHandler(
    private val chatRepository: ChatRepository,
    parser: JsonParser
) {
    private val messageAdapter = parser.forClass(ChatMessageApi::class.java)
    private val userAdapter = parser.forClass(RealTimeEventWithUserApiWrapper::class.java)

    /**
     * Null when the data doesn't parse, so an unreadable agent-joined event sets assignedAgent to
     * null.
     */
    private fun user(data: String) = userAdapter.fromJson(data)?.event?.user

    fun handleEvent(eventName: String, data: String) {
        when (EventType.from(eventName)) {
            EventType.MESSAGE_ADDED, EventType.MESSAGE_UPDATED, EventType.EVENT_ADDED ->
                messageAdapter.fromJson(data)?.let { chatRepository.saveMessage(it) }
            EventType.CHAT_ENDED -> chatRepository.ended = true
            EventType.CUSTOMER_INACTIVE -> chatRepository.inactive = true
            EventType.AGENT_JOINED -> chatRepository.assignedAgent = user(data)
            EventType.USER_TYPING -> chatRepository.typingUser = user(data)
            EventType.USER_STOPPED_TYPING -> chatRepository.typingUser = null
            null -> Timber.w("Unknown realtime event $eventName")
        }
    }
}
