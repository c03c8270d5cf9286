/*
 * Provides one shared Moshi instance for the datastore. From it come typed adapters for plain
 * classes or for generic types such as Map<String, String>, plus a Retrofit converter factory
 * built from the same Moshi. Callers get a TypedJsonAdapter, which resolves its Moshi adapter once
 * when it is constructed and then only converts values.
 */
package com.melvinia.beacon.datastore

import com.melvinia.beacon.data.local.JsonAdapter
import com.melvinia.beacon.data.local.JsonParser
import com.melvinia.beacon.internal.core.model.adapter.BeaconCoreMoshiAdapters
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okio.BufferedSource
import retrofit2.Converter
import retrofit2.converter.moshi.MoshiConverterFactory
import java.io.IOException

internal object MoshiJsonSerializer : JsonParser {
    private val moshi: Moshi

    init {
        val newBuilder = Moshi.Builder()
        BeaconCoreMoshiAdapters
            .get()
            .forEach { newBuilder.add(it) }

        // Added after the core adapters because Moshi tries adapters in the order they were added,
        // so this reflective Kotlin factory only handles types that none of the core adapters
        // claim.
        newBuilder.add(KotlinJsonAdapterFactory())
        moshi = newBuilder.build()
    }

    /**
     * Declared after the init block, so moshi is already assigned when this initializer runs;
     * moving it above init would read an unassigned field.
     */
    private val converterFactory: Converter.Factory = MoshiConverterFactory.create(moshi)

    override fun getConverterFactory(): Converter.Factory = converterFactory

    override fun <T> forClass(type: Class<T>): TypedJsonAdapter<T> =
        TypedJsonAdapter(type)

    fun <T> forParameterized(
        type: Class<T>,
        vararg typeArgs: Class<*>
    ): TypedJsonAdapter<T> =
        TypedJsonAdapter(
            type,
            *typeArgs
        )

    class TypedJsonAdapter<T>(
        type: Class<T>,
        vararg typeArgs: Class<*>
    ) : JsonAdapter<T> {
        // Without type arguments the raw class is used; with them, a call such as (Map, String,
        // String) becomes the type Map<String, String>.
        private val adapter: com.squareup.moshi.JsonAdapter<T> = when {
            typeArgs.isEmpty() -> moshi.adapter(type)
            else -> moshi.adapter<T>(Types.newParameterizedType(type, *typeArgs))
        }

        override fun toJson(t: T): String = adapter.toJson(t)

        override fun fromJson(json: String): T? = adapter.fromJson(json)

        @Throws(IOException::class)
        override fun fromJson(source: BufferedSource): T? =
            adapter.fromJson(source)
    }
}
