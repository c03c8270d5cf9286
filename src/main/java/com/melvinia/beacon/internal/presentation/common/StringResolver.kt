/*
 * Resolves each user-facing text by key. The text function looks the key up in labels and falls
 * back to a packaged string resource when the key is absent or its value is blank. labels starts
 * empty, so every getter returns the resource until a caller assigns the map. Reassigning the map
 * affects only later calls.
 */
package com.melvinia.beacon.internal.presentation.common

import android.content.Context
import androidx.annotation.StringRes
import com.melvinia.beacon.ui.R

/**
 * The widget's texts: the config's labels where it has one, the library's own strings otherwise.
 */
internal class StringResolver(private val context: Context) {
    var labels: Map<String, String> = emptyMap()

    /**
     * For example, a labels map holding "reply" mapped to "  " still gives the packaged reply
     * string, because blank values are skipped.
     */
    private fun text(key: String, @StringRes default: Int): String =
        labels[key]?.takeIf { it.isNotBlank() } ?: context.getString(default)

    /**
     * Keys are matched exactly, case included, and some differ from the getter names. For
     * instance, escalationSearchMessageText reads "escalationSearchText" and
     * failedMessageStatusText reads "messageFailed".
     */
    fun getUserName() = text("you", R.string.hs_beacon_you)
    fun getReplyLabel() = text("reply", R.string.hs_beacon_reply)
    fun getMarkAsReadLabel() = text("markAsRead", R.string.hs_beacon_mark_as_read)
    fun escalationTitleText() = text("escalationTitle", R.string.hs_beacon_escalation_title)
    fun escalationSearchTitleText() = text("escalationSearchTitle", R.string.hs_beacon_escalation_search_title)
    fun escalationSearchMessageText() = text("escalationSearchText", R.string.hs_beacon_escalation_search_message)
    fun escalationTalkTitleText() = text("escalationTalkTitle", R.string.hs_beacon_escalation_talk_title)
    fun escalationTalkMessageText() = text("escalationTalkText", R.string.hs_beacon_escalation_talk_message)
    fun feedbackButtonText() = text("feedback", R.string.hs_beacon_feedback)
    fun failedMessageStatusText() = text("messageFailed", R.string.hs_beacon_message_failed)
    fun failedAttachmentStatusText() = text("attachmentFailed", R.string.hs_beacon_attachment_failed)
    fun tapToRetry() = text("tapToRetry", R.string.hs_beacon_tap_to_retry)
    fun imageDownloadFailed() = text("imageDownloadFailed", R.string.hs_beacon_image_download_failed)
    fun downloading() = text("downloading", R.string.hs_beacon_downloading)
}
