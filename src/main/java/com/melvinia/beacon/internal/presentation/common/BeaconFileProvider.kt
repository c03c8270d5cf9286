/*
 * A FileProvider subclass with no overrides; its companion supplies the fixed authority suffix,
 * which starts with a dot.
 */
package com.melvinia.beacon.internal.presentation.common

import androidx.core.content.FileProvider

/**
 * The library's own FileProvider, so it shares files under an authority that no host's provider uses.
 */
internal class BeaconFileProvider : FileProvider() {
    companion object {
        fun authoritySuffix() = ".beacon.fileprovider"
    }
}
