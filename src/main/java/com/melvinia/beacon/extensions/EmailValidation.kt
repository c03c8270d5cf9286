package com.melvinia.beacon.extensions

fun String.isValidEmail(): Boolean {
    // A new validator is built on every call.
    val emailValidator = f.a.a.a.a.b.a(false, true)
    return emailValidator.b(this)
}
