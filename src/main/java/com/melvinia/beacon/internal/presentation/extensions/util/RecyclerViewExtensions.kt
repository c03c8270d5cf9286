/*
 * Smooth-scrolls a linear list to its last item, which sits at position 0 when the layout is
 * reversed.
 */
package com.melvinia.beacon.internal.presentation.extensions.util

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Does nothing unless the layout manager is a LinearLayoutManager.
 */
internal fun RecyclerView.scrollToEnd() {
    (layoutManager as? LinearLayoutManager)?.let { linearLayoutManager ->
        val count = linearLayoutManager.itemCount
        // An empty list is skipped, since count - 1 would be position -1.
        if (count > 0) {
            // In a reversed layout, position 0 is drawn at the end, so scrolling to it reaches the
            // visual end of the list.
            if (linearLayoutManager.reverseLayout) {
                smoothScrollToPosition(0)
            } else {
                smoothScrollToPosition(count - 1)
            }
        }
    }
}
