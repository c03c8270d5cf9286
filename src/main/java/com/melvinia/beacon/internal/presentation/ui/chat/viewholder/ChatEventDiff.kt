package com.melvinia.beacon.internal.presentation.ui.chat.viewholder

import androidx.recyclerview.widget.DiffUtil
import com.melvinia.beacon.internal.presentation.ui.chat.model.ChatEvent

internal object ChatEventDiff {

  val diffCallback = object : DiffUtil.ItemCallback<ChatEvent>() {
    // Item identity is decided by isSameEventAs, not by id.
    override fun areItemsTheSame(
      oldEvent: ChatEvent,
      newEvent: ChatEvent
    ): Boolean = oldEvent.isSameEventAs(newEvent)

    // Matching ids count as unchanged. So does a sending event replaced by a failed one, so that
    // item is not rebound.
    override fun areContentsTheSame(
      oldChatEventUi: ChatEvent,
      newChatEventUi: ChatEvent
    ): Boolean = oldChatEventUi.id == newChatEventUi.id ||
        (oldChatEventUi.isSending && newChatEventUi.isFailed)
  }
}
