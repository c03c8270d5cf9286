/*
 * Keeps the one current chat in memory. The envelope is fetched once and reused, and customer
 * messages are tracked by text through sending, sent or failed. Concurrent collections and
 * volatile fields let several threads share this state without locks.
 */
package com.melvinia.beacon.shared.data.chat.repository

import com.melvinia.beacon.core.domain.repository.ChatDataSource
import com.melvinia.beacon.internal.data.remote.BeaconApiClient
import com.melvinia.beacon.internal.data.remote.chat.ChatEnvelopeApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatMessageApi
import com.melvinia.beacon.internal.data.remote.chat.UserApi
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The current chat: its envelope from the chat API, the customer's messages by status, and what the
 * realtime service told of it.
 */
internal class ChatRepository(private val apiClient: BeaconApiClient) {

    @Volatile
    private var envelope: ChatEnvelopeApi? = null
    private val statuses = ConcurrentHashMap<String, ChatEventStatus>()

    val messages = CopyOnWriteArrayList<ChatMessageApi>()
    @Volatile var assignedAgent: UserApi? = null
    @Volatile var typingUser: UserApi? = null
    @Volatile var inactive = false
    @Volatile var ended = false

    /**
     * CACHE answers only the envelope already fetched, which may be null.
     */
    suspend fun getChatEnvelope(source: ChatDataSource): ChatEnvelopeApi? = when (source) {
        ChatDataSource.CACHE -> envelope
        // DEFAULT fetches only when nothing is cached, and it never answers null, since a fetch
        // returns an envelope or throws.
        ChatDataSource.DEFAULT -> envelope ?: fetchEnvelope()
        ChatDataSource.REMOTE_ONLY -> fetchEnvelope()
    }

    /**
     * Each fetch calls startChat and replaces the cached envelope with its result.
     */
    private suspend fun fetchEnvelope(): ChatEnvelopeApi = apiClient.startChat().also { envelope = it }

    fun updateStatus(text: String, status: ChatEventStatus) {
        // Statuses are keyed by message text, so two messages with the same text share one entry,
        // and the later update wins.
        statuses[text] = status
    }

    fun getStatus(text: String): ChatEventStatus? = statuses[text]

    /**
     * Sends a customer message to the chat; it ends SENT, or FAILED when the request throws.
     */
    suspend fun sendMessage(text: String) {
        updateStatus(text, ChatEventStatus.SENDING)
        try {
            // DEFAULT never yields null, so the !! cannot fail. A failing envelope fetch throws
            // inside the try, which also leaves the text FAILED.
            apiClient.sendChatMessage(getChatEnvelope(ChatDataSource.DEFAULT)!!.id, text)
            updateStatus(text, ChatEventStatus.SENT)
        } catch (exception: Exception) {
            updateStatus(text, ChatEventStatus.FAILED)
            // Rethrown after FAILED is recorded, so callers see both the error and the status.
            throw exception
        }
    }

    /**
     * An updated message replaces the one with its id; a new one goes last.
     */
    fun saveMessage(message: ChatMessageApi) {
        val index = messages.indexOfFirst { it.id == message.id }
        if (index >= 0) messages[index] = message else messages.add(message)
    }
}
