/*
 * Stacks an initials label under an image in a FrameLayout, so whichever child is visible covers
 * the whole view. renderInitials shows only the label. renderAvatarOrInitials does the same first
 * and then, for a non-blank URL, asks Glide for a circle-cropped avatar; when it arrives, the
 * image is swapped in and the label hidden. A missing or failed load leaves the initials showing.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.melvinia.beacon.internal.presentation.extensions.util.hide
import com.melvinia.beacon.internal.presentation.extensions.util.loadAvatarImage
import com.melvinia.beacon.internal.presentation.extensions.util.makeVisible
import com.melvinia.beacon.ui.R

/**
 * An author's avatar: the photo once it has loaded, the initials until then or without one.
 */
internal class AvatarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val initialsView = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(context.getColor(R.color.hs_beacon_white))
        setBackgroundResource(R.color.hs_beacon_avatar_bg)
    }
    private val imageView = ImageView(context)

    init {
        // The order matters: the image is added last so it draws above the initials.
        addView(initialsView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    fun renderInitials(initials: String) {
        initialsView.text = initials
        initialsView.makeVisible()
        imageView.hide()
    }

    fun renderAvatarOrInitials(avatarUrl: String?, initials: String) {
        renderInitials(initials)
        if (avatarUrl.isNullOrBlank()) return
        imageView.loadAvatarImage(avatarUrl, object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                imageView.setImageDrawable(resource)
                imageView.makeVisible()
                initialsView.hide()
            }

            // This is called when Glide releases the request. The image takes the placeholder,
            // which may be null, and which child is visible does not change.
            override fun onLoadCleared(placeholder: Drawable?) {
                imageView.setImageDrawable(placeholder)
            }
        })
    }
}
