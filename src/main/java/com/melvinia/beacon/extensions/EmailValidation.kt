/*
 * Checks an email with Apache Commons EmailValidator, local addresses off, top-level domains
 * allowed.
 */
package com.melvinia.beacon.extensions

import org.apache.commons.validator.routines.EmailValidator

fun String.isValidEmail(): Boolean {
    val emailValidator = EmailValidator.getInstance(false, true)
    return emailValidator.isValid(this)
}
