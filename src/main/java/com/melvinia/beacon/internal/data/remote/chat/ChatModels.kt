/*
 * Models the chat as the API and realtime service send it. ChatEnvelopeApi names the presence and
 * private channels to subscribe to. UserApi's type defaults to customer when absent, and a
 * message's author is optional. The enum constants keep their lowercase JSON spellings, since
 * Moshi's default enum adapter matches by name.
 */
package com.melvinia.beacon.internal.data.remote.chat

/**
 * The chat that the API started or resumed, with the realtime channels that carry its events.
 */
internal data class ChatEnvelopeApi(
    val id: String,
    val pusherPresence: String,
    val pusherPrivate: String
)

internal data class UserApi(
    val id: String,
    val name: String,
    val type: AuthorType = AuthorType.customer
)

internal enum class AuthorType { agent, customer, system }

internal enum class ChatEventType { message, isTypingMessage, lineItem, attachment, unfurledMedia }

/**
 * A customer's event on its way to the chat: TO_UPLOAD, then SENDING, then SENT or FAILED.
 */
internal enum class ChatEventStatus { TO_UPLOAD, SENDING, SENT, FAILED }

internal enum class ChatAttachmentStatus { NotDownloaded, Downloading, Downloaded }

/**
 * A message or line item of the chat, as the realtime service delivers it.
 */
internal data class ChatMessageApi(
    val id: String,
    val text: String,
    val author: UserApi? = null
)
