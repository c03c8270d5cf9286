/*
 * Accepts a URL only if its length is at most maxLength and Android's URLUtil.isValidUrl accepts
 * it; anything longer gives false without being parsed.
 */
package com.melvinia.beacon.internal.core.util

import android.webkit.URLUtil

internal class AndroidURLValidator : UrlValidator {

    override fun isValid(url: String, maxLength: Int): Boolean =
        url.takeIf { it.length <= maxLength }
            ?.let { URLUtil.isValidUrl(it) }
            ?: false
}
