/*
 * Draws a customer's non-image attachment row, which the factory creates for the customer generic
 * attachment layout. bind writes the file name and then picks one of two paths by status. The
 * failed path sends taps on the whole row to attachmentUploadFailsListener, turns off taps on the
 * name, shows a status line and uses the failed bubble backgrounds. The sent path clears the row
 * tap, hides the status line, opens the attachment on a throttled name tap and uses the normal
 * bubbles. Each path resets every listener and view it touches, so a recycled holder keeps nothing
 * from its previous event.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.melvinia.beacon.core.di.koin.KoinAware
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.presentation.common.ClickThrottler
import com.melvinia.beacon.internal.presentation.common.StringResolver
import com.melvinia.beacon.internal.presentation.extensions.util.hide
import com.melvinia.beacon.internal.presentation.extensions.util.makeVisible
import com.melvinia.beacon.internal.presentation.ui.chat.model.AttachmentChatEvent
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer
import org.koin.core.inject

/**
 * Each holder gets its own ClickThrottler unless the caller passes one in.
 */
internal class AttachmentViewHolder2(
    override val containerView: View,
    private val onOpenAttachment: (AttachmentChatEvent) -> Unit,
    private val attachmentUploadFailsListener: (AttachmentChatEvent) -> Unit,
    private val throttler: ClickThrottler = ClickThrottler()
) : BaseChatViewHolder<AttachmentChatEvent>(containerView),
    KoinAware,
    LayoutContainer {

    /**
     * Koin resolves this lazily, on first access, which happens only when a failed event is bound.
     */
    private val stringResolver: StringResolver by inject()

    /**
     * These getters run findViewById on every access and keep no cached view, so each bind repeats
     * the lookups.
     */
    private val attachmentName: TextView get() = containerView.findViewById(R.id.attachmentName)
    private val chatItemRootContainer: ViewGroup get() = containerView.findViewById(R.id.chatItemRootContainer)
    private val chatItemStatusText: TextView get() = containerView.findViewById(R.id.chatItemStatusText)
    private val chatItemBubble: FrameLayout get() = containerView.findViewById(R.id.chatItemBubble)

    fun bind(event: AttachmentChatEvent) {
        attachmentName.text = event.fileName

        // Only FAILED takes the failure path; every other ChatEventStatus value is drawn as sent.
        when (event.status) {
            ChatEventStatus.FAILED -> bindFailedEvent(event)
            else -> bindSentEvent(event)
        }
    }

    private fun bindFailedEvent(event: AttachmentChatEvent) {
        // The listener captures this event, and the next bind replaces it, so a tap always reports
        // the event currently shown.
        chatItemRootContainer.setOnClickListener {
            attachmentUploadFailsListener.invoke(event)
        }
        // A recycled row may still carry a sent event's tap on the name, which would take the row's.
        attachmentName.setOnClickListener(null)
        // View.setOnClickListener marks the view clickable even when the listener is null, so this
        // has to come after it; a clickable name would swallow taps meant for the row's failure
        // listener.
        attachmentName.isClickable = false
        attachmentName.setTextColor(
            ContextCompat.getColor(
                chatItemRootContainer.context,
                R.color.hs_beacon_chat_end_text_header_color
            )
        )

        // The status line is visible only here; bindSentEvent hides it again.
        chatItemStatusText.apply {
            text = stringResolver.failedAttachmentStatusText()
            makeVisible()
        }

        bindFailedBubble(event)
    }

    private fun bindFailedBubble(event: AttachmentChatEvent) {
        // The base helper sets the top margin and picks the grouped or initial failed background
        // from whether the previous item has the same author.
        setupViewDependingOnPreviousMessage(
            chatItemRootContainer,
            event.isPreviousFromSameAuthor(),
            applyGroupedBackground = {
                chatItemBubble.background = ContextCompat.getDrawable(
                    chatItemRootContainer.context,
                    R.drawable.hs_beacon_customer_chat_normal_bubble_failed_bg
                )
            },
            applyInitialBackground = {
                chatItemBubble.background = ContextCompat.getDrawable(
                    chatItemRootContainer.context,
                    R.drawable.hs_beacon_customer_chat_initial_bubble_failed_bg
                )
            }
        )
    }

    private fun bindSentEvent(event: AttachmentChatEvent) {
        // A recycled row may still carry a failed event's tap.
        chatItemRootContainer.setOnClickListener(null)
        // Without this, a row that last showed a failure would keep its failure text.
        chatItemStatusText.hide()

        // Setting a listener makes the name clickable again, which undoes the isClickable = false
        // a failed bind may have left.
        attachmentName.setOnClickListener {
            // The open callback runs only through the throttler.
            throttler.throttle {
                onOpenAttachment.invoke(event)
            }
        }

        attachmentName.setTextColor(
            ContextCompat.getColor(
                chatItemRootContainer.context,
                R.color.hs_beacon_text_link_color
            )
        )

        // This uses the same grouped/initial choice as bindFailedBubble, but with the normal
        // backgrounds.
        bindNormalBubble(event)
    }

    private fun bindNormalBubble(event: AttachmentChatEvent) {
        setupViewDependingOnPreviousMessage(
            chatItemRootContainer,
            event.isPreviousFromSameAuthor(),
            applyGroupedBackground = {
                chatItemBubble.background = ContextCompat.getDrawable(
                    chatItemRootContainer.context,
                    R.drawable.hs_beacon_customer_chat_normal_bubble_bg
                )
            },
            applyInitialBackground = {
                chatItemBubble.background = ContextCompat.getDrawable(
                    chatItemRootContainer.context,
                    R.drawable.hs_beacon_customer_chat_initial_bubble_bg
                )
            }
        )
    }
}
