/*
 * Routes each click through a ClickThrottler as a callback, rather than running the action
 * directly.
 */
package com.melvinia.beacon.internal.presentation.extensions.util

import android.view.View
import com.melvinia.beacon.internal.presentation.common.ClickThrottler

internal class ThrottledClickListener(
    val view: View,
    private val clickThrottler: ClickThrottler,
    val action: (View) -> Unit
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Ignores v; the callback passes the stored view to action instead.
        clickThrottler.throttle(ThrottledClickCallback(this))
    }
}
