package com.melvinia.beacon.internal.presentation.ui.chat.viewholder

import android.view.View
import com.melvinia.beacon.core.di.component.KoinAware
import com.melvinia.beacon.internal.presentation.common.ImageLoader
import com.melvinia.beacon.internal.presentation.common.StringResolver
import com.melvinia.beacon.internal.presentation.extensions.util.fadeOut
import com.melvinia.beacon.internal.presentation.extensions.util.hide
import com.melvinia.beacon.internal.presentation.extensions.util.show
import com.melvinia.beacon.internal.presentation.ui.chat.model.AttachmentChatEvent
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.hs_beacon_item_chat_image.*

internal class ChatImageViewHolder(
    override val containerView: View,
    val onImageTap: (url: String, imageView: View) -> Unit
) : BaseChatViewHolder<AttachmentChatEvent>(containerView), KoinAware, LayoutContainer {

    private lateinit var attachmentUi: AttachmentChatEvent
    // Resolved from Koin on first use in bindLabels; the lazy is not synchronized.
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

    // Retry always goes through download, even for an attachment first bound as cached.
    private fun onError() {
        chatItemDownloadingContainer.hide()
        chatItemTapToRetry.setOnClickListener({
            downloadImage(attachmentUi.url)
        })
        chatItemImageErrorContainer.show()
    }

    private fun onStart() {
        chatItemImageErrorContainer.hide()
        chatItemDownloadingContainer.show()
    }

    private fun onSuccessLoadingImage() {
        chatItemDownloadingContainer.hide()
    }

    private fun bindLabels() {
        chatItemTapToRetryText.text = labels.tapToRetry()
        chatItemImageDownloadFailed.text = labels.imageDownloadFailed()
        chatItemDownloadingText.text = labels.downloading()
        chatItemImageAgent.contentDescription = attachmentUi.contentDescription
    }

    private fun bindAuthorAvatar(event: AttachmentChatEvent) {
        // Same author as the previous message fades the avatar out; otherwise it is rendered and
        // shown.
        chatItemRootContainer.setupViewDependingOnPreviousMessage(
            event.isFromPreviousAuthor,
            {
                chatItemAuthorAvatar.fadeOut()
            },
            {
                chatItemAuthorAvatar.renderAvatarOrInitials(event.author.photoUrl, event.author.initials)
                chatItemAuthorAvatar.show()
            }
        )
    }

    override fun bindAttachment(event: AttachmentChatEvent) {

        chatItemImageAgent.setOnClickListener({ onImageTap(event.url, chatItemImageAgent) })
        chatItemImageAgent.clipToOutline = true

        // Hide both overlays before loading so a reused holder does not keep showing the error or
        // progress state of a previous item.
        chatItemImageErrorContainer.hide()
        chatItemDownloadingContainer.hide()

        // Must be set before bindLabels and before loading starts: bindLabels reads its
        // contentDescription, and the retry listener reads its url at click time, so a retry
        // downloads whatever event is currently bound.
        attachmentUi = event
        bindLabels()

        if (event.isCached)
            loadCachedImage(event.url)
        else
            downloadImage(event.url)

        bindAuthorAvatar(event)
    }
}
