/*
 * Checks name, company and avatar before they are stored. A name or company longer than 60
 * characters is cut to its first 60. An avatar is kept only if the injected UrlValidator accepts
 * it with a 200 length limit; otherwise it becomes null.
 */
package com.melvinia.beacon.datastore

import com.melvinia.beacon.internal.core.model.SpecialUserAttributesCheckResult
import com.melvinia.beacon.internal.core.util.UrlValidator
import timber.log.Timber

private const val MAX_ATTRIBUTE_LENGTH = 60
private const val URL_MAX_LENGTH = 200

internal class SpecialAttributesValidator(
    private val urlValidator: UrlValidator
) {

    /**
     * For example, a 75-character company keeps characters 0 to 59, a value of exactly 60 passes
     * unchanged, and null stays null.
     */
    private fun truncateValue(value: String?): String? =
        value?.let {
            if (value.length > MAX_ATTRIBUTE_LENGTH) {
                val truncatedValue = it.substring(0, MAX_ATTRIBUTE_LENGTH)
                Timber.d("Special attribute with value: $value was truncated to $truncatedValue as it exceeded max length")
                truncatedValue
            } else {
                it
            }
        }

    /**
     * Null stays null, and a rejected URL is logged and dropped rather than shortened.
     */
    private fun validateUrl(value: String?): String? =
        value?.let {
            if (urlValidator.isValid(it, URL_MAX_LENGTH).not()) {
                Timber.d("Special attribute with value: $value removed as it failed validation")
                null
            } else {
                it
            }
        }

    fun checkSpecialAttributes(
        name: String?,
        company: String?,
        avatar: String?
    ): SpecialUserAttributesCheckResult {
        return SpecialUserAttributesCheckResult(
            truncateValue(name),
            truncateValue(company),
            validateUrl(avatar)
        )
    }
}
