/*
 * Text styling helpers. formatTextAsHtmlWithImages parses the view's current text as HTML, with
 * images loaded through Glide and custom list rendering. It then turns plain addresses into links
 * while keeping the anchors' own targets. handleUrlClicks sends link taps to a callback. The
 * TextInputLayout functions move a field between a normal look, drawn from BeaconColors and
 * library colours, and an error look; showError(false) and resetIfNotEmpty both end in
 * initialState.
 */
package com.melvinia.beacon.internal.presentation.extensions.util

import android.content.res.ColorStateList
import android.os.Build
import android.text.Editable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.text.util.LinkifyCompat
import com.google.android.material.textfield.TextInputLayout
import com.melvinia.beacon.internal.presentation.common.BeaconColors
import com.melvinia.beacon.internal.presentation.common.widget.GlideImageGetter
import com.melvinia.beacon.internal.presentation.extensions.HtmlListTagHandler
import com.melvinia.beacon.ui.R

/**
 * The first matching state wins, so the focused entry must come before the empty catch-all set. A
 * focused box gets selectedBgFocus and any other gets defaultBg.
 */
private fun createFocusStateColors(
    @ColorInt selectedBgFocus: Int,
    @ColorInt defaultBg: Int
): ColorStateList = ColorStateList(
    arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf()),
    intArrayOf(selectedBgFocus, defaultBg)
)

internal fun TextView.formatTextAsHtmlWithImages() {
    // Null or empty text returns early and leaves the view as it is.
    if (text.isNullOrEmpty()) return
    // The getter holds this view and reassigns its text as each image arrives, so the parsed
    // result must be set on this same view.
    val imageGetter = GlideImageGetter(this)
    // The list-tag rewrite runs only on API level N and above. Older levels parse the raw text.
    val taggedHtml: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        HtmlListTagHandler.replaceHtmlListTagsWithCustomListTags(text.toString())
    } else {
        text.toString()
    }

    // A fresh HtmlListTagHandler is needed for each call because it keeps the open-list stack
    // between tags. Wrapping the result in a SpannableString gives Linkify a Spannable to add
    // spans to.
    val html = SpannableString(HtmlCompat.fromHtml(
        taggedHtml,
        HtmlCompat.FROM_HTML_MODE_LEGACY,
        imageGetter,
        HtmlListTagHandler()
    ))
    // Linkify drops the links already on the text, so the anchors' links are put back over it.
    val anchors = html.getSpans(0, html.length, URLSpan::class.java).map { Triple(it, html.getSpanStart(it), html.getSpanEnd(it)) }
    LinkifyCompat.addLinks(
        html,
        Linkify.ALL
    )
    // For each anchor, every URLSpan in its range is removed first, so the anchor's own target is
    // the only link there. For example, an anchor whose visible text is itself an address keeps
    // its href rather than the address.
    anchors.forEach { (anchor, start, end) ->
        html.getSpans(start, end, URLSpan::class.java).forEach { html.removeSpan(it) }
        html.setSpan(anchor, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    text = html
}

/**
 * Swaps each URLSpan for a ClickableSpan over the same range, so a tap passes the link's URL to
 * onClick. With a null onClick the links do nothing when tapped.
 */
internal fun TextView.handleUrlClicks(onClick: ((String) -> Unit)?) {
    // Building on the current text keeps its spans. Links added by a later formatting step would
    // not be rerouted, so this must run after steps such as formatTextAsHtmlWithImages.
    val strBuilder: SpannableStringBuilder = SpannableStringBuilder.valueOf(text)
    val urls = strBuilder.getSpans(0, strBuilder.length, URLSpan::class.java)
    urls.forEach { url ->
        strBuilder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                onClick?.invoke(url.url)
            }
        }, strBuilder.getSpanStart(url), strBuilder.getSpanEnd(url), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // The URLSpan is removed so that only the replacement span reacts to a tap.
        strBuilder.removeSpan(url)
    }
    text = strBuilder
    // Without LinkMovementMethod, ClickableSpans never receive taps.
    movementMethod = LinkMovementMethod.getInstance()
}

internal fun TextInputLayout.resetIfNotEmpty(
    textValue: Editable,
    colors: BeaconColors
) {
    // The error is cleared only once the field has text. An empty field keeps its current state.
    if (textValue.isNotEmpty()) {
        // showError(false, ...) restores the initial look with no end icon, since no errorIcon is
        // passed.
        showError(false, colors)
    }
}

internal fun TextInputLayout.initialState(
    colors: BeaconColors,
    @DrawableRes endIconDrawable: Int? = null
) {
    // A null icon turns the end icon off entirely, so an error icon shown earlier does not stay on
    // the field.
    if (endIconDrawable == null) {
        endIconMode = TextInputLayout.END_ICON_NONE
    } else {
        endIconMode = TextInputLayout.END_ICON_CUSTOM
        this.endIconDrawable = context.getDrawable(endIconDrawable)
    }
    // The stroke takes the primary colour from colors only while focused. Unfocused, and for the
    // hint and end icon, fixed library colours apply.
    boxBackgroundColor = ContextCompat.getColor(context, R.color.hs_beacon_transparent)
    setBoxStrokeColorStateList(
        createFocusStateColors(
            colors.primaryColor(),
            ContextCompat.getColor(context, R.color.hs_beacon_input_field_activation_not_focused)
        )
    )
    val hintAndIconColor = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.hs_beacon_default_hint_text))
    hintTextColor = hintAndIconColor
    setEndIconTintList(hintAndIconColor)
}

internal fun TextInputLayout.showError(
    showError: Boolean,
    colors: BeaconColors,
    @DrawableRes errorIcon: Int? = null
) {
    // The error look always uses the library's error icon; errorIcon matters only when the error
    // is cleared.
    if (showError) {
        endIconMode = TextInputLayout.END_ICON_CUSTOM
        endIconDrawable = context.getDrawable(R.drawable.hs_beacon_ic_text_input_error)
        boxBackgroundColor = ContextCompat.getColor(context, R.color.hs_beacon_input_field_error_bg)
        val errorActivationColor: Int = ContextCompat.getColor(context, R.color.hs_beacon_input_field_error_activation)
        boxStrokeColor = errorActivationColor

        createFocusStateColors(
            errorActivationColor,
            ContextCompat.getColor(context, R.color.hs_beacon_input_field_error_activation_not_focused)
        ).let {
            setBoxStrokeColorStateList(it)
            // The hint uses the same focused and unfocused error colors as the stroke.
            hintTextColor = it
            setEndIconTintList(ColorStateList.valueOf(errorActivationColor))
        }
    } else {
        // Clearing the error restores the initial styling, with errorIcon as the end icon if one
        // is given.
        initialState(colors, errorIcon)
    }
}
