/*
 * Reads the text typed into a notification's direct-reply field, null when the intent carries no
 * remote input results, and reads a string extra that defaults to empty.
 */
package com.melvinia.beacon.internal.presentation.extensions.util

import android.content.Intent
import androidx.core.app.RemoteInput

internal fun Intent.getDirectReplyMessage(extraKey: String): CharSequence? {
    val inputResults = RemoteInput.getResultsFromIntent(this)
    return inputResults?.getCharSequence(extraKey)
}

internal fun Intent.getStringExtraOrEmpty(extraKey: String): String =
    getStringExtra(extraKey) ?: ""
