/*
 * Finds the row's one text view once, at construction. bindEvent only copies the event's text into
 * it, leaving author, status and time unused.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.viewholder

import android.view.View
import android.widget.TextView
import com.melvinia.beacon.internal.presentation.ui.chat.model.ChatMessageEvent
import com.melvinia.beacon.ui.R

/**
 * Shows a line item of the chat, such as an agent joining, across the transcript.
 */
internal class ChatUserMessageViewHolder(view: View) : BaseChatViewHolder<ChatMessageEvent>(view) {
    private val lineText: TextView = view.findViewById(R.id.chatItemLineText)

    fun bindEvent(event: ChatMessageEvent) {
        lineText.text = event.text
    }
}
