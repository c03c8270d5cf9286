/*
 * Declares the widget's read and write operations over the HTTP API, which the graph binds to
 * BeaconInternalRepository, together with the source choice that decides whether a read may use
 * the cache.
 */
package com.melvinia.beacon.core.domain.repository

import com.melvinia.beacon.internal.core.model.ArticleApi
import com.melvinia.beacon.internal.core.model.ArticleDetailsApi
import com.melvinia.beacon.internal.core.model.ArticleSearchResponseApi
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.domain.model.ArticleFeedbackBodyApi
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.domain.model.BeaconConversationsApi
import com.melvinia.beacon.internal.domain.model.ConversationApi
import com.melvinia.beacon.internal.domain.model.ConversationThreadsApi
import com.melvinia.beacon.internal.domain.model.CustomField

/**
 * Where data is read from: DEFAULT fetches only when the cache is stale, CACHE never fetches,
 * REMOTE_ONLY always does.
 */
internal enum class ChatDataSource { DEFAULT, CACHE, REMOTE_ONLY }

internal interface BeaconRepository {
    /**
     * Nullable, so a caller must handle a config that isn't available from the chosen source; the
     * host example calls it with DEFAULT.
     */
    suspend fun getConfig(source: ChatDataSource): BeaconConfigApi?
    suspend fun getArticleDetails(articleId: String): ArticleDetailsApi
    suspend fun getArticles(): List<ArticleApi>
    suspend fun getAgentAvatars(): List<BeaconAgent>
    suspend fun getCustomFields(): List<CustomField>
    suspend fun getConversation(conversationId: String): ConversationApi
    suspend fun getUnreadCount(): Int
    /**
     * Nullable, like searchArticles, while the single-conversation and thread reads return
     * non-null results.
     */
    suspend fun getConversations(page: Int): BeaconConversationsApi?
    suspend fun postArticleFeedback(articleId: String, body: ArticleFeedbackBodyApi)
    /**
     * Takes no attachments, unlike MessageRepository.sendReply, which passes its attachment list
     * to the API client.
     */
    suspend fun postConversationReply(conversationId: String, reply: String)
    suspend fun searchArticles(query: String, page: Int): ArticleSearchResponseApi?
    suspend fun getConversationThreads(conversationId: String, page: Int): ConversationThreadsApi
}
