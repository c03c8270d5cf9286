/*
 * Hides the JSON library: a Retrofit converter factory for API bodies, and per-class adapters for
 * realtime data.
 */
package com.melvinia.beacon.data.local

import okio.BufferedSource
import retrofit2.Converter

internal interface JsonParser {
    fun getConverterFactory(): Converter.Factory

    fun <T> forClass(type: Class<T>): JsonAdapter<T>
}

internal interface JsonAdapter<T> {
    fun toJson(t: T): String

    fun fromJson(json: String): T?

    fun fromJson(source: BufferedSource): T?
}
