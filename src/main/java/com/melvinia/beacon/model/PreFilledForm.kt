/*
 * Every field defaults to empty, so EMPTY_PREFILLED_FORM is the form with nothing filled in.
 */
package com.melvinia.beacon.model

/**
 * The contact form's fields, as the host pre-fills them or as the user left them in a draft.
 */
data class PreFilledForm(
    val name: String = "",
    val email: String = "",
    val subject: String = "",
    val message: String = ""
)

val EMPTY_PREFILLED_FORM = PreFilledForm()
