/*
 * OkHttp builder extensions: with debug options on, body-level logging is added and timeouts grow
 * from 30 to 240 seconds.
 */
package com.melvinia.beacon.extensions

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

fun OkHttpClient.Builder.addLoggingInterceptors(
    includeDebugOptions: Boolean
): OkHttpClient.Builder {
    if (!includeDebugOptions) return this

    val loggingInterceptor = HttpLoggingInterceptor()
        .apply { setLevel(HttpLoggingInterceptor.Level.BODY) }

    this.addInterceptor(loggingInterceptor)

    return this
}

fun OkHttpClient.Builder.defaultTimeouts(
    includeDebugOptions: Boolean
): OkHttpClient.Builder {
    // The same value applies to connect, read and write timeouts.
    val timeout = if (includeDebugOptions) 240L else 30L

    return this.apply {
        connectTimeout(timeout, TimeUnit.SECONDS)
        readTimeout(timeout, TimeUnit.SECONDS)
        writeTimeout(timeout, TimeUnit.SECONDS)
    }
}
