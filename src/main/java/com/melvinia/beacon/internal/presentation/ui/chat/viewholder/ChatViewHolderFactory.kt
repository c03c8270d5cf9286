/*
 * Turns chat events into layout resource ids and builds the view holder for each id. The layout id
 * doubles as the RecyclerView view type, so every id that getItemViewType can return needs a
 * matching branch in onCreateViewHolder. The layout is chosen by event type, then by whether the
 * author is the customer and, for attachments, by whether the attachment is an image. The caller's
 * callbacks go only to the holders that use them. Both methods throw IllegalArgumentException on
 * anything they do not handle.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.internal.presentation.ui.chat.model.AssignedAgent
import com.melvinia.beacon.internal.presentation.ui.chat.model.AttachmentChatEvent
import com.melvinia.beacon.internal.presentation.ui.chat.model.ChatEvent
import com.melvinia.beacon.ui.R

internal class ChatViewHolderFactory {

    /**
     * messageFailToDeliverCallback reaches only TextMessageViewHolder, onTap goes to the two image
     * holders, onOpenAttachment goes to both generic attachment holders, and
     * attachmentUploadFailsListener goes to the two customer attachment holders.
     */
    fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
        messageFailToDeliverCallback: (ChatEvent) -> Unit,
        onOpenAttachment: (AttachmentChatEvent) -> Unit,
        attachmentUploadFailsListener: (AttachmentChatEvent) -> Unit,
        onTap: (String, View) -> Unit
    ): RecyclerView.ViewHolder =
        when (viewType) {
            // This layout serves agent messages and also typing events, so both render through
            // ChatMessageViewHolder.
            R.layout.hs_beacon_chat_item_agent_message -> {
                ChatMessageViewHolder(inflateView(viewType, parent))
            }
            R.layout.hs_beacon_chat_item_customer_message -> {
                TextMessageViewHolder(
                    inflateView(viewType, parent),
                    messageFailToDeliverCallback
                )
            }
            R.layout.hs_beacon_chat_item_line -> {
                ChatUserMessageViewHolder(inflateView(viewType, parent))
            }
            R.layout.hs_beacon_chat_item_agent_attachment_image -> {
                ChatImageViewHolder(inflateView(viewType, parent), onTap)
            }
            R.layout.hs_beacon_chat_item_agent_attachment_generic -> {
                // The agent generic holder gets only the open callback; the customer one at the
                // customer generic branch also gets the upload-failure listener.
                AttachmentViewHolder(inflateView(viewType, parent), onOpenAttachment)
            }
            R.layout.hs_beacon_chat_item_agent_unfurled_media -> {
                UnfurledLinkViewHolder(inflateView(viewType, parent))
            }
            R.layout.hs_beacon_chat_item_customer_attachment_image -> {
                ChatAttachmentViewHolder(
                    inflateView(viewType, parent),
                    attachmentUploadFailsListener,
                    onTap
                )
            }
            R.layout.hs_beacon_chat_item_customer_attachment_generic -> {
                AttachmentViewHolder2(
                    inflateView(viewType, parent),
                    onOpenAttachment,
                    attachmentUploadFailsListener
                )
            }
            R.layout.hs_beacon_chat_item_customer_unfurled_media -> {
                UnfurledLinkViewHolder2(inflateView(viewType, parent))
            }
            else -> {
                // A view type that reaches this branch crashes when its holder is created, not
                // when getItemViewType runs.
                throw IllegalArgumentException("Unsupported View type")
            }
        }

    fun getItemViewType(event: ChatEvent): Int =
        when (event.type) {
            ChatEventType.message -> {
                // For example, a message from a customer author maps to the customer layout and so
                // to TextMessageViewHolder; any other author gets the agent layout.
                if (event.author.isCustomer) {
                    R.layout.hs_beacon_chat_item_customer_message
                } else {
                    R.layout.hs_beacon_chat_item_agent_message
                }
            }
            // Typing events use the agent layout whatever their author.
            ChatEventType.isTypingMessage -> {
                R.layout.hs_beacon_chat_item_agent_message
            }
            ChatEventType.lineItem -> {
                R.layout.hs_beacon_chat_item_line
            }
            ChatEventType.attachment -> {
                // The cast assumes that every attachment-type event is an AttachmentChatEvent; any
                // other class throws ClassCastException here.
                getAttachmentLayout(event as AttachmentChatEvent)
            }
            ChatEventType.unfurledMedia -> {
                getUnfurledMediaLayout(event.author)
            }
            else -> throw IllegalArgumentException(
                "Cannot find a view type of this event: ${event.type}"
            )
        }

    /**
     * For example, a customer author with isImage false gives the customer generic layout, which
     * onCreateViewHolder turns into AttachmentViewHolder2.
     */
    private fun getAttachmentLayout(event: AttachmentChatEvent): Int =
        when (event.author.isCustomer) {
            true -> {
                when (event.isImage) {
                    true -> R.layout.hs_beacon_chat_item_customer_attachment_image
                    false -> R.layout.hs_beacon_chat_item_customer_attachment_generic
                }
            }
            false -> {
                when (event.isImage) {
                    true -> R.layout.hs_beacon_chat_item_agent_attachment_image
                    false -> R.layout.hs_beacon_chat_item_agent_attachment_generic
                }
            }
        }

    /**
     * This branches on the event author, which is passed in as agent; a customer author gets the
     * customer layout.
     */
    private fun getUnfurledMediaLayout(agent: AssignedAgent): Int =
        when (agent.isCustomer) {
            true -> R.layout.hs_beacon_chat_item_customer_unfurled_media
            false -> R.layout.hs_beacon_chat_item_agent_unfurled_media
        }

    /**
     * With attachToRoot false, parent supplies only the layout params, and RecyclerView attaches
     * the view itself.
     */
    private fun inflateView(viewType: Int, parent: ViewGroup): View =
        LayoutInflater.from(parent.context).inflate(viewType, parent, false)
}
