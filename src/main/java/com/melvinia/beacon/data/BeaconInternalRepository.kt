/*
 * Serves Beacon data, passing most calls straight to BeaconApiClient, while config and agent
 * avatars go through BeaconDataStore with in-memory timestamps deciding when to refetch. getConfig
 * picks a path by ChatDataSource, refreshes the stored config when needed, then pushes a valid
 * config's color and labels into BeaconColors and StringResolver. The timestamps live only in this
 * instance, so a fresh instance refetches both on first use. Custom fields are requested only when
 * the stored contact form config enables them.
 */
package com.melvinia.beacon.data

import com.melvinia.beacon.BeaconDataStore
import com.melvinia.beacon.core.domain.repository.BeaconRepository
import com.melvinia.beacon.core.domain.repository.ChatDataSource
import com.melvinia.beacon.internal.core.model.ArticleApi
import com.melvinia.beacon.internal.core.model.ArticleDetailsApi
import com.melvinia.beacon.internal.core.model.ArticleSearchResponseApi
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.core.util.DeviceTime
import com.melvinia.beacon.internal.data.remote.BeaconApiClient
import com.melvinia.beacon.internal.domain.model.ArticleFeedbackBodyApi
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.domain.model.BeaconConversationsApi
import com.melvinia.beacon.internal.domain.model.ConversationApi
import com.melvinia.beacon.internal.domain.model.ConversationThreadsApi
import com.melvinia.beacon.internal.domain.model.CustomField
import com.melvinia.beacon.internal.presentation.common.BeaconColors
import com.melvinia.beacon.internal.presentation.common.StringResolver
import com.melvinia.beacon.internal.presentation.extensions.parseColor

import java.time.ZonedDateTime

internal class BeaconInternalRepository(
        private val apiClient: BeaconApiClient,
        private val datastore: BeaconDataStore,
        private val beaconColors: BeaconColors,
        private val stringResolver: StringResolver,
        private val deviceTime: DeviceTime
) : BeaconRepository {
    private var lastConfigFetch: ZonedDateTime? = null
    private var lastAgentFetch: ZonedDateTime? = null

    /**
     * True when there was no fetch yet, or when now is past lastFetch plus seconds; with 60, a
     * fetch at time t is still fresh at exactly t + 60 s and old just after.
     */
    private fun isOlderThan(lastFetch: ZonedDateTime?, seconds: Long): Boolean {
        return lastFetch == null || deviceTime.now.minusSeconds(seconds).isAfter(lastFetch)
    }

    private fun cacheConfig(config: BeaconConfigApi) {
        datastore.setConfig(config)
        lastConfigFetch = deviceTime.now
    }

    private fun isConfigExpired(): Boolean {
        // An invalid stored config counts as expired whatever its age, so DEFAULT refetches it on
        // every call until a valid one is stored.
        return !datastore.getConfig().isValid() || isOlderThan(lastConfigFetch, 60)
    }

    override suspend fun getConfig(
        source: ChatDataSource
    ): BeaconConfigApi? {
        val result = when (source) {
            ChatDataSource.DEFAULT ->
                if (isConfigExpired()) {
                    // If the network call throws, cacheConfig never runs, so the store and
                    // timestamp stay as they were and the next call retries.
                    cacheConfig(apiClient.getConfig())
                    datastore.getConfig()
                } else {
                    datastore.getConfig()
                }
            // CACHE never touches the network, even when the stored config is invalid or stale.
            ChatDataSource.CACHE -> datastore.getConfig()
            // REMOTE_ONLY ignores freshness but still stores the result and resets the timer.
            ChatDataSource.REMOTE_ONLY -> {
                cacheConfig(apiClient.getConfig())
                datastore.getConfig()
            }
        }

        // Runs on every path, including CACHE, so colors and labels follow whichever config is
        // returned.
        applyConfig(result)

        return result
    }

    private fun applyConfig(config: BeaconConfigApi) {
        // An invalid config leaves the current color and labels untouched.
        if (!config.isValid()) {
            return
        }

        beaconColors.setColor(config.display.color.parseColor())
        stringResolver.labels = config.labels
    }

    override suspend fun getArticleDetails(
        articleId: String
    ): ArticleDetailsApi {
        return apiClient.getArticleDetails(articleId)
    }

    override suspend fun getArticles(): List<ArticleApi> {
        return apiClient.getArticles()
    }

    override suspend fun getAgentAvatars(): List<BeaconAgent> {
        val hasAgentsFromCache = datastore.getAgents().isNotEmpty()

        // Refetches when the store is empty or the last fetch is over 180 seconds old; an empty
        // API answer keeps the store empty, so every later call hits the network.
        if (!hasAgentsFromCache || isOlderThan(lastAgentFetch, 180)) {
            datastore.setAgents(apiClient.getAgentAvatars())
            lastAgentFetch = deviceTime.now
        }

        return datastore.getAgents()
    }

    override suspend fun getCustomFields(): List<CustomField> {
        // The flag must be exactly true; a missing contact form config or a null flag gives an
        // empty list without a request.
        return if (datastore.getContactFormConfig()?.customFieldsEnabled != true) {
            listOf()
        } else {
            apiClient.getCustomFields()
        }
    }

    override suspend fun getConversation(
        conversationId: String
    ): ConversationApi {
        return apiClient.getConversation(conversationId)
    }

    override suspend fun getUnreadCount(): Int {
        return apiClient.getUnreadCount()
    }

    override suspend fun getConversations(page: Int): BeaconConversationsApi? {
        return apiClient.getConversations(page)
    }

    override suspend fun postArticleFeedback(articleId: String, body: ArticleFeedbackBodyApi) {
        apiClient.postArticleFeedback(articleId, body)
    }

    override suspend fun postConversationReply(
        conversationId: String,
        reply: String
    ) {
        apiClient.postConversationReply(conversationId, reply)
    }

    override suspend fun searchArticles(query: String, page: Int): ArticleSearchResponseApi? {
        return apiClient.searchArticles(query, page)
    }

    override suspend fun getConversationThreads(
        conversationId: String,
        page: Int
    ): ConversationThreadsApi {
        return apiClient.getConversationThreads(conversationId, page)
    }
}
