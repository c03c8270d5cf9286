/*
 * Collapse and expand the app bar, with the second setExpanded argument turning animation on in
 * both.
 */
package com.melvinia.beacon.internal.presentation.extensions.util

import com.google.android.material.appbar.AppBarLayout

internal fun AppBarLayout.collapse() {
    setExpanded(false, true)
}

internal fun AppBarLayout.expand() {
    setExpanded(true, true)
}
