/*
 * Declares a URL check that also takes a length limit.
 */
package com.melvinia.beacon.internal.core.util

internal interface UrlValidator {
    fun isValid(url: String, maxLength: Int): Boolean
}
