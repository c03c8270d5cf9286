/*
 * Data holder that carries nullable name, company and avatar URL strings as one result.
 */
package com.melvinia.beacon.internal.core.model

internal data class SpecialUserAttributesCheckResult(
    val validName: String?,
    val validCompany: String?,
    val validAvatarURL: String?
)
