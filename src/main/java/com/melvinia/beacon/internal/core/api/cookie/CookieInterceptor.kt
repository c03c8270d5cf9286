/*
 * OkHttp interceptor that adds the datastore's docs cookies as a Cookie header when it has any,
 * and otherwise passes the original request on unchanged.
 */
package com.melvinia.beacon.internal.core.api.cookie

import okhttp3.Interceptor
import okhttp3.Response

internal class CookieInterceptor(
    private val cookieDatastore: CookieDatastore
) : Interceptor {

    private val cookieHeaderName = "Cookie"

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        return if (cookieDatastore.hasDocsCookies()) {
            // Rebuild the request with the stored cookies as a header
            val builder = originalRequest.newBuilder().apply {
                // OkHttp's header() replaces any Cookie header already on the request instead of
                // adding a second one.
                header(
                    cookieHeaderName,
                    cookieDatastore.getDocsCookies()
                )
            }
            chain.proceed(builder.build())
        } else {
            chain.proceed(originalRequest)
        }
    }
}
