/*
 * ImageView helpers for tinted icons, animated vector drawables and avatar loading.
 * startVectorDrawableAnimation creates a fresh animated drawable and, to loop, posts start() again
 * whenever it ends. stopVectorDrawableAnimation finds that drawable on the view, removes the
 * looping callback and stops it, and can then call resetAnimation to show the first frame.
 * loadAvatarImage sends a circle-cropped Glide result to the caller's target instead of the view.
 */
package com.melvinia.beacon.internal.presentation.extensions.util

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.RequestOptions
import com.melvinia.beacon.ui.R

internal fun ImageView.setTintedImageDrawable(@DrawableRes drawableResId: Int, tintColor: Int) {
    // Nothing is set when the resource gives no drawable, and the ImageView keeps its current
    // image.
    AppCompatResources.getDrawable(context, drawableResId)?.apply {
        tint(tintColor)
    }?.let { setImageDrawable(it) }
}

/**
 * Starts an animation for an AnimatedVectorDrawable. Set [loop] to true to start looping the animation;
 * otherwise the animation plays once.
 */
internal fun ImageView.startVectorDrawableAnimation(@DrawableRes drawableRes: Int, loop: Boolean) {
    // When create returns null, the image is cleared and no animation starts.
    val animatedVectorDrawable = AnimatedVectorDrawableCompat.create(context, drawableRes)

    // When looping, restart the animation every time it ends.
    if (animatedVectorDrawable != null) {
        if (loop) {
            animatedVectorDrawable.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                override fun onAnimationEnd(drawable: Drawable?) {
                    // The restart is posted rather than called directly, so it runs after the
                    // current end notification has finished.
                    this@startVectorDrawableAnimation.post(ActionRunnable { animatedVectorDrawable.start() })
                }
            })
        }
    }
    // The new drawable replaces whatever the view showed, even when looping is off. A later stop
    // finds it through the view's drawable, and callbacks from earlier calls stay with their old
    // drawables.
    setImageDrawable(animatedVectorDrawable)
    animatedVectorDrawable?.start()
}

/**
 * Stops an animation previously started with [ImageView.startVectorDrawableAnimation] that had looped.
 * If [resetIcon] is true, this will also reset the icon on the ImageView to display the first frame
 * of the animation.
 */
internal fun ImageView.stopVectorDrawableAnimation(resetIcon: Boolean) {
    (drawable as? AnimatedVectorDrawableCompat)?.apply {
        // The loop's callback would start the animation again as soon as it ends.
        clearAnimationCallbacks()
        // Detaching the drawable's callback from the view means the drawable no longer asks the
        // view to redraw.
        callback = null
        stop()
    }
    if (resetIcon) {
        resetAnimation(this)
    }
}

/**
 * Shows the first frame again: a new drawable from the current one's state, not yet animated.
 */
internal fun resetAnimation(imageView: ImageView) {
    // When the view has no drawable, or its drawable has no constant state, null is set and the
    // image is cleared.
    imageView.setImageDrawable(imageView.drawable?.constantState?.newDrawable())
}

/**
 * The result is delivered to the given target, not set on this ImageView directly.
 */
internal fun ImageView.loadAvatarImage(imageUrl: String, target: CustomTarget<Drawable>) {
    // The request is bound to the context rather than to this view. dontAnimate removes Glide's
    // fade, and the white placeholder goes to the target's onLoadStarted, not to this ImageView.
    Glide.with(context)
        .load(imageUrl)
        .placeholder(R.color.hs_beacon_white)
        .circleCrop()
        .apply(RequestOptions().dontAnimate())
        .into(target)
}
