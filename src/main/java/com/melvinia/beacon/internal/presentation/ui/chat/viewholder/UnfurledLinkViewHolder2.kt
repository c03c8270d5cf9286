/*
 * Binds an unfurled link preview row, filling its title and description and adjusting the root
 * layout for whether the previous message shares the author.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melvinia.beacon.internal.presentation.ui.chat.model.UnfurledLinkEvent
import com.melvinia.beacon.ui.R

internal class UnfurledLinkViewHolder2(view: View) :
    BaseChatViewHolder<UnfurledLinkEvent>(view) {

    /**
     * Views are looked up once when the holder is created and reused on every bind.
     */
    private val titleView: TextView = view.findViewById(R.id.chatItemUnfurledTitle)
    private val descriptionView: TextView =
        view.findViewById(R.id.chatItemUnfurledDescription)
    private val rootView: ViewGroup = view.findViewById(R.id.chatItemRootContainer)

    fun bindEvent(event: UnfurledLinkEvent) {
        titleView.text = event.title
        descriptionView.text = event.description
        setupViewDependingOnPreviousMessage(rootView, event.isPreviousFromSameAuthor())
    }
}
