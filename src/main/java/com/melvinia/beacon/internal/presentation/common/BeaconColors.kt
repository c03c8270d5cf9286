/*
 * Holds one mutable colour, and both getters derive their result from it at call time. A setColor
 * call therefore changes every later read, and until then both getters use the default.
 */
package com.melvinia.beacon.internal.presentation.common

import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils

/**
 * The widget's colour from its config: the primary colour itself, and the same colour at a fifth of
 * its opacity for the surfaces behind it.
 */
internal class BeaconColors {
    @ColorInt
    private var color: Int = DEFAULT_COLOR

    fun setColor(@ColorInt color: Int) {
        this.color = color
    }

    @ColorInt
    fun primaryColor(): Int = color

    @ColorInt
    fun backgroundColor(): Int = ColorUtils.setAlphaComponent(color, 0x33)

    private companion object {
        const val DEFAULT_COLOR = 0xFF1F73B7.toInt()
    }
}
