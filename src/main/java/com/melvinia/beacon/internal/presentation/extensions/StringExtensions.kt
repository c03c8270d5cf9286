/*
 * Small String helpers: colour parsing, HTML parsing in the legacy and compact modes, and turning
 * addresses in plain text into links without reading HTML.
 */
package com.melvinia.beacon.internal.presentation.extensions

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.util.Linkify
import androidx.core.text.HtmlCompat
import androidx.core.text.util.LinkifyCompat

/**
 * Color.parseColor throws IllegalArgumentException for a string it cannot read, such as an unknown
 * colour name.
 */
internal fun String.parseColor(): Int = Color.parseColor(this)

internal fun String.fromHtml(): Spanned = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)

/**
 * Compact mode separates block elements with single line breaks, where legacy mode uses blank
 * lines.
 */
internal fun String.fromHtmlCompact(): Spanned = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_COMPACT)

/**
 * Plain text with its web addresses, e-mail addresses and phone numbers made links; no HTML is read.
 */
internal fun String.linkifyWithoutFromHtml(): Spannable =
    SpannableString(this).also {
        LinkifyCompat.addLinks(it, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS)
    }
