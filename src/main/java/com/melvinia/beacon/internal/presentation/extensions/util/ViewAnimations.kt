/*
 * View helpers for dp conversion, fades, visibility, the keyboard, margins and throttled clicks.
 * All fades drive the view's single ViewPropertyAnimator and set visibility on both end and
 * cancel: fadeOut hides the view, while fadeIn and crossfade show it. A view faded out keeps alpha
 * 0 until makeVisible or a fade-in restores it. makeVisible resets alpha; hide and makeInvisible
 * do not.
 */
package com.melvinia.beacon.internal.presentation.extensions.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.LayoutTransition
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.inputmethod.InputMethodManager
import com.google.android.material.snackbar.Snackbar
import com.melvinia.beacon.internal.presentation.common.ClickThrottler

// region Extensions
internal fun pxToDp(px: Int): Int {
    // Uses system display metrics and truncates toward zero. For example, 45 px at density 2.0
    // gives 22 dp.
    return (px / Resources.getSystem().displayMetrics.density).toInt()
}

internal fun dpToPx(dp: Int): Int {
    // For example, 15 dp at density 1.5 gives 22.5, which truncates to 22 px.
    return (dp * Resources.getSystem().displayMetrics.density).toInt()
}

/**
 * Returns the running animator, or null when the view is already GONE. The duration defaults to
 * the platform short animation time.
 */
internal fun View.fadeOut(
        duration: Long? = null,
        startDelay: Long = 0L,
        invisible: Boolean = false,
        onEnd: (() -> Unit)? = null
) = with(duration
        ?: context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()) {
    // with binds the resolved duration to this, which is why setDuration(this) below receives a
    // Long. Only GONE is skipped, so an INVISIBLE view still runs the fade.
    if (this@fadeOut.visibility == View.GONE) {
        return@with null
    }

    // Starting from full opacity makes every fade cover the whole range.
    this@fadeOut.alpha = 1f

    // Runs on both end and cancel, so the view is always hidden. onEnd is called before the
    // visibility changes.
    val end: () -> Unit = {
        onEnd?.invoke()
        if (invisible) {
            this@fadeOut.makeInvisible()
        } else {
            this@fadeOut.hide()
        }
    }

    // View.animate() returns the same animator for the view each time, and the listener set here
    // stays on it until replaced. fadeIn and crossfade set their own listener to override it.
    this@fadeOut.animate()
            .setStartDelay(startDelay)
            .alpha(0f)
            .setDuration(this)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) = end()
                override fun onAnimationCancel(animation: Animator) = end()
            })
}

internal fun View.fadeIn(
        show: Boolean = true,
        duration: Long? = null,
        startDelay: Long = 0L,
        offset: Float = 0f
) {
    // With show false the view is hidden at once, without animating, and duration, delay and
    // offset are ignored.
    if (!show) {
        this@fadeIn.hide()
        return
    }

    val animationDuration = duration
            ?: context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()

    this@fadeIn.alpha = 0f
    this@fadeIn.visibility = View.VISIBLE

    // The view is moved down by offset and then animated back up by the same amount, so it ends
    // where it started.
    if (offset != 0f) {
        // Setting y shifts translationY. An offset of 20 starts the view 20 px lower, and
        // translationYBy(-20) brings it back.
        this@fadeIn.y = this@fadeIn.y + offset
    }

    this@fadeIn.animate()
            .alpha(1f)
            .setStartDelay(startDelay)
            .translationYBy(-offset)
            .setDuration(animationDuration)
            .setListener(object : AnimatorListenerAdapter() {
                // The view also ends fully opaque on cancel, so an interrupted fade-in never
                // leaves it half transparent.
                override fun onAnimationEnd(animation: Animator) = this@fadeIn.makeVisible()
                override fun onAnimationCancel(animation: Animator) = this@fadeIn.makeVisible()
            })
}

/**
 * This view fades in while hiding fades out, with the same delay and the platform short duration.
 * invisible chooses whether hiding keeps its layout space.
 */
internal fun View.crossfade(hiding: View, invisible: Boolean, startDelay: Long) {
    val animationDuration = context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()

    this.alpha = 0f
    this.visibility = View.VISIBLE

    // Clearing the listener drops any listener left on this view's animator by an earlier
    // fade-out, which would otherwise hide the view at the end.
    this.animate()
            .alpha(1f)
            .setStartDelay(startDelay)
            .setDuration(animationDuration)
            .setListener(null)

    val end: () -> Unit = {
        if (invisible) {
            hiding.makeInvisible()
        } else {
            hiding.hide()
        }
    }

    // The hiding view's alpha is not reset first, so it fades from whatever alpha it had.
    hiding.animate()
            .alpha(0f)
            .setStartDelay(startDelay)
            .setDuration(animationDuration)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) = end()
                override fun onAnimationCancel(animation: Animator) = end()
            })
}

/**
 * Animates the next changes of this group's layout, its children's size and place among them.
 */
internal fun ViewGroup.animateLayoutChanges() {
    // This replaces any existing transition. CHANGING is off by default in LayoutTransition, so it
    // has to be enabled here.
    layoutTransition = LayoutTransition().apply { enableTransitionType(LayoutTransition.CHANGING) }
}

internal fun View.hide() {
    this.visibility = View.GONE
}

internal fun View.hideKeyboard() {
    val inputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // The keyboard is found through this view's window token, so the view must be attached for
    // this to have an effect.
    inputMethodManager.hideSoftInputFromWindow(this.windowToken, 0)
}

internal fun Int.isColorLight(): Boolean {
    // This is a weighted RGB sum, rounded. White gives 201, which counts as light. Pure green
    // gives 133, which does not.
    val value = Math.rint((Color.red(this) * 219.0 + Color.green(this) * 522.0 + Color.blue(this) * 49.0) / 1000.0)
    // Red alone gives 56 and black gives 0, so both count as dark.
    return value >= 138
}

internal fun View.toggleVisibility(
        visible: Boolean
) {
    // Hiding here means GONE, so the view gives up its layout space; showing also resets alpha.
    if (visible) {
        makeVisible()
    } else {
        hide()
    }
}

internal fun View.makeInvisible() {
    visibility = View.INVISIBLE
}

internal fun View.makeOpaque() {
    alpha = 1f
}

/**
 * Alpha is also reset, so a view left transparent by a fade becomes visible again.
 */
internal fun View.makeVisible() {
    visibility = View.VISIBLE
    makeOpaque()
}

internal fun View.setMargins(
        left: Int? = null,
        top: Int? = null,
        right: Int? = null,
        bottom: Int? = null
) {
    // Other layout params are left untouched. Values are in dp, and a null argument keeps the
    // existing margin.
    if (this.layoutParams is ViewGroup.MarginLayoutParams) {
        // For example, top = 8 at density 2.0 sets a 16 px top margin.
        val params = this.layoutParams as ViewGroup.MarginLayoutParams
        left?.let { params.leftMargin = dpToPx(it) }
        top?.let { params.topMargin = dpToPx(it) }
        right?.let { params.rightMargin = dpToPx(it) }
        bottom?.let { params.bottomMargin = dpToPx(it) }
    }
}

internal fun View.showKeyboard() {
    val inputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // SHOW_IMPLICIT marks the request as not explicitly asked for by the user, so the system may
    // ignore it.
    inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

internal fun View.showSnackbar(message: String, length: Int = Snackbar.LENGTH_LONG) {
    // Snackbar.make searches up from this view for a suitable parent to show in.
    Snackbar.make(this, message, length).show()
}

/**
 * Each call creates a new throttler and replaces any earlier click listener.
 */
internal fun View.throttledClick(delay: Long = 1000, action: (View) -> Unit) {
    // Every call gets its own throttler, so separate views, or separate calls on one view, never
    // throttle one another.
    val clickThrottler = ClickThrottler(delay)
    val listener = ThrottledClickListener(this, clickThrottler, action)
    setOnClickListener(listener)
}
// endregion
