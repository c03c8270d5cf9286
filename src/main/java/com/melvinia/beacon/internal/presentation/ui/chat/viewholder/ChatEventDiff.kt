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

    // Any change, such as a sending event replaced by its failed version under the same id, rebinds
    // the item.
    override fun areContentsTheSame(
      oldEvent: ChatEvent,
      newEvent: ChatEvent
    ): Boolean = oldEvent == newEvent
  }
}
