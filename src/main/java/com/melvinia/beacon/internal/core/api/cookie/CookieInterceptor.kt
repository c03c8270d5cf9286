package com.melvinia.beacon.internal.core.api.cookie

import n.a0
import n.i0

/**
 * Requests go on unchanged when no docs cookies are stored; otherwise a copy carrying them under
 * the Cookie header is sent.
 */
internal class CookieInterceptor(
    private val cookieDatastore: CookieDatastore
) : a0 {

    private val cookieHeaderName = "Cookie"

    override fun a(chain: a0.a): i0 {
        val originalRequest = chain.f()
        return if (cookieDatastore.hasDocsCookies()) {
            // Rebuild the request with the stored cookies as a header
            val builder = originalRequest.g().apply {
                c(
                    cookieHeaderName,
                    cookieDatastore.getDocsCookies()
                )
            }
            chain.d(builder.b())
        } else {
            chain.d(originalRequest)
        }
    }
}
