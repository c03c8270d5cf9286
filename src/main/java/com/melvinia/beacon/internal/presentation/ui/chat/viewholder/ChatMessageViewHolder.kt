/*
 * Renders one agent message row in three steps, in this order. First it shows an animated typing
 * indicator or linkified text. Then it renders the author's name or avatar. Last, the status step
 * sets a bubble background from the message's place in a run by the same author. Since holders are
 * reused, each path resets the views the other path changes.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.viewholder

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.internal.presentation.common.widget.AvatarView
import com.melvinia.beacon.internal.presentation.extensions.linkifyWithoutFromHtml
import com.melvinia.beacon.internal.presentation.extensions.util.animateLayoutChanges
import com.melvinia.beacon.internal.presentation.extensions.util.hide
import com.melvinia.beacon.internal.presentation.extensions.util.makeVisible
import com.melvinia.beacon.internal.presentation.extensions.util.startVectorDrawableAnimation
import com.melvinia.beacon.internal.presentation.extensions.util.stopVectorDrawableAnimation
import com.melvinia.beacon.internal.presentation.ui.chat.model.AssignedAgent
import com.melvinia.beacon.internal.presentation.ui.chat.model.ChatMessageEvent
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer

// Views of the chat message item layout
private val View.chatItemMessage: AppCompatTextView
  get() = findViewById(R.id.chatItemMessage)
private val View.chatItemLoadingDots: ImageView
  get() = findViewById(R.id.chatItemLoadingDots)
private val View.chatItemAuthorName: AppCompatTextView
  get() = findViewById(R.id.chatItemAuthorName)
private val View.chatItemAuthorAvatar: AvatarView
  get() = findViewById(R.id.chatItemAuthorAvatar)
private val View.chatItemBubble: FrameLayout
  get() = findViewById(R.id.chatItemBubble)
private val View.chatItemRootContainer: RelativeLayout
  get() = findViewById(R.id.chatItemRootContainer)

internal class ChatMessageViewHolder(override val containerView: View) :
    BaseChatViewHolder<ChatMessageEvent>(containerView), LayoutContainer {

  fun bind(event: ChatMessageEvent) {
    when (event.type) {
      ChatEventType.isTypingMessage -> {
        showTypingIndicator()
      }
      else -> renderText(event.text)
    }
    // Author and status run on both paths, so a typing row still gets its author and bubble.
    renderAuthor(event.author)
    renderStatus(event)
  }

  // Called from the adapter's onViewRecycled. Resetting the icon leaves the dots static for the
  // next bind.
  fun stopLoadingDots() {
    containerView.chatItemLoadingDots.stopVectorDrawableAnimation(resetIcon = true)
  }

  private fun showTypingIndicator() {
    containerView.chatItemMessage.hide()
    containerView.chatItemLoadingDots.makeVisible()
    containerView.chatItemLoadingDots.startVectorDrawableAnimation(
        R.drawable.hs_beacon_loading_dots,
        loop = true
    )
  }

  private fun renderAuthor(author: AssignedAgent) {
    // A named author gets initials only. The other branch hides the name and passes both avatarUrl
    // and initials to the avatar view.
    if (author.shouldShowName) {
      renderAuthorName(author)
    } else {
      containerView.chatItemAuthorName.hide()
      containerView.chatItemAuthorAvatar.renderAvatarOrInitials(
          author.avatarUrl,
          author.initials
      )
    }
  }

  private fun renderText(text: String) {
    // A reused holder may still be running the looping dots from a typing bind, so they are
    // stopped and hidden before the text is shown.
    containerView.chatItemLoadingDots.stopVectorDrawableAnimation(resetIcon = true)
    containerView.chatItemLoadingDots.hide()
    containerView.chatItemMessage.makeVisible()
    containerView.chatItemMessage.text = text.linkifyWithoutFromHtml()
    containerView.chatItemMessage.movementMethod = LinkMovementMethod.getInstance()
  }

  private fun renderStatus(event: ChatMessageEvent) {
    // hidesAvatar overrides grouping. Otherwise isPreviousFromSameAuthor chooses between the
    // grouped and initial styles, and isLastInGroup then picks the background within either style.
    when {
      event.hidesAvatar -> {
        containerView.chatItemAuthorAvatar.hide()
        // Hiding the avatar changes the row layout, so the root container is asked to animate that
        // change.
        containerView.chatItemRootContainer.animateLayoutChanges()
      }
      else -> setupViewDependingOnPreviousMessage(
          containerView.chatItemRootContainer,
          isGrouped = event.isPreviousFromSameAuthor(),
          applyGroupedBackground = { setMiddleBubbleStyle(event.isLastInGroup) },
          applyInitialBackground = { setBubbleStyle(event.isLastInGroup) }
      )
    }
  }

  private fun renderAuthorName(author: AssignedAgent) {
    // Both null and empty names hide the label, and the avatar still gets initials.
    if (author.name.isNullOrEmpty()) {
      containerView.chatItemAuthorName.hide()
    } else {
      containerView.chatItemAuthorName.makeVisible()
      containerView.chatItemAuthorName.text = author.name
    }
    containerView.chatItemAuthorAvatar.renderInitials(author.initials)
  }

  // Example: a message that is not grouped and has isLastInGroup true gets the initial bubble.
  // With isLastInGroup false it gets the normal bubble.
  private fun setBubbleStyle(lastMessage: Boolean) {
    if (lastMessage) {
      containerView.chatItemBubble.background = ContextCompat.getDrawable(
          containerView.chatItemRootContainer.context,
          R.drawable.hs_beacon_agent_chat_initial_bubble_bg
      )
    } else {
      containerView.chatItemBubble.background = ContextCompat.getDrawable(
          containerView.chatItemRootContainer.context,
          R.drawable.hs_beacon_agent_chat_normal_bubble_bg
      )
    }
    // Shown again because an earlier grouped or hidesAvatar bind on this reused holder may have
    // hidden it.
    containerView.chatItemAuthorAvatar.makeVisible()
  }

  // Hides the name and avatar that renderAuthor may have just shown, since grouped messages show
  // neither.
  private fun setMiddleBubbleStyle(lastMessage: Boolean) {
    containerView.chatItemAuthorName.hide()
    containerView.chatItemAuthorAvatar.hide()

    if (lastMessage) {
      containerView.chatItemBubble.background = ContextCompat.getDrawable(
          containerView.chatItemRootContainer.context,
          R.drawable.hs_beacon_agent_chat_middle_bubble_bg
      )
    } else {
      containerView.chatItemBubble.background = ContextCompat.getDrawable(
          containerView.chatItemRootContainer.context,
          R.drawable.hs_beacon_agent_chat_normal_bubble_bg
      )
    }
  }
}
