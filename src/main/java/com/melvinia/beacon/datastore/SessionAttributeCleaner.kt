/*
 * Filters session attribute maps, dropping and logging each entry whose key is blank or longer
 * than 200 characters, or whose value is longer than 10000 characters.
 */
package com.melvinia.beacon.datastore

import timber.log.Timber

private const val MAX_KEY_LENGTH = 200
private const val MAX_VALUE_LENGTH = 10000

class SessionAttributeCleaner {
    private fun isValidKey(key: String): Boolean {
        return !key.isBlank() && key.length <= MAX_KEY_LENGTH
    }

    /**
     * Only the length is checked, so an empty value is kept.
     */
    private fun isValidValue(value: String): Boolean {
        return value.length <= MAX_VALUE_LENGTH
    }

    private fun isValidEntry(it: Map.Entry<String, String>): Boolean {
        val isValid = isValidKey(it.key) && isValidValue(it.value)
        if (!isValid) {
            Timber.d("Session Attribute {${it.key}} removed as it failed validation")
        }

        return isValid
    }

    /**
     * The result is a new map that keeps the input's iteration order, since toMap on a list of
     * pairs builds an insertion-ordered map.
     */
    fun cleanAttributes(sessionAttributes: Map<String, String>): Map<String, String> {
        return sessionAttributes
            .mapNotNull { if (isValidEntry(it)) it.key to it.value else null }
            .toMap()
    }
}
