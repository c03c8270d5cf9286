/*
 * Serves each image request from Html with an empty DrawableHolder, returned at once, while Glide
 * loads the source. When the image arrives it is sized and placed in the holder, and the
 * TextView's text is reassigned so its image spans are measured again. Until then the holder has
 * zero bounds, takes no space and draws nothing.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.text.Html
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Loads the images of HTML text through Glide; each shows, at most as wide as the text, once loaded.
 */
internal class GlideImageGetter(private val textView: TextView) : Html.ImageGetter {

    override fun getDrawable(source: String): Drawable {
        val holder = DrawableHolder()
        Glide.with(textView).load(source).into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                // A width of zero means the view is not laid out yet, so no cap applies. For
                // example, an 800x600 image in a 400 px wide view becomes 400x300.
                val width = resource.intrinsicWidth.coerceAtMost(textView.width.takeIf { it > 0 } ?: Int.MAX_VALUE)
                // The lower bound of 1 keeps the division from failing on a zero intrinsic width.
                val height = resource.intrinsicHeight * width / resource.intrinsicWidth.coerceAtLeast(1)
                resource.setBounds(0, 0, width, height)
                holder.drawable = resource
                holder.setBounds(0, 0, width, height)
                // Setting the text again lays it out around the image's new size.
                textView.text = textView.text
            }

            override fun onLoadCleared(placeholder: Drawable?) {
                holder.drawable = placeholder
            }
        })
        return holder
    }

    private class DrawableHolder : Drawable() {
        var drawable: Drawable? = null

        override fun draw(canvas: Canvas) {
            drawable?.draw(canvas)
        }

        /**
         * Alpha and colour filter requests are ignored; only the wrapped drawable's own state
         * affects drawing.
         */
        override fun setAlpha(alpha: Int) {}
        override fun setColorFilter(colorFilter: ColorFilter?) {}
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
