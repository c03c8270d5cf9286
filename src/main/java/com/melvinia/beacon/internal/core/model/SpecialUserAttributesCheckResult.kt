package com.melvinia.beacon.internal.core.model

/**
 * Result of checking the special user attributes; each field is nullable independently.
 */
internal data class SpecialUserAttributesCheckResult(
    val validCompany: String?,
    val validJobTitle: String?,
    val validAvatarURL: String?
)
