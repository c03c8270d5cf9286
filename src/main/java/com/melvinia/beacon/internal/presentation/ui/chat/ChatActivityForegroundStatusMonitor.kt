/*
 * Tracks whether an observed lifecycle owner sits between resume and pause. observe registers this
 * observer, onResume sets the flag, onPause clears it and isForeground reads it; the flag starts
 * false.
 */
package com.melvinia.beacon.internal.presentation.ui.chat

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import timber.log.Timber

/**
 * Monitors whether the Chat is being displayed.
 */
class ChatActivityForegroundStatusMonitor : DefaultLifecycleObserver {
    private var foreground: Boolean = false

    fun observe(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    fun isForeground() = foreground

    override fun onResume(owner: LifecycleOwner) {
        foreground = true
        Timber.i("ChatActivity in foreground")
    }

    override fun onPause(owner: LifecycleOwner) {
        foreground = false
        Timber.i("ChatActivity in background")
    }
}
