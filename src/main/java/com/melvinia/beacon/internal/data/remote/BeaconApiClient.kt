/*
 * Exposes the widget's HTTP API as suspend functions. One Retrofit proxy of the private Api
 * interface is built per client, over an OkHttp client that adds the docs cookies and, when the
 * flag is set, logging; Moshi converts bodies both ways. Calls declared with a body type let
 * Retrofit throw HttpException on an error status, and the Response<Unit> calls go through orThrow
 * to do the same, so every method either returns its result or throws. realtimeAuth returns the
 * raw body as text for the Pusher authorizer.
 */
package com.melvinia.beacon.internal.data.remote

import com.melvinia.beacon.datastore.MoshiJsonSerializer
import com.melvinia.beacon.extensions.addLoggingInterceptors
import com.melvinia.beacon.extensions.defaultTimeouts
import com.melvinia.beacon.internal.core.api.cookie.CookieDatastore
import com.melvinia.beacon.internal.core.api.cookie.CookieInterceptor
import com.melvinia.beacon.internal.core.model.ArticleApi
import com.melvinia.beacon.internal.core.model.ArticleDetailsApi
import com.melvinia.beacon.internal.core.model.ArticleSearchResponseApi
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEnvelopeApi
import com.melvinia.beacon.internal.domain.model.ArticleFeedbackBodyApi
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.domain.model.BeaconConversationsApi
import com.melvinia.beacon.internal.domain.model.ConversationApi
import com.melvinia.beacon.internal.domain.model.ConversationThreadsApi
import com.melvinia.beacon.internal.domain.model.CustomField
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The widget's HTTP API, over OkHttp with the docs cookies and, when logs are on, body logging.
 */
internal class BeaconApiClient(
    baseUrl: String,
    cookieDatastore: CookieDatastore,
    includeDebugOptions: Boolean
) {
    /**
     * Retrofit requires the base URL to end in "/", and the relative paths below resolve against
     * it: a base ending in /api/ sends article 1's request to /api/articles/1.
     */
    private val api: Api = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(
            OkHttpClient.Builder()
                .addLoggingInterceptors(includeDebugOptions)
                .defaultTimeouts(includeDebugOptions)
                .addInterceptor(CookieInterceptor(cookieDatastore))
                .build()
        )
        .addConverterFactory(MoshiJsonSerializer.getConverterFactory())
        .build()
        .create(Api::class.java)

    suspend fun getConfig(): BeaconConfigApi = api.getConfig()

    suspend fun getAgentAvatars(): List<BeaconAgent> = api.getAgents()

    suspend fun getArticles(): List<ArticleApi> = api.getArticles()

    suspend fun getArticleDetails(articleId: String): ArticleDetailsApi = api.getArticleDetails(articleId)

    suspend fun searchArticles(query: String, page: Int): ArticleSearchResponseApi = api.searchArticles(query, page)

    /**
     * Returns Unit on success; the feedback endpoint's answer has no body to read.
     */
    suspend fun postArticleFeedback(articleId: String, body: ArticleFeedbackBodyApi) =
        api.postArticleFeedback(articleId, body).orThrow()

    suspend fun getCustomFields(): List<CustomField> = api.getCustomFields()

    suspend fun getConversations(page: Int): BeaconConversationsApi = api.getConversations(page)

    suspend fun getConversation(conversationId: String): ConversationApi = api.getConversation(conversationId)

    suspend fun getConversationThreads(conversationId: String, page: Int): ConversationThreadsApi =
        api.getConversationThreads(conversationId, page)

    /**
     * Attachments default to empty, so a caller that passes only text sends an empty list rather
     * than leaving the field out.
     */
    suspend fun postConversationReply(conversationId: String, reply: String, attachments: List<String> = emptyList()) =
        api.postConversationReply(conversationId, ReplyBodyApi(reply, attachments)).orThrow()

    /**
     * Unwraps the count from UnreadCountApi, so callers get a plain Int.
     */
    suspend fun getUnreadCount(): Int = api.getUnreadCount().count

    /**
     * A bodyless POST; the answer names the presence and private channels that carry the chat's
     * events.
     */
    suspend fun startChat(): ChatEnvelopeApi = api.startChat()

    suspend fun sendChatMessage(chatId: String, text: String) = api.sendChatMessage(chatId, ChatMessageBodyApi(text)).orThrow()

    /**
     * The realtime service's auth answer as it comes, which the Pusher client reads itself.
     */
    suspend fun realtimeAuth(channelName: String, socketId: String): String =
        api.realtimeAuth(RealtimeAuthBodyApi(channelName, socketId)).string()

    /**
     * The calls that answer with no body throw on an HTTP error as the others do.
     */
    private fun Response<Unit>.orThrow() {
        if (!isSuccessful) throw HttpException(this)
    }

    internal data class ReplyBodyApi(val text: String, val attachments: List<String>)
    internal data class UnreadCountApi(val count: Int)
    internal data class ChatMessageBodyApi(val text: String)
    internal data class RealtimeAuthBodyApi(val channelName: String, val socketId: String)

    /**
     * Paths are relative, so they resolve under the base URL.
     */
    private interface Api {
        @GET("config") suspend fun getConfig(): BeaconConfigApi
        @GET("agents") suspend fun getAgents(): List<BeaconAgent>
        @GET("articles") suspend fun getArticles(): List<ArticleApi>
        @GET("articles/{id}") suspend fun getArticleDetails(@Path("id") id: String): ArticleDetailsApi
        /**
         * The query and the page are sent as URL query parameters.
         */
        @GET("search/articles") suspend fun searchArticles(@Query("query") query: String, @Query("page") page: Int): ArticleSearchResponseApi
        @POST("articles/{id}/feedback") suspend fun postArticleFeedback(@Path("id") id: String, @Body body: ArticleFeedbackBodyApi): Response<Unit>
        @GET("custom-fields") suspend fun getCustomFields(): List<CustomField>
        @GET("conversations") suspend fun getConversations(@Query("page") page: Int): BeaconConversationsApi
        @GET("conversations/{id}") suspend fun getConversation(@Path("id") id: String): ConversationApi
        @GET("conversations/{id}/threads") suspend fun getConversationThreads(@Path("id") id: String, @Query("page") page: Int): ConversationThreadsApi
        @POST("conversations/{id}/threads") suspend fun postConversationReply(@Path("id") id: String, @Body body: ReplyBodyApi): Response<Unit>
        @GET("unread") suspend fun getUnreadCount(): UnreadCountApi
        @POST("chat") suspend fun startChat(): ChatEnvelopeApi
        @POST("chat/{id}/messages") suspend fun sendChatMessage(@Path("id") id: String, @Body body: ChatMessageBodyApi): Response<Unit>
        /**
         * Declared as ResponseBody so that Moshi doesn't parse the answer and it reaches
         * realtimeAuth as the server wrote it.
         */
        @POST("chat/realtime/auth") suspend fun realtimeAuth(@Body body: RealtimeAuthBodyApi): ResponseBody
    }
}
