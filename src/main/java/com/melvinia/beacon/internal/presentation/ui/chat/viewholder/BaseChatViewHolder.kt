package com.melvinia.beacon.internal.presentation.ui.chat.viewholder

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.internal.presentation.extensions.util.dpToPx
import com.melvinia.beacon.internal.presentation.extensions.util.setMargins

internal abstract class BaseChatViewHolder<T>(view: View) :
    RecyclerView.ViewHolder(view) {

    companion object {
        /**
         * Computed once for all holders when the class is first used. 16 and 6 are dp values
         * converted to pixels.
         */
        private val largeSpacingPx = dpToPx(16)
        private val smallSpacingPx = dpToPx(6)
    }

    // Items grouped with the previous message get a smaller top margin.
    fun setupViewDependingOnPreviousMessage(
        container: ViewGroup,
        isGrouped: Boolean,
        applyGroupedBackground: (() -> Unit)? = null,
        applyInitialBackground: (() -> Unit)? = null
    ) {
        // Either background callback may be null, and then the bubble background is left as it
        // was.
        if (isGrouped) {
            container.setMargins(top = smallSpacingPx)
            applyGroupedBackground?.invoke()
        } else {
            container.setMargins(top = largeSpacingPx)
            applyInitialBackground?.invoke()
        }
    }
}
