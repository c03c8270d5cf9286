/*
 * Shows chat events in a RecyclerView. ChatViewHolderFactory picks a view type for each event and
 * builds its holder with the four user-action callbacks. Each bind is then routed by event class
 * and holder class. ChatEventDiff decides which rows change when a list comes in through
 * submitEvents.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.viewholder

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.internal.presentation.ui.chat.model.AttachmentChatEvent
import com.melvinia.beacon.internal.presentation.ui.chat.model.ChatEvent
import com.melvinia.beacon.internal.presentation.ui.chat.model.ChatMessageEvent
import com.melvinia.beacon.internal.presentation.ui.chat.model.UnfurledLinkEvent

internal class ChatEventAdapter(
  private val viewHolderFactory: ChatViewHolderFactory = ChatViewHolderFactory(),
  private val messageFailToDeliverCallback: (ChatEvent) -> Unit,
  private val onOpenAttachment: (AttachmentChatEvent) -> Unit,
  private val attachmentUploadFailsListener: (AttachmentChatEvent) -> Unit,
  private val onImageTap: (String, View) -> Unit
) : ListAdapter<ChatEvent, RecyclerView.ViewHolder>(ChatEventDiff.diffCallback) {

  /**
   * Counts the list ListAdapter last committed, so positions match currentList even while a newer
   * submitted list is still being diffed.
   */
  override fun getItemCount(): Int = currentList.size

  override fun getItemViewType(position: Int): Int {
    val event = currentList[position]
    return viewHolderFactory.getItemViewType(event)
  }

  /**
   * Copies first because ListAdapter ignores a list that is the same instance as its current one.
   * Without the copy, a caller that mutates and resubmits its own list would see no update.
   */
  fun submitEvents(events: List<ChatEvent>) {
    submitList(events.toList())
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    // An event of any other class binds nothing, so a reused holder keeps its old content.
    when (val event = currentList[position]) {
      is ChatMessageEvent -> bindMessageViewHolder(holder, event)
      is AttachmentChatEvent -> bindAttachmentViewHolder(holder, event)
      is UnfurledLinkEvent -> bindUnfurledViewHolder(holder, event)
    }
  }

  private fun bindUnfurledViewHolder(
    holder: RecyclerView.ViewHolder,
    event: UnfurledLinkEvent
  ) {
    // A holder of neither unfurled type is left unbound, while the attachment and message paths
    // below throw.
    when (holder) {
      is UnfurledLinkViewHolder -> {
        holder.bind(event)
      }
      is UnfurledLinkViewHolder2 -> {
        holder.bindEvent(event)
      }
    }
  }

  private fun bindAttachmentViewHolder(
    holder: RecyclerView.ViewHolder,
    event: AttachmentChatEvent
  ) {
    when (holder) {
      is ChatImageViewHolder -> {
        holder.bindAttachment(event)
      }
      is AttachmentViewHolder -> holder.bind(event)
      is AttachmentViewHolder2 -> holder.bind(event)
      is ChatAttachmentViewHolder -> {
        holder.bindEvent(event)
      }
      else -> {
        throw IllegalArgumentException("Unsupported View Holder")
      }
    }
  }

  private fun bindMessageViewHolder(holder: RecyclerView.ViewHolder, event: ChatMessageEvent) {
    when (holder) {
      is ChatMessageViewHolder -> holder.bind(event)
      is TextMessageViewHolder -> holder.bindEvent(event)
      is ChatUserMessageViewHolder -> holder.bindEvent(event)
      else -> {
        throw IllegalArgumentException("Unsupported View Holder")
      }
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return viewHolderFactory.onCreateViewHolder(
        parent,
        viewType,
        messageFailToDeliverCallback,
        onOpenAttachment,
        attachmentUploadFailsListener,
        onImageTap
    )
  }

  override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
    // The loading dots loop, so they are stopped when the row is recycled and not left running on
    // the detached holder.
    super.onViewRecycled(holder)
    when (holder) {
      is ChatMessageViewHolder -> holder.stopLoadingDots()
    }
  }
}
