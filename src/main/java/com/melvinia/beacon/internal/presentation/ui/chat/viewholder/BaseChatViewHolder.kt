/*
 * Gives chat view holders one helper that sets a row's top margin and bubble background depending
 * on whether the row continues the previous message.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.viewholder

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.internal.presentation.extensions.util.setMargins

internal abstract class BaseChatViewHolder<T>(view: View) :
    RecyclerView.ViewHolder(view) {

    companion object {
        /**
         * In dp: setMargins converts them to pixels.
         */
        private const val largeSpacingDp = 16
        private const val smallSpacingDp = 6
    }

    // Items grouped with the previous message get a smaller top margin.
    fun setupViewDependingOnPreviousMessage(
        container: ViewGroup,
        isGrouped: Boolean,
        applyGroupedBackground: (() -> Unit)? = null,
        applyInitialBackground: (() -> Unit)? = null
    ) {
        // For example, a grouped row gets a 6 dp top margin and the grouped background, and any
        // other row gets 16 dp and the initial one. A null callback leaves the current background
        // unchanged.
        if (isGrouped) {
            container.setMargins(top = smallSpacingDp)
            applyGroupedBackground?.invoke()
        } else {
            container.setMargins(top = largeSpacingDp)
            applyInitialBackground?.invoke()
        }
    }
}
