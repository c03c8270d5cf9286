/*
 * Applies the two Beacon colors to stock views: primaryColor goes to text, icons and tab
 * indicators, while backgroundColor goes to backgrounds, progress spinners and overscroll glows.
 * Buttons get state lists so that disabled ones switch to fixed resource colors, and two helpers
 * draw primary-colored text at reduced alpha.
 */
package com.melvinia.beacon.internal.presentation.extensions.util

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EdgeEffect
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.melvinia.beacon.internal.presentation.common.BeaconColors
import com.melvinia.beacon.ui.R

internal fun View.applyBeaconColor(beaconColors: BeaconColors) {
    setBackgroundColor(beaconColors.backgroundColor())
}

internal fun ViewGroup.applyBeaconColor(beaconColors: BeaconColors) {
    setBackgroundColor(beaconColors.backgroundColor())
}

internal fun ImageView.applyBeaconColor(
    beaconColors: BeaconColors,
    tintBackground: Boolean = false,
) {
    // With tintBackground, the image takes the primary color and its background drawable is tinted
    // with the background color; otherwise only the image is tinted, and it uses the background
    // color.
    if (tintBackground) {
        ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(beaconColors.primaryColor()))
        background.tint(beaconColors.backgroundColor())
    } else {
        ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(beaconColors.backgroundColor()))
    }
}

internal fun Button.applyBeaconColor(beaconColors: BeaconColors) {
    // The enabled state is listed first because a ColorStateList uses the first state set that
    // matches; a disabled button matches only the negated entry and gets the resource color.
    setTextColor(
        ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled)),
            intArrayOf(
                beaconColors.primaryColor(),
                ContextCompat.getColor(context, R.color.hs_beacon_button_disabled_text),
            ),
        ),
    )

    backgroundTintList = ColorStateList(
        arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled)),
        intArrayOf(
            beaconColors.backgroundColor(),
            ContextCompat.getColor(context, R.color.hs_beacon_button_disabled_bg),
        ),
    )

    // Only a MaterialButton has an icon tint, and it follows the primary color.
    if (this is MaterialButton) {
        iconTint = ColorStateList.valueOf(beaconColors.primaryColor())
    }
}

internal fun ProgressBar.applyBeaconColor(beaconColors: BeaconColors) {
    indeterminateTintList = ColorStateList.valueOf(beaconColors.backgroundColor())
}

internal fun TextView.applyBeaconTextColor(beaconColors: BeaconColors) {
    setTextColor(beaconColors.primaryColor())
}

internal fun RecyclerView.applyBeaconColor(beaconColors: BeaconColors) {
    // Each overscroll glow the list creates uses the background color, replacing whatever factory
    // was set before.
    edgeEffectFactory = object : RecyclerView.EdgeEffectFactory() {
        override fun createEdgeEffect(view: RecyclerView, direction: Int): EdgeEffect {
            return EdgeEffect(view.context).apply {
                color = beaconColors.backgroundColor()
            }
        }
    }
}

internal fun TabLayout.applyBeaconColor(beaconColors: BeaconColors) {
    setSelectedTabIndicatorColor(beaconColors.primaryColor())
    setBackgroundColor(beaconColors.backgroundColor())
    setTabTextColors(
        ColorUtils.setAlphaComponent(beaconColors.primaryColor(), 180), // 180/255
        beaconColors.primaryColor(),
    )
}

internal fun TextView.applyReducedAlphaBeaconTextColor(beaconColors: BeaconColors) {
    setTextColor(ColorUtils.setAlphaComponent(beaconColors.primaryColor(), 180)) // 180/255
}
