package com.melvinia.beacon.extensions

import java.util.concurrent.TimeUnit

import n.d0

/**
 * Does nothing unless includeDebugOptions is set.
 */
fun d0.b.addLoggingInterceptors(
    includeDebugOptions: Boolean
): d0.b {
    if (!includeDebugOptions) return this

    val loggingInterceptor = n.n0.b()
        .apply { e(n.n0.b.a.BODY) }

    this.a(loggingInterceptor)

    return this
}

fun d0.b.defaultTimeouts(
    includeDebugOptions: Boolean
): d0.b {
    // Debug builds wait 240 seconds instead of 30, so slow requests can be stepped through.
    val writeTimeout = if (includeDebugOptions) 240L else 30L
    val timeout = if (includeDebugOptions) 240L else 30L

    return this.apply {
        d(timeout, TimeUnit.SECONDS)
        e(writeTimeout, TimeUnit.SECONDS)
        f(writeTimeout, TimeUnit.SECONDS)
    }
}
