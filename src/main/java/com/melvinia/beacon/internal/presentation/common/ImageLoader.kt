/*
 * Wraps Glide for one ImageView. Every public loader picks request options and passes them to
 * load, which calls downloadStarted, starts the request into the view and relays Glide's outcome
 * to imageLoaded or imageLoadError. Only the cached and download paths let the caller hear of
 * starts and failures; the others pass the no-op defaults. The companion's loadBitmap is separate:
 * it returns a circle-cropped Bitmap synchronously instead of filling the view.
 */
package com.melvinia.beacon.internal.presentation.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.melvinia.beacon.ui.R
import timber.log.Timber

/**
 * Loads chat images into one ImageView through Glide, reporting start, success and failure.
 */
internal class ImageLoader(private val imageView: ImageView) {

    /**
     * onlyRetrieveFromCache makes Glide fail instead of using the network, so a url that is not
     * cached ends in imageLoadError rather than a fetch.
     */
    fun loadCached(url: String, imageLoaded: () -> Unit, imageLoadError: () -> Unit, downloadStarted: () -> Unit) =
        load(url, RequestOptions().onlyRetrieveFromCache(true), imageLoaded, imageLoadError, downloadStarted)

    fun download(url: String, imageLoaded: () -> Unit, imageLoadError: () -> Unit, downloadStarted: () -> Unit) =
        load(url, RequestOptions(), imageLoaded, imageLoadError, downloadStarted)

    fun loadUploaded(uri: Uri, imageLoaded: () -> Unit) = load(uri, RequestOptions(), imageLoaded)

    /**
     * loadDownloaded and loadWithFallback show the placeholder colour only after a failure, while
     * loadWithPlaceholder shows it during the load.
     */
    fun loadDownloaded(uri: Uri, imageLoaded: () -> Unit) =
        load(uri, RequestOptions().error(R.color.hs_beacon_image_placeholder), imageLoaded)

    fun loadWithPlaceholder(url: String, imageLoaded: () -> Unit) =
        load(url, RequestOptions().placeholder(R.color.hs_beacon_image_placeholder), imageLoaded)

    fun loadWithFallback(url: String, imageLoaded: () -> Unit) =
        load(url, RequestOptions().error(R.color.hs_beacon_image_placeholder), imageLoaded)

    private fun load(
        model: Any,
        options: RequestOptions,
        imageLoaded: () -> Unit,
        imageLoadError: () -> Unit = {},
        downloadStarted: () -> Unit = {}
    ) {
        // This runs before the request is even made, so it also fires when the image then comes
        // straight from the cache.
        downloadStarted()
        Glide.with(imageView)
            .load(model)
            .apply(options)
            .listener(object : RequestListener<Drawable> {
                // Returning false in both callbacks keeps Glide's own handling, so the error
                // drawable or the loaded image is still set on the view after the callback runs.
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    imageLoadError()
                    return false
                }

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    imageLoaded()
                    return false
                }
            })
            .into(imageView)
    }

    companion object {
        /**
         * Blocks until loaded, so it is for background threads; null when the image can't be had.
         */
        fun loadBitmap(context: Context, url: String): Bitmap? = try {
            // submit().get() waits on this thread. Any failure, including an interruption, lands
            // in the catch and gives null.
            Glide.with(context).asBitmap().load(url).circleCrop().submit().get()
        } catch (exception: Exception) {
            Timber.w(exception, "No bitmap for $url")
            null
        }
    }
}
