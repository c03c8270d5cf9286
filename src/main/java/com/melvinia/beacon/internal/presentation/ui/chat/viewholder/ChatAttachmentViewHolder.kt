/*
 * Binds one customer attachment row in the chat list: bindEvent wires the image tap and
 * accessibility text, loads the image, then applies either the failed or the normal state from
 * event.status. The image source is chosen first by whether a local Uri exists and then by
 * event.isUploaded(), giving four loader calls that all share onSuccessLoadingImage. The failed
 * and normal paths touch the same root tap listener, status text and bubble background, so each
 * path sets or clears all three to undo what a recycled row last showed.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.viewholder

import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.melvinia.beacon.core.di.koin.KoinAware
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.presentation.common.ImageLoader
import com.melvinia.beacon.internal.presentation.common.StringResolver
import com.melvinia.beacon.internal.presentation.extensions.util.hide
import com.melvinia.beacon.internal.presentation.extensions.util.makeVisible
import com.melvinia.beacon.internal.presentation.ui.chat.model.AttachmentChatEvent
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer
import org.koin.core.inject

/**
 * attachmentUploadFailsListener receives the event when a failed row's root container is tapped,
 * and onImageTap receives the event's url and the image view when the image is tapped. The
 * StringResolver is injected lazily through Koin.
 */
internal class ChatAttachmentViewHolder(
    override val containerView: View,
    val attachmentUploadFailsListener: (AttachmentChatEvent) -> Unit,
    val onImageTap: (String, View) -> Unit
) : BaseChatViewHolder<AttachmentChatEvent>(containerView), KoinAware, LayoutContainer {

    private val textProvider: StringResolver by inject()

    private fun bindStatusText() {
        with(containerView) {
            findViewById<TextView>(R.id.chatItemStatusText).text = textProvider.failedAttachmentStatusText()
            findViewById<TextView>(R.id.chatItemStatusText).makeVisible()
        }
    }

    /**
     * Passed as the completion callback to every ImageLoader call here, so the row is made visible
     * once a load succeeds.
     */
    private fun onSuccessLoadingImage() {
        itemView.makeVisible()
    }

    /**
     * Only reached with a non-null local Uri; isUploaded() picks loadUploaded over loadDownloaded
     * for the same image view.
     */
    private fun bindImage(event: AttachmentChatEvent, uri: Uri) {
        if (event.isUploaded())
            containerView.findViewById<ImageView>(R.id.chatItemImageCustomer).let { imageView ->
                ImageLoader(imageView).loadUploaded(uri, ::onSuccessLoadingImage)
            }
        else
            containerView.findViewById<ImageView>(R.id.chatItemImageCustomer).let { imageView ->
                ImageLoader(imageView).loadDownloaded(uri, ::onSuccessLoadingImage)
            }
    }

    /**
     * Hands two bubble setters to setupViewDependingOnPreviousMessage, the first setting the
     * normal failed background and the second the initial failed background; which one runs is
     * decided there from isPreviousFromSameAuthor().
     */
    private fun bindFailedBubble(event: AttachmentChatEvent) {
        containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).let { container ->
            setupViewDependingOnPreviousMessage(
                container,
                event.isPreviousFromSameAuthor(),
                {
                    containerView.findViewById<FrameLayout>(R.id.chatItemBubble)
                        .background = ContextCompat.getDrawable(
                        container.context,
                        R.drawable.hs_beacon_customer_chat_normal_bubble_failed_bg
                    )
                }, {
                    containerView.findViewById<FrameLayout>(R.id.chatItemBubble)
                        .background = ContextCompat.getDrawable(
                        container.context,
                        R.drawable.hs_beacon_customer_chat_initial_bubble_failed_bg
                    )
                })
        }
    }

    /**
     * Each tap on the root container passes this same event to attachmentUploadFailsListener,
     * called directly with no throttling.
     */
    private fun bindFailedState(event: AttachmentChatEvent) {
        with(containerView) {
            findViewById<ConstraintLayout>(R.id.chatItemRootContainer).setOnClickListener {
                attachmentUploadFailsListener.invoke(event)
            }
            bindStatusText()
            bindFailedBubble(event)
        }
    }

    /**
     * A local uri wins over the remote one. event.url is only loaded when localUri() is null.
     */
    private fun bindAttachment(event: AttachmentChatEvent) {
        val uri = event.localUri()
        if (uri != null) bindImage(event, uri) else bindPlaceholder(event)
    }

    /**
     * Remote path: with no local Uri, event.url is loaded, and isUploaded() chooses a placeholder
     * load over a fallback load.
     */
    private fun bindPlaceholder(event: AttachmentChatEvent) {
        if (event.isUploaded()) {
            containerView.findViewById<ImageView>(R.id.chatItemImageCustomer).let { imageView ->
                ImageLoader(imageView).loadWithPlaceholder(event.url, ::onSuccessLoadingImage)
            }
        } else {
            containerView.findViewById<ImageView>(R.id.chatItemImageCustomer).let { imageView ->
                ImageLoader(imageView).loadWithFallback(event.url, ::onSuccessLoadingImage)
            }
        }
    }

    /**
     * Empty lambdas leave the bubble background as bindNormalState cleared it, so only the layout
     * handling in setupViewDependingOnPreviousMessage applies.
     */
    private fun bindDefaultBubble(event: AttachmentChatEvent) {
        containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).let { container ->
            setupViewDependingOnPreviousMessage(container, event.isPreviousFromSameAuthor(), {}, {})
        }
    }

    private fun bindNormalState(event: AttachmentChatEvent) {
        with(containerView) {
            // A recycled row may still carry a failed event's tap and bubble.
            findViewById<ConstraintLayout>(R.id.chatItemRootContainer).setOnClickListener(null)
            findViewById<FrameLayout>(R.id.chatItemBubble).background = null
            findViewById<TextView>(R.id.chatItemStatusText).hide()
            bindDefaultBubble(event)
        }
    }

    fun bindEvent(event: AttachmentChatEvent) {
        with(containerView.findViewById<ImageView>(R.id.chatItemImageCustomer)) {
            setOnClickListener {
                onImageTap.invoke(event.url, containerView.findViewById<ImageView>(R.id.chatItemImageCustomer))
            }
            // Clips the image's drawing to the view outline, so a shaped outline also shapes the
            // image.
            clipToOutline = true
            contentDescription = event.fileName
        }
        // Image loading runs before the state branch, so a failed row still shows its image. For
        // example, a FAILED event with a local Uri and isUploaded() false loads through
        // loadDownloaded, then gets the failed tap, the status text and the failed bubble.
        bindAttachment(event)
        when (event.status) {
            ChatEventStatus.FAILED -> bindFailedState(event)
            else -> bindNormalState(event)
        }
    }
}
