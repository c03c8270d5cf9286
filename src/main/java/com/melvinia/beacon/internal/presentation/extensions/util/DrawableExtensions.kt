/*
 * Tints a drawable by drawing the given color with SRC_ATOP, so the color covers only the
 * drawable's opaque pixels and keeps its shape.
 */
package com.melvinia.beacon.internal.presentation.extensions.util

import android.graphics.drawable.Drawable
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

internal fun Drawable.tint(color: Int) {
    setColorFilter(
        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            color,
            BlendModeCompat.SRC_ATOP,
        ),
    )
}
