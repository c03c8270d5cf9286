/*
 * Plain data holders for the API's replies: paged lists of conversations and of their threads,
 * each thread marked by whether the customer wrote it, plus article feedback and custom field
 * labels. They hold no logic or checks.
 */
package com.melvinia.beacon.internal.domain.model

internal data class ArticleFeedbackBodyApi(val helpful: Boolean)

internal data class ConversationApi(
    val id: String,
    val subject: String
)

internal data class BeaconConversationsApi(
    val page: Int,
    val pages: Int,
    val items: List<ConversationApi>
)

internal data class ConversationThreadsApi(
    val page: Int,
    val pages: Int,
    val items: List<ThreadApi>
) {
    internal data class ThreadApi(
        val id: String,
        val body: String,
        val fromCustomer: Boolean
    )
}

internal data class CustomField(
    val id: String,
    val label: String
)
