/*
 * Binds one attachment message in the chat list. It shows the file name and opens the attachment
 * on a throttled tap. It switches between a download spinner and an idle icon, and styles the
 * bubble and avatar by whether the previous message has the same author. Child views are found by
 * id on first access and then kept in a map owned by this holder.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.viewholder

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.melvinia.beacon.core.di.koin.KoinAware
import com.melvinia.beacon.internal.data.remote.chat.ChatAttachmentStatus
import com.melvinia.beacon.internal.presentation.common.ClickThrottler
import com.melvinia.beacon.internal.presentation.common.widget.AvatarView
import com.melvinia.beacon.internal.presentation.extensions.util.hide
import com.melvinia.beacon.internal.presentation.extensions.util.makeInvisible
import com.melvinia.beacon.internal.presentation.extensions.util.makeVisible
import com.melvinia.beacon.internal.presentation.ui.chat.model.AttachmentChatEvent
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer

internal class AttachmentViewHolder(
    override val containerView: View,
    private val onOpenAttachment: (AttachmentChatEvent) -> Unit,
    private val throttler: ClickThrottler = ClickThrottler()
) : BaseChatViewHolder<AttachmentChatEvent>(containerView),
    KoinAware,
    LayoutContainer {

    /**
     * Keyed by view id. A stored null counts as a miss, so an id that was not found is searched
     * again on the next call.
     */
    private val viewCache = HashMap<Int, View?>()

    private val attachmentName: AppCompatTextView
        get() = findCachedView(R.id.attachmentName) as AppCompatTextView

    private val attachmentIcon: ImageView
        get() = findCachedView(R.id.attachmentIcon) as ImageView

    private val downloadingAttachmentLoader: ProgressBar
        get() = findCachedView(R.id.downloadingAttachmentLoader) as ProgressBar

    private val chatItemAuthorAvatar: AvatarView
        get() = findCachedView(R.id.chatItemAuthorAvatar) as AvatarView

    private val chatItemBubble: FrameLayout
        get() = findCachedView(R.id.chatItemBubble) as FrameLayout

    private val chatItemRootContainer: RelativeLayout
        get() = findCachedView(R.id.chatItemRootContainer) as RelativeLayout

    /**
     * Returns the cached view or searches containerView and stores the result. The getters above
     * cast the result to a non-null type, so a missing id throws when that property is read.
     */
    fun findCachedView(id: Int): View? {
        var cachedView = viewCache[id]
        if (cachedView == null) {
            cachedView = containerView.findViewById(id)
            viewCache[id] = cachedView
        }
        return cachedView
    }

    fun bind(event: AttachmentChatEvent) {
        attachmentName.text = event.fileName
        // The listener is replaced on every bind, so a reused holder opens its current event; each
        // tap goes through throttler before onOpenAttachment runs.
        attachmentName.setOnClickListener {
            throttler.throttle { onOpenAttachment(event) }
        }

        showDownloadStatus(event.attachmentStatus)
        bindAvatarAndBubble(event)
    }

    private fun showDownloading() {
        // A disabled view does not deliver clicks, so the name cannot be tapped during a download;
        // showIdle reverses all three changes.
        attachmentName.isEnabled = false
        attachmentIcon.makeInvisible()
        downloadingAttachmentLoader.makeVisible()
    }

    private fun showDownloadStatus(status: ChatAttachmentStatus) {
        // Only Downloading shows the spinner; every other status gets the idle look.
        when (status) {
            ChatAttachmentStatus.Downloading -> showDownloading()
            else -> showIdle()
        }
    }

    /**
     * Used for grouped messages, so the avatar is hidden. isAgent receives event.isLastInGroup, so
     * the last bubble of a group gets the middle background and earlier ones the normal
     * background.
     */
    private fun setBubbleBackground(isAgent: Boolean) {
        chatItemAuthorAvatar.makeInvisible()
        val background = if (isAgent) {
            R.drawable.hs_beacon_agent_chat_middle_bubble_bg
        } else {
            R.drawable.hs_beacon_agent_chat_normal_bubble_bg
        }
        chatItemBubble.background =
            ContextCompat.getDrawable(chatItemRootContainer.context, background)
    }

    private fun showIdle() {
        attachmentName.isEnabled = true
        attachmentIcon.makeVisible()
        downloadingAttachmentLoader.hide()
    }

    /**
     * Hands setupViewDependingOnPreviousMessage one lambda for grouped bubbles and one for a
     * group's first bubble. The first-bubble lambda also draws the author's avatar or initials.
     */
    private fun bindAvatarAndBubble(event: AttachmentChatEvent) {
        setupViewDependingOnPreviousMessage(
            chatItemRootContainer,
            isGrouped = event.isPreviousFromSameAuthor(),
            applyGroupedBackground = { setBubbleBackground(event.isLastInGroup) },
            applyInitialBackground = {
                chatItemBubble.background = ContextCompat.getDrawable(
                    chatItemRootContainer.context,
                    R.drawable.hs_beacon_agent_chat_initial_bubble_bg
                )

                chatItemAuthorAvatar.renderAvatarOrInitials(event.author.avatarUrl, event.author.initials)
                chatItemAuthorAvatar.makeVisible()
            }
        )
    }
}
