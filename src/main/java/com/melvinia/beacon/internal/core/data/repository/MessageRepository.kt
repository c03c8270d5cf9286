/*
 * Passes a reply and its attachments to BeaconApiClient, which throws HttpException on an error
 * status.
 */
package com.melvinia.beacon.internal.core.data.repository

import com.melvinia.beacon.internal.data.remote.BeaconApiClient

/**
 * Sends the customer's replies to their conversations.
 */
internal class MessageRepository(private val apiClient: BeaconApiClient) {
    suspend fun sendReply(conversationId: String, message: String, attachments: List<String>) {
        apiClient.postConversationReply(conversationId, message, attachments)
    }
}
