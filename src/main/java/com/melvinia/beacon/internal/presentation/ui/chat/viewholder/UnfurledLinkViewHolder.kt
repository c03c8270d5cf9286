/*
 * Renders a link preview row with a title and a description inside a bubble. The bubble's
 * background depends on the link's place in a run by the same author. bind works out
 * first-in-group from the previous event and passes it, with isLastInGroup, to the base class
 * grouping helper.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.viewholder

import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.melvinia.beacon.internal.presentation.ui.chat.model.UnfurledLinkEvent
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer

// Views of the unfurled link item layout
private val View.chatItemUnfurledTitle: AppCompatTextView
  get() = findViewById(R.id.chatItemUnfurledTitle)
private val View.chatItemUnfurledDescription: AppCompatTextView
  get() = findViewById(R.id.chatItemUnfurledDescription)
private val View.chatItemBubble: FrameLayout
  get() = findViewById(R.id.chatItemBubble)
private val View.chatItemRootContainer: RelativeLayout
  get() = findViewById(R.id.chatItemRootContainer)

internal class UnfurledLinkViewHolder(override val containerView: View) :
    BaseChatViewHolder<UnfurledLinkEvent>(containerView), LayoutContainer {

  fun bind(event: UnfurledLinkEvent) {
    containerView.chatItemUnfurledTitle.text = event.title
    containerView.chatItemUnfurledDescription.text = event.description
    // The flag is negated here and negated again as isGrouped. So a link that follows the same
    // author's event (isPreviousFromSameAuthor true) takes the grouped style.
    applyBubbleState(!event.isPreviousFromSameAuthor(), event.isLastInGroup)
  }

  private fun applyBubbleState(isFirstInGroup: Boolean, isLastInGroup: Boolean) {
    // The initial background is the same whether or not the link ends the run. Only the grouped
    // style looks at isLastInGroup.
    setupViewDependingOnPreviousMessage(
        containerView.chatItemRootContainer,
        isGrouped = !isFirstInGroup,
        applyGroupedBackground = { setMiddleBubbleStyle(isLastInGroup) },
        applyInitialBackground = {
          containerView.chatItemBubble.background = ContextCompat.getDrawable(
              containerView.chatItemRootContainer.context,
              R.drawable.hs_beacon_agent_chat_initial_bubble_bg
          )
        }
    )
  }

  // Unlike the message holder's version, this changes only the bubble background and touches no
  // other view.
  private fun setMiddleBubbleStyle(lastMessage: Boolean) {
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
