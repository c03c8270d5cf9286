package com.melvinia.beacon.internal.presentation.ui.chat.viewholder

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.melvinia.beacon.core.shared.di.KoinAware
import com.melvinia.beacon.internal.data.remote.chat.ChatAttachmentStatus
import com.melvinia.beacon.internal.presentation.common.ClickThrottler
import com.melvinia.beacon.internal.presentation.common.widget.AvatarView
import com.melvinia.beacon.internal.presentation.extensions.util.gone
import com.melvinia.beacon.internal.presentation.extensions.util.invisible
import com.melvinia.beacon.internal.presentation.extensions.util.visible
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
     * Memoizes lookups per id. A null result is never kept as a hit, so a missing id is searched
     * again on every call, and the casting getters above then throw.
     */
    fun findCachedView(id: Int): View? {
        var cachedView = this.viewCache[id]
        if (cachedView == null) {
            val view = this.containerView
            cachedView = view.findViewById(id)
            this.viewCache[id] = cachedView
        }
        return cachedView
    }

    override fun bind(event: AttachmentChatEvent) {
        attachmentName.text = event.fileName
        // Re-set on every bind so a recycled holder opens the current event, not an earlier one.
        // The throttler drops rapid repeat taps.
        attachmentName.setOnClickListener {
            throttler.throttle { onOpenAttachment(event) }
        }

        showDownloadStatus(event.status)
        bindAvatarAndBubble(event)
    }

    private fun showDownloading() {
        attachmentName.isEnabled = false
        // Invisible rather than gone, so the icon keeps its space and the row does not shift while
        // the loader shows.
        attachmentIcon.invisible()
        downloadingAttachmentLoader.visible()
    }

    private fun showDownloadStatus(status: ChatAttachmentStatus) {
        // Any status other than Downloading counts as idle. Both branches set all three views, so
        // a recycled holder never keeps an earlier download state.
        when (status) {
            ChatAttachmentStatus.Downloading -> showDownloading()
            else -> showIdle()
        }
    }

    private fun setBubbleBackground(isAgent: Boolean) {
        // Hidden here because only the isUser branch shows the avatar. Otherwise a recycled holder
        // would keep a stale one.
        chatItemAuthorAvatar.invisible()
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
        attachmentIcon.visible()
        downloadingAttachmentLoader.gone()
    }

    private fun bindAvatarAndBubble(event: AttachmentChatEvent) {
        chatItemRootContainer.bindGroupPosition(
            isUserMessage = event.isGrouped,
            isAgent = { setBubbleBackground(event.isMiddleMessage) },
            isUser = {
                chatItemBubble.background = ContextCompat.getDrawable(
                    chatItemRootContainer.context,
                    R.drawable.hs_beacon_agent_chat_initial_bubble_bg
                )

                chatItemAuthorAvatar.renderAvatarOrInitials(event.author.avatar, event.author.initials)
                chatItemAuthorAvatar.visible()
            }
        )
    }
}
