/*
 * Lists the Moshi adapters for core models that the reflective adapter can't read as the API
 * writes them.
 */
package com.melvinia.beacon.internal.core.model.adapter

import com.melvinia.beacon.internal.core.model.BeaconAuthType
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * Adapters for the core models that the reflective Kotlin adapter can't read as the API writes them.
 */
internal object BeaconCoreMoshiAdapters {
    fun get(): List<Any> = listOf(AuthTypeAdapter)

    /**
     * The API writes auth types in lower case; an unknown one reads as anonymous.
     */
    private object AuthTypeAdapter {
        @ToJson
        fun toJson(type: BeaconAuthType): String = type.name.lowercase()

        @FromJson
        fun fromJson(value: String): BeaconAuthType =
            BeaconAuthType.values().firstOrNull { it.name.equals(value, ignoreCase = true) }
                ?: BeaconAuthType.ANONYMOUS
    }
}
