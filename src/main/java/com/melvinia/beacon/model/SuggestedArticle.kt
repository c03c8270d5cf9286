/*
 * An article suggestion whose fields are all nullable and null by default.
 */
package com.melvinia.beacon.model

data class SuggestedArticle(
    val id: String? = null,
    val text: String? = null,
    val url: String? = null
)
