/*
 * Names the chat's realtime events and the wrappers for events that carry a user. from matches
 * names exactly, so a name that differs only in case gives null, which RealtimeEventHandler logs
 * as unknown. The wrappers mirror JSON nested as event, then user.
 */
package com.melvinia.beacon.internal.data.realtime

import com.melvinia.beacon.internal.data.remote.chat.UserApi

/**
 * The chat's realtime events. A channel binds each by its name (toString), and a client event is
 * sent under the same name, which the service requires to start with "client-".
 */
internal enum class EventType(val eventName: String) {
    MESSAGE_ADDED("message-added"),
    MESSAGE_UPDATED("message-updated"),
    EVENT_ADDED("event-added"),
    CHAT_ENDED("chat-ended"),
    CUSTOMER_INACTIVE("customer-inactive"),
    AGENT_JOINED("agent-joined"),
    USER_TYPING("client-typing"),
    USER_STOPPED_TYPING("client-stopped-typing");

    override fun toString() = eventName

    companion object {
        fun from(eventName: String): EventType? = values().firstOrNull { it.eventName == eventName }
    }
}

internal data class RealTimeEventUserWrapper(val user: UserApi)

internal data class RealTimeEventWithUserApiWrapper(val event: RealTimeEventUserWrapper)
