/*
 * Binds one customer text message row: bindEvent renders the linkified text with clickable links,
 * then bindMessageState adjusts the layout for the previous author and picks the failed or normal
 * look from event.status. Both looks pick a bubble from isPreviousFromSameAuthor(), normal when
 * true and initial when false, and the failed look uses the failed variant of each. The normal
 * path clears the root tap and hides the status text, undoing what a recycled failed row left
 * behind.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.viewholder

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.melvinia.beacon.core.di.koin.KoinAware
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.presentation.common.ClickThrottler
import com.melvinia.beacon.internal.presentation.common.StringResolver
import com.melvinia.beacon.internal.presentation.extensions.linkifyWithoutFromHtml
import com.melvinia.beacon.internal.presentation.extensions.util.hide
import com.melvinia.beacon.internal.presentation.extensions.util.makeVisible
import com.melvinia.beacon.internal.presentation.ui.chat.model.ChatMessageEvent
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer
import org.koin.core.inject

/**
 * failsListener receives the event when a failed row's root container is tapped, with each tap
 * passed through clickThrottler first.
 */
internal class TextMessageViewHolder(
    override val containerView: View,
    private val failsListener: (ChatMessageEvent) -> Unit
) : BaseChatViewHolder<ChatMessageEvent>(containerView), KoinAware, LayoutContainer {

    private val textProvider: StringResolver by inject()
    /**
     * One throttler per view holder, so its state carries over when the holder is rebound to
     * another event.
     */
    private val clickThrottler = ClickThrottler(1000L)

    /**
     * true picks the normal bubble and false picks the initial bubble used when the author changes.
     */
    private fun bindBubbleBackground(isPreviousFromSameAuthor: Boolean) {
        with(containerView) {
            // A recycled row may still carry a failed event's tap.
            findViewById<ConstraintLayout>(R.id.chatItemRootContainer).setOnClickListener(null)
            findViewById<TextView>(R.id.chatItemStatusText).hide()
            findViewById<FrameLayout>(R.id.chatItemBubble).background =
                if (isPreviousFromSameAuthor) ContextCompat.getDrawable(
                    findViewById<ConstraintLayout>(R.id.chatItemRootContainer).context,
                    R.drawable.hs_beacon_customer_chat_normal_bubble_bg
                )
                else ContextCompat.getDrawable(
                    findViewById<ConstraintLayout>(R.id.chatItemRootContainer).context,
                    R.drawable.hs_beacon_customer_chat_initial_bubble_bg
                )
        }
    }

    /**
     * Example: a FAILED event with isPreviousFromSameAuthor() true shows the failed status text
     * and the normal failed bubble, while false gives the initial failed bubble.
     */
    private fun bindFailedState(event: ChatMessageEvent) {
        with(containerView) {
            findViewById<ConstraintLayout>(R.id.chatItemRootContainer).setOnClickListener {
                clickThrottler.throttle {
                    failsListener.invoke(event)
                }
            }
            findViewById<TextView>(R.id.chatItemStatusText).makeVisible()
            findViewById<TextView>(R.id.chatItemStatusText).text = textProvider.failedMessageStatusText()
            findViewById<FrameLayout>(R.id.chatItemBubble).background =
                if (event.isPreviousFromSameAuthor()) ContextCompat.getDrawable(
                    findViewById<ConstraintLayout>(R.id.chatItemRootContainer).context,
                    R.drawable.hs_beacon_customer_chat_normal_bubble_failed_bg
                )
                else ContextCompat.getDrawable(
                    findViewById<ConstraintLayout>(R.id.chatItemRootContainer).context,
                    R.drawable.hs_beacon_customer_chat_initial_bubble_failed_bg
                )
        }
    }

    private fun bindMessageState(event: ChatMessageEvent) {
        with(containerView) {
            // Called without bubble lambdas, so the background is set below by whichever state is
            // chosen.
            setupViewDependingOnPreviousMessage(
                findViewById<ConstraintLayout>(R.id.chatItemRootContainer),
                event.isPreviousFromSameAuthor()
            )
            when (event.status) {
                ChatEventStatus.FAILED -> bindFailedState(event)
                else -> bindBubbleBackground(event.isPreviousFromSameAuthor())
            }
        }
    }

    fun bindEvent(event: ChatMessageEvent) {
        with(containerView) {
            // Links in the text are made by linkifyWithoutFromHtml, and the LinkMovementMethod set
            // on the next line is needed for taps on them to reach the link spans.
            findViewById<AppCompatTextView>(R.id.chatItemMessage).text = event.text.linkifyWithoutFromHtml()
            findViewById<AppCompatTextView>(R.id.chatItemMessage).movementMethod = LinkMovementMethod.getInstance()
            bindMessageState(event)
        }
    }
}
