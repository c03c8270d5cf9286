/*
 * Activity helpers that read a string extra, finish with a result code or a bundle of extras, open
 * a file through the app's FileProvider via a chooser, check for landscape orientation, and launch
 * a single-file document picker that reports back under REQUEST_CODE_OPEN_FILE.
 */
package com.melvinia.beacon.internal.presentation.extensions.util

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.melvinia.beacon.internal.presentation.common.BeaconFileProvider
import java.io.File

/**
 * A missing extra yields an empty string rather than null.
 */
internal fun Activity.getIntentStringExtra(key: String): String =
    this.intent.getStringExtra(key).orEmpty()

internal fun Activity.finishWithResult(resultCode: Int) {
    setResult(resultCode)
    finish()
}

internal fun Activity.finishWithPayload(resultCode: Int, payload: Bundle) {
    setResult(resultCode, Intent().putExtras(payload))
    finish()
}

/**
 * Wraps the file at the URI's path in a content URI whose authority is the package name plus the
 * provider suffix, so the viewing app reads it through the granted read permission.
 */
internal fun Activity.openFileFromUri(uri: Uri) {
    val path = uri.path
    val file = File(path)
    val imgUri: Uri = FileProvider.getUriForFile(
        this,
        applicationContext.packageName + BeaconFileProvider.authoritySuffix(),
        file
    )
    val ext = MimeTypeMap.getFileExtensionFromUrl(imgUri.toString())
    val mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)

    val newIntent = Intent(Intent.ACTION_VIEW)
    newIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
            Intent.FLAG_ACTIVITY_NEW_TASK

    newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    // An unknown extension leaves mimetype null or empty, so the type falls back to any type.
    newIntent.setDataAndType(imgUri, if (mimetype.isNullOrEmpty()) "*/*" else mimetype)
    val chooser = Intent.createChooser(newIntent, "Select an application to open the file")
    startActivity(chooser)
}

internal fun Activity.isInLandscape(): Boolean =
    resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

/**
 * The picked file comes back in onActivityResult under this code.
 */
internal const val REQUEST_CODE_OPEN_FILE = 1009

internal fun Activity.openFileSelector() {
    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
    // Only allow picking one file
    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
    // Filter file types that can be opened on device
    intent.addCategory(Intent.CATEGORY_OPENABLE)
    // Allows any file type to be selected
    intent.type = "*/*"
    startActivityForResult(intent, REQUEST_CODE_OPEN_FILE)
}
