/*
 * Shows an image attachment in a chat list row, with a downloading indicator, an error panel
 * offering tap-to-retry, localized labels and the author's avatar. bindAttachment is the entry
 * point: it clears both overlays, stores the event, sets labels, then starts an ImageLoader whose
 * callbacks onStart, onSuccessLoadingImage and onError toggle the overlays. Tapping the image
 * hands its url and view to onImageTap.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.melvinia.beacon.internal.presentation.common.widget.AvatarView
import com.melvinia.beacon.core.di.koin.KoinAware
import com.melvinia.beacon.internal.presentation.common.ImageLoader
import com.melvinia.beacon.internal.presentation.common.StringResolver
import com.melvinia.beacon.internal.presentation.extensions.util.fadeOut
import com.melvinia.beacon.internal.presentation.extensions.util.hide
import com.melvinia.beacon.internal.presentation.extensions.util.makeVisible
import com.melvinia.beacon.internal.presentation.ui.chat.model.AttachmentChatEvent
import kotlinx.android.extensions.LayoutContainer
import com.melvinia.beacon.ui.R

internal class ChatImageViewHolder(
    override val containerView: View,
    val onImageTap: (url: String, imageView: View) -> Unit
) : BaseChatViewHolder<AttachmentChatEvent>(containerView), KoinAware, LayoutContainer {

    /**
     * Set in bindAttachment and read later by bindLabels and the retry listener; reading it before
     * the first bind throws.
     */
    private lateinit var attachmentUi: AttachmentChatEvent

    /**
     * These getters call findViewById on every access rather than caching the view.
     */
    private val chatItemImageAgent: ImageView get() = containerView.findViewById(R.id.chatItemImageAgent)
    private val chatItemDownloadingContainer: View get() = containerView.findViewById(R.id.chatItemDownloadingContainer)
    private val chatItemTapToRetry: View get() = containerView.findViewById(R.id.chatItemTapToRetry)
    private val chatItemImageErrorContainer: View get() = containerView.findViewById(R.id.chatItemImageErrorContainer)
    private val chatItemTapToRetryText: TextView get() = containerView.findViewById(R.id.chatItemTapToRetryText)
    private val chatItemImageDownloadFailed: TextView get() = containerView.findViewById(R.id.chatItemImageDownloadFailed)
    private val chatItemDownloadingText: TextView get() = containerView.findViewById(R.id.chatItemDownloadingText)
    private val chatItemRootContainer: ViewGroup get() = containerView.findViewById(R.id.chatItemRootContainer)
    private val chatItemAuthorAvatar: AvatarView get() = containerView.findViewById(R.id.chatItemAuthorAvatar)
    /**
     * Resolved from Koin on first use and then kept; NONE mode does no locking on that first
     * access.
     */
    private val labels: StringResolver by lazy(LazyThreadSafetyMode.NONE) { getKoin().get<StringResolver>() }

    private fun loadCachedImage(url: String) {
        ImageLoader(chatItemImageAgent).loadCached(url,
            imageLoaded = ::onSuccessLoadingImage,
            imageLoadError = ::onError,
            downloadStarted = ::onStart
        )
    }

    private fun downloadImage(url: String) {
        ImageLoader(chatItemImageAgent).download(url,
            imageLoaded = ::onSuccessLoadingImage,
            imageLoadError = ::onError,
            downloadStarted = ::onStart
        )
    }

    /**
     * The retry listener reads attachmentUi when clicked, so after the row is rebound it retries
     * the newest event's url.
     */
    private fun onError() {
        chatItemDownloadingContainer.hide()
        chatItemTapToRetry.setOnClickListener {
            downloadImage(attachmentUi.url)
        }
        chatItemImageErrorContainer.makeVisible()
    }

    /**
     * Hiding the error panel here clears the previous failure when a retry starts.
     */
    private fun onStart() {
        chatItemImageErrorContainer.hide()
        chatItemDownloadingContainer.makeVisible()
    }

    /**
     * Leaves the error panel alone, since onStart has already hidden it.
     */
    private fun onSuccessLoadingImage() {
        chatItemDownloadingContainer.hide()
    }

    private fun bindLabels() {
        chatItemTapToRetryText.text = labels.tapToRetry()
        chatItemImageDownloadFailed.text = labels.imageDownloadFailed()
        chatItemDownloadingText.text = labels.downloading()
        chatItemImageAgent.contentDescription = attachmentUi.contentDescription
    }

    /**
     * The helper picks one of two actions: fade the avatar out when the previous message has the
     * same author, or render the avatar url or initials and show it.
     */
    private fun bindAuthorAvatar(event: AttachmentChatEvent) {
        setupViewDependingOnPreviousMessage(
            chatItemRootContainer,
            event.isPreviousFromSameAuthor(),
            {
                chatItemAuthorAvatar.fadeOut()
            },
            {
                chatItemAuthorAvatar.renderAvatarOrInitials(event.author.avatarUrl, event.author.initials)
                chatItemAuthorAvatar.makeVisible()
            }
        )
    }

    fun bindAttachment(event: AttachmentChatEvent) {
        // Replaced on each bind, so the listener captures this event's url.
        chatItemImageAgent.setOnClickListener { onImageTap(event.url, chatItemImageAgent) }
        chatItemImageAgent.clipToOutline = true

        // Overlays are reset because a reused holder may still show the previous event's state.
        chatItemImageErrorContainer.hide()
        chatItemDownloadingContainer.hide()

        // Must be stored before bindLabels and loading, which both read it.
        attachmentUi = event
        bindLabels()

        // A cached event goes through loadCached; any other is downloaded.
        if (event.isCached)
            loadCachedImage(event.url)
        else
            downloadImage(event.url)

        bindAuthorAvatar(event)
    }
}
