/*
 * Tints each menu item's icon with one color and skips items with no icon; mutate gives each icon
 * its own state so the tint does not spread to other uses of the drawable.
 */
package com.melvinia.beacon.internal.presentation.extensions.util

import android.view.Menu

internal fun Menu.tintItems(menuIconTintColor: Int) {
    for (i in 0 until size()) {
        getItem(i).icon?.apply {
            mutate()
            tint(menuIconTintColor)
        }
    }
}
