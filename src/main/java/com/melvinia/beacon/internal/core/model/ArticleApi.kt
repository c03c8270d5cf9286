/*
 * Article shapes the API returns: list entries, one article's text, and a page of search results.
 */
package com.melvinia.beacon.internal.core.model

internal data class ArticleApi(
    val id: String,
    val title: String
)

internal data class ArticleDetailsApi(
    val id: String,
    val title: String,
    val text: String
)

internal data class ArticleSearchResponseApi(
    val page: Int,
    val pages: Int,
    val items: List<ArticleApi>
)
