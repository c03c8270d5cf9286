/*
 * Reads the WebView cookie header stored for one URL; a null result becomes an empty string, so
 * hasDocsCookies is false.
 */
package com.melvinia.beacon.internal.core.api.cookie

import android.webkit.CookieManager

/**
 * The docs site's cookies, which its pages leave in the WebView's cookie store, read for the API's
 * address so that the API's requests carry them too.
 */
internal class CookieDatastore(private val docsUrl: String) {

    fun hasDocsCookies(): Boolean = getDocsCookies().isNotEmpty()

    fun getDocsCookies(): String = CookieManager.getInstance().getCookie(docsUrl).orEmpty()
}
