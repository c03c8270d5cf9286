/*
 * Runs the end-of-chat rating header inside the chat screen's MotionLayout. Taps and feedback
 * edits become RatingIntents sent to a view model fetched from Koin. Each RatingState rendered
 * back refreshes the icons, agent title, Done button and character count, and moves the layout to
 * the constraint set for its status. While the rating step is shown, a scroll listener sums how
 * far the user scrolled the chat history, and a layout-change listener scrolls it by the change in
 * its bottom edge. Transition and keyboard listeners switch the feedback input on and off and swap
 * between its portrait and landscape states, and a finished rating is published through events.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.rating

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.motion.widget.TransitionAdapter
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_DRAGGING
import androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_IDLE
import androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_SETTLING
import com.airbnb.lottie.LottieAnimationView
import com.melvinia.beacon.core.base.event.ConsumableEvent
import com.melvinia.beacon.core.base.event.EventChannel
import com.melvinia.beacon.core.base.koin.KoinAware
import com.melvinia.beacon.core.util.exhaustive
import com.melvinia.beacon.internal.presentation.common.BeaconColors
import com.melvinia.beacon.internal.presentation.common.StringResolver
import com.melvinia.beacon.internal.presentation.common.widget.AvatarView
import com.melvinia.beacon.internal.presentation.extensions.util.addTextWatcher
import com.melvinia.beacon.internal.presentation.extensions.util.applyBeaconColor
import com.melvinia.beacon.internal.presentation.extensions.util.fadeIn
import com.melvinia.beacon.internal.presentation.extensions.util.fadeOut
import com.melvinia.beacon.internal.presentation.extensions.util.hideKeyboard
import com.melvinia.beacon.internal.presentation.extensions.util.isInLandscape
import com.melvinia.beacon.internal.presentation.extensions.util.moveCursorToEnd
import com.melvinia.beacon.internal.presentation.extensions.util.moveCursorToStart
import com.melvinia.beacon.internal.presentation.extensions.util.requestKeyboardFocus
import com.melvinia.beacon.internal.presentation.mvi.base.MviView
import com.melvinia.beacon.internal.presentation.mvi.base.MviViewModel
import com.melvinia.beacon.internal.presentation.mvi.base.ViewStateSaver
import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivity
import com.melvinia.beacon.internal.presentation.ui.chat.model.AssignedAgent
import com.melvinia.beacon.internal.presentation.ui.chat.rating.RatingState.RatingValue
import com.melvinia.beacon.ui.R
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.absoluteValue
import kotlinx.android.extensions.LayoutContainer
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener
import org.koin.core.qualifier.named
import timber.log.Timber

/**
 * containerView must be the chat MotionLayout, because every child id below is looked up in it;
 * create supplies it from the activity.
 */
internal class RatingView private constructor(override val containerView: MotionLayout) :
    LayoutContainer,
    KoinAware,
    MviView<RatingIntent, RatingState, RatingEvent> {

    companion object {
        /**
         * Constraint set and transition ids inside the chat MotionLayout. The listeners compare
         * them against currentState and transition end ids to decide what to do.
         */
        private val chatEndedRateId = R.id.hs_beacon_chat_header_cs_chat_ended_rate
        private val rateAddFeedbackId =
            R.id.hs_beacon_chat_header_cs_rate_chat_on_add_feedback
        private val rateAddFeedbackLandscapeId =
            R.id.hs_beacon_chat_header_cs_rate_chat_on_add_feedback_landscape
        private val rateOnSkipRatingId =
            R.id.hs_beacon_chat_header_cs_rate_chat_on_skip_rating
        private val rateOnRatingSentId =
            R.id.hs_beacon_chat_header_cs_rate_chat_on_rating_sent
        private val rateTransitionId = R.id.transition_chat_header_rate_chat
        private val rateOnRatingSelectedId =
            R.id.hs_beacon_chat_header_cs_rate_chat_on_rating_selected
        private val rateAddFeedbackTransitionId =
            R.id.transition_chat_header_rate_chat_add_feedback

        /**
         * Looks up chatMotionLayout in the activity and passes the activity to bindLifecycle
         * before handing the view out, so callers should use this rather than the constructor.
         */
        fun create(chatActivity: ChatActivity): RatingView {
            val ratingView = RatingView(
                containerView = chatActivity.findViewById(R.id.chatMotionLayout)
            )
            ratingView.bindLifecycle(chatActivity)

            return ratingView
        }
    }

    /**
     * Resolved from Koin under its qualifier on first use. The lazy is unsynchronized, so the
     * first access must happen on a single thread.
     */
    private val processor: MviViewModel<RatingIntent, RatingState, RatingEvent> by lazy(LazyThreadSafetyMode.NONE) {
        getKoin().get(MviViewModel::class, named("CV_CHAT_RATING"), null)
    }
    override val viewModel get() = processor

    /**
     * onRatingFinished offers results here, and events exposes them to the host as LiveData.
     */
    private val eventQueue = EventChannel<RatingResult>()
    val events: LiveData<ConsumableEvent<RatingResult>> get() = eventQueue.asLiveData()

    private val strings: StringResolver by lazy(LazyThreadSafetyMode.NONE) {
        getKoin().get(StringResolver::class, null, null)
    }
    private val buttonStyle: BeaconColors by lazy(LazyThreadSafetyMode.NONE) {
        getKoin().get(BeaconColors::class, null, null)
    }

    /**
     * Built by createStateSaver on the first saveState or restoreState call.
     */
    private val presenter: ViewStateSaver<RatingIntent, RatingState, RatingEvent> by lazy {
        createStateSaver()
    }

    private val hostContext: Context get() = containerView.context

    /**
     * Turns the add-feedback transition on or off. It is enabled just before entering the expanded
     * feedback state, and after each completed transition it is left on only when that state is an
     * add-feedback one.
     */
    private fun applyFeedbackMode(editing: Boolean) {

        containerView
            .getTransition(rateAddFeedbackTransitionId)
            .setEnable(editing)
    }

    private fun isAddFeedbackState(stateId: Int): Boolean =
        stateId == rateAddFeedbackId || stateId == rateAddFeedbackLandscapeId


    // Scrolls the chat history by the change of its bottom edge
    private val layoutChangeListener by lazy {
        // difference is positive when the bottom edge moved up. For example, oldBottom 1000 and
        // bottom 700 give 300, and the list is scrolled by 300.
        View.OnLayoutChangeListener { v, _, _, _, bottom, _, _, _, oldBottom ->
            val difference = oldBottom - bottom
            // A layout pass that leaves the bottom edge unchanged scrolls nothing.
            if (difference.absoluteValue > 0) {
                // Posted so the scroll runs after the current layout pass has finished.
                v?.post {
                    // When the bottom edge moved down, the scroll is capped by the summed user
                    // scroll. With difference -300 and scrollOffset 120, |120| < 300, so the list
                    // scrolls by 120; with scrollOffset -500 it scrolls by -300.
                    val offsetToApply = if (difference <= 0) {
                        if (scrollOffset.get().absoluteValue < difference.absoluteValue) {
                            scrollOffset.get()
                        } else {
                            difference
                        }
                    } else {
                        difference
                    }

                    v.scrollBy(0, offsetToApply)
                }
            }
        }
    }

    /**
     * Running sum of dy from scrollListener, read by layoutChangeListener. It is atomic but only
     * touched from view callbacks.
     */
    private val scrollOffset = AtomicInteger(0)

    // Accumulates the vertical scroll done while the list is dragged or settling
    private val scrollListener: RecyclerView.OnScrollListener by lazy {
        object : RecyclerView.OnScrollListener() {

            /**
             * Tracks the cycle IDLE, then DRAGGING, then SETTLING, then back to IDLE.
             * compareAndSet only accepts those steps.
             */
            private val scrollState = AtomicInteger(SCROLL_STATE_IDLE)

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // From idle, any new state is taken, so a settle that starts without a drag is
                // also counted as scrolling.
                scrollState.compareAndSet(SCROLL_STATE_IDLE, newState)

                when (newState) {
                    SCROLL_STATE_IDLE -> {
                        // Returning to idle resets the tracked state from either settling or
                        // dragging.
                        if (!scrollState.compareAndSet(SCROLL_STATE_SETTLING, newState)) {
                            scrollState.compareAndSet(SCROLL_STATE_DRAGGING, newState)
                        }
                    }
                    SCROLL_STATE_DRAGGING -> {
                        scrollState.compareAndSet(SCROLL_STATE_IDLE, newState)
                    }
                    SCROLL_STATE_SETTLING -> {
                        scrollState.compareAndSet(SCROLL_STATE_DRAGGING, newState)
                    }
                    else -> {
                        // States outside the three constants are ignored and leave scrollState
                        // unchanged.
                        return
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only scrolls reported while the tracked state is dragging or settling are
                // summed. Scrolls reported while it is idle do not change scrollOffset.
                if (scrollState.get() != SCROLL_STATE_IDLE) {
                    scrollOffset.getAndAdd(dy)
                }
            }
        }
    }

    /**
     * transitionListener is declared below this block, so it is still unassigned while init runs;
     * none of these three calls use it, and it is first read in observeTransitionChanges.
     */
    init {
        observeKeyboardVisibility()
        initViews()

        bindClickListeners()
    }

    /**
     * When restoringState is true, RestoreState is dispatched to the view model before the state
     * is drawn.
     */
    override fun render(state: RatingState, restoringState: Boolean) {
        Timber.tag("RatingMotion").d("render: ${state.status} | restoringState: $restoringState")
        if (restoringState) {
            viewModel.dispatch(RatingIntent.RestoreState)
        }
        renderState(state)
        // IDLE only refreshes content through renderState and leaves the MotionLayout where it is.
        // exhaustive makes the when cover every status.
        when (state.status) {
            RatingStatus.IDLE -> {
            }
            RatingStatus.RATING -> showRatingStep()
            RatingStatus.ADDING_FEEDBACK_COLLAPSED -> showAddFeedbackCollapsed()
            RatingStatus.ADDING_FEEDBACK_EXPANDED -> showAddFeedbackState()
            RatingStatus.RATING_SENT -> showRatingSent()
            RatingStatus.RATING_SKIPPED -> showRatingSkipped()
        }.exhaustive
    }

    private fun renderState(state: RatingState) {

        // With no selected rating, the three icons keep whatever images they last had.
        if (state.selectedRating != null) {
            when (state.selectedRating) {
                RatingValue.POSITIVE -> renderPositiveIcons()
                RatingValue.NEUTRAL -> renderNeutralIcons()
                RatingValue.NEGATIVE -> renderNegativeIcons()
                else -> {
                    // Do nothing
                }
            }
        }

        // Copied to a local so it can be smart-cast. The avatar and title change only when an
        // agent is set and are otherwise left as last drawn.
        val assignedAgent = state.assignedAgent
        if (assignedAgent != null) {
            val avatarView = containerView.findViewById<AvatarView>(R.id.chatRatingAssignedAgent)
            avatarView.renderAvatarOrInitials(assignedAgent.avatarUrl, assignedAgent.name)
            containerView
                .findViewById<TextView>(R.id.ratingViewTitle)
                .text = strings.ratingTitle(assignedAgent.firstName)
        }

        renderFeedbackInput(state)
    }

    /**
     * The listeners are lazy singletons, so the remove calls detach exactly the instances that
     * were added. The scroll listener is removed before it is added, so that renders repeated in
     * the rating step keep one copy.
     */
    private fun setScrollListeners(enable: Boolean) {
        val recycler = containerView.findViewById<RecyclerView>(R.id.chatHistoryRecycler)
        if (enable) {
            recycler.addOnLayoutChangeListener(layoutChangeListener)
            recycler.removeOnScrollListener(scrollListener)
            recycler.addOnScrollListener(scrollListener)
        } else {
            recycler.removeOnLayoutChangeListener(layoutChangeListener)
            recycler.removeOnScrollListener(scrollListener)
        }
    }

    /**
     * Registers the transition listener and attaches the scroll listeners. It then moves to the
     * chat-ended constraint set, selects the rate transition and runs it to its end.
     */
    private fun showRatingStep() {
        observeTransitionChanges()
        containerView.run {
            setScrollListeners(true)
            transitionToState(chatEndedRateId)
            setTransition(rateTransitionId)
            transitionToEnd()
        }
    }

    /**
     * The read-only feedback view starts disabled in bindClickListeners and is enabled here so a
     * tap can dispatch EditFeedback. When the rating-selected set completes, transitionListener
     * dispatches ExpandFeedback.
     */
    private fun showAddFeedbackCollapsed() {
        containerView
            .findViewById<TextView>(R.id.ratingFeedbackReadOnly)
            .isEnabled = true

        containerView
            .transitionToState(rateOnRatingSelectedId)
    }

    /**
     * Scroll listeners are detached before expanding. The add-feedback transition is enabled
     * before the move, and onTransitionCompleted then recomputes it.
     */
    private fun showAddFeedbackState() {
        setScrollListeners(false)
        applyFeedbackMode(true)

        containerView
            .transitionToState(rateAddFeedbackId)
    }

    /**
     * Entry point for the host; the agent's name and avatar appear on the next render of the
     * resulting state.
     */
    fun assignAgent(assignedAgent: AssignedAgent) {
        viewModel.dispatch(RatingIntent.AssignAgent(assignedAgent))
    }

    private fun showRatingSent() {
        containerView.transitionToState(rateOnRatingSentId)
    }

    private fun showRatingSkipped() {
        containerView.transitionToState(rateOnSkipRatingId)
    }

    /**
     * Called when the rating step is shown and on each TransitionRequested event.
     */
    private fun observeTransitionChanges() {
        Timber.tag("RatingMotion").d("observeTransitionChanges")
        // Removed first, so that it is registered once however often this runs.
        containerView.removeTransitionListener(transitionListener)
        containerView.addTransitionListener(transitionListener)
    }

    private val transitionListener = object : TransitionAdapter() {
        override fun onTransitionStarted(layout: MotionLayout?, startId: Int, endId: Int) {
            // hasHostActivity is true only in landscape. So in portrait every transition start
            // hides the keyboard and moves the cursor to the start; in landscape that happens only
            // when the target is not an add-feedback state.
            if (!hasHostActivity() || !isAddFeedbackState(endId)) {
                clearFeedbackFocus()
            }
        }

        override fun onTransitionCompleted(layout: MotionLayout?, currentId: Int) {
            if (currentId == -1) {
                // Ignore unset state ids
                return
            }

            // The edit box and the add-feedback transition are enabled only while one of the two
            // add-feedback sets is current.
            val isAddingFeedback = isAddFeedbackState(currentId)
            val isOnAddFeedbackPortrait = currentId == rateAddFeedbackId
            val isOnAddFeedbackLandscape = currentId == rateAddFeedbackLandscapeId

            applyFeedbackMode(isAddingFeedback)

            val editText = containerView.findViewById<EditText>(R.id.ratingFeedbackEditMode)
            editText.isEnabled = isAddingFeedback

            // In portrait, reaching the portrait add-feedback set focuses the box with the cursor
            // at the end. Reaching the landscape set always does so. Reaching the rating-selected
            // set asks the view model to expand the feedback.
            when {
                isOnAddFeedbackPortrait -> {
                    if (!hasHostActivity()) {
                        finishFeedbackEditing()
                    }
                }
                isOnAddFeedbackLandscape -> {
                    finishFeedbackEditing()
                }
                currentId == rateOnRatingSelectedId -> {
                    viewModel.dispatch(RatingIntent.ExpandFeedback)
                }
            }
        }
    }

    /**
     * Shown for a DiscardPrompt event. The positive button dispatches DiscardChanges, and the
     * negative button only dismisses the dialog.
     */
    private fun showDiscardChangesDialog() {
        AlertDialog
            .Builder(containerView.context)
            .run {
                setMessage(R.string.hs_beacon_chat_rating_discard_changes_message)
                setPositiveButton(
                    R.string.hs_beacon_chat_rating_discard_changes_button_positive,
                    { _, _ -> viewModel.dispatch(RatingIntent.DiscardChanges) }
                )
                setNegativeButton(
                    R.string.hs_beacon_chat_rating_discard_changes_button_negative,
                    { dialog, _ -> dialog.dismiss() }
                )

                show()
            }
    }

    private fun dispatchNeutralRating() {
        viewModel.dispatch(RatingIntent.SelectNeutralRating)
    }

    private fun dispatchNegativeRating() {
        viewModel.dispatch(RatingIntent.SelectNegativeRating)
    }


    private fun dispatchConfirmationDismissed() {
        viewModel.dispatch(RatingIntent.DismissConfirmation)
    }

    private fun dispatchPositiveRating() {
        viewModel.dispatch(RatingIntent.SelectPositiveRating)
    }

    private fun dispatchSkipRating() {
        viewModel.dispatch(RatingIntent.SkipRating)
    }

    /**
     * Hides the keyboard, then sends the edit box's current text rather than any text held in the
     * state.
     */
    private fun dispatchSubmitFeedback() {
        val output = containerView.findViewById<EditText>(R.id.ratingFeedbackEditMode)
        hideKeyboard(output)
        val feedbackToSend = containerView
            .findViewById<EditText>(R.id.ratingFeedbackEditMode)
            .text.toString()

        viewModel.dispatch(RatingIntent.SubmitFeedback(feedbackToSend))
    }

    private fun requestEditFeedback() {
        viewModel.dispatch(RatingIntent.EditFeedback)
    }

    /**
     * The host must forward its Bundle here and to restoreState for the rating state to survive
     * recreation.
     */
    internal fun saveState(outState: Bundle) {
        presenter.saveState(outState)
    }

    internal fun restoreState(savedInstanceState: Bundle) {
        presenter.restoreState(savedInstanceState)
    }

    /**
     * True only when the context is an Activity currently in landscape. It is false for a
     * non-Activity context or for portrait.
     */
    private fun hasHostActivity(): Boolean =
        hostContext
            .let { it as? Activity }
            .let { activity ->
                activity != null && activity.isInLandscape()
            }

    /**
     * Used when leaving feedback editing: it hides the keyboard and moves the cursor to the start.
     */
    private fun clearFeedbackFocus() {
        val feedbackEditText = containerView.findViewById<EditText>(R.id.ratingFeedbackEditMode)
        hideKeyboard(feedbackEditText)
        feedbackEditText.moveCursorToStart()
    }

    /**
     * Used on reaching an add-feedback state: it focuses the box for typing and moves the cursor
     * to the end.
     */
    private fun finishFeedbackEditing() {
        val feedbackEditText =  containerView.findViewById<EditText>(R.id.ratingFeedbackEditMode)
        feedbackEditText.requestKeyboardFocus()
        feedbackEditText.moveCursorToEnd()
    }

    /**
     * Registered only when the context is an Activity. Only in landscape, an opening keyboard
     * moves the portrait add-feedback set to its landscape variant, and a closing keyboard moves
     * it back.
     */
    private fun observeKeyboardVisibility() {
        (hostContext as? Activity)?.let { activity ->
            KeyboardVisibilityEvent.setEventListener(activity, object : KeyboardVisibilityEventListener {
                override fun onVisibilityChanged(isOpen: Boolean) {
                    if (hasHostActivity()) {
                        val currentState = containerView.currentState


                        if (isOpen && currentState == rateAddFeedbackId) {
                            containerView.transitionToState(rateAddFeedbackLandscapeId)
                        } else if (!isOpen && currentState == rateAddFeedbackLandscapeId) {
                            containerView.transitionToState(rateAddFeedbackId)
                        }
                    }
                }
            })
        }
    }

    private fun initViews() {
        bindStrings()
        applyButtonStyles()
    }

    /**
     * The read-only feedback view is disabled here until showAddFeedbackCollapsed enables it.
     */
    private fun bindClickListeners() {
        containerView.apply {
            findViewById<LottieAnimationView>(R.id.positiveRating).setOnClickListener { dispatchPositiveRating() }
            findViewById<LottieAnimationView>(R.id.neutralRating).setOnClickListener { dispatchNeutralRating() }
            findViewById<LottieAnimationView>(R.id.negativeRating).setOnClickListener { dispatchNegativeRating() }
            findViewById<TextView>(R.id.ratingFeedbackReadOnly).run {
                isEnabled = false
                setOnClickListener { requestEditFeedback() }
            }

            // In landscape, tapping the edit box while the portrait add-feedback set is current
            // switches to the landscape set and focuses the box with the cursor at the end.
            findViewById<EditText>(R.id.ratingFeedbackEditMode).setOnClickListener {view ->
                if (hasHostActivity()) {
                    val ctx = containerView
                    val currentState = ctx.currentState
                    if (currentState == rateAddFeedbackId) {
                        ctx.transitionToState(rateAddFeedbackLandscapeId)

                        (view as EditText).run {
                            this.requestKeyboardFocus()
                            this.moveCursorToEnd()
                        }
                    }
                }

            }

            findViewById<Button>(R.id.btnNoThanks).setOnClickListener { dispatchSkipRating() }
            findViewById<Button>(R.id.btnDone).setOnClickListener{ dispatchSubmitFeedback() }
            findViewById<Button>(R.id.ratingConfirmationButton).setOnClickListener { dispatchConfirmationDismissed() }
            // Every edit is mirrored into the read-only view and dispatched as FeedbackChanged.
            // The count, its color and the Done state come back through renderFeedbackInput.
            findViewById<EditText>(R.id.ratingFeedbackEditMode).addTextWatcher { editable: Editable ->
                containerView
                    .findViewById<TextView>(R.id.ratingFeedbackReadOnly)
                    .setText(editable)

                viewModel.dispatch(RatingIntent.FeedbackChanged(editable.toString()))
            }
        }
    }

    /**
     * The Done button and the confirmation button take their colors from the BeaconColors resolved
     * from Koin.
     */
    private fun applyButtonStyles() {
        containerView
            .findViewById<Button>(R.id.btnDone)
            .applyBeaconColor(buttonStyle)

        containerView.findViewById<Button>(R.id.ratingConfirmationButton).applyBeaconColor(buttonStyle)
    }

    /**
     * charCountColor is used as a color resource id and becomes the counter's background tint.
     */
    private fun renderFeedbackInput(state: RatingState) {
        containerView
            .findViewById<Button>(R.id.btnDone)
            .isEnabled = state.doneEnabled

        val charCountView = containerView
            .findViewById<TextView>(R.id.ratingFeedbackCharCount)

        charCountView.run {
            text = state.charCount.toString()
            backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    this.context,
                    state.charCountColor
                )
            )

            when (state.charCountVisible) {
                // Fades in only from INVISIBLE, so repeated renders do not restart the animation,
                // and a GONE counter stays as it is. Otherwise the counter is faded out and left
                // invisible.
                true -> if (visibility == View.INVISIBLE) {
                    fadeIn()
                }
                else -> fadeOut(forceInvisible = true)
            }
        }
    }

    // /////////////////////////////////////
    // Strings
    // /////////////////////////////////////
    private fun bindStrings() {
        // Sets all text and hints from StringResolver once at construction; the title is set later
        // in renderState when an agent is known.
        containerView.apply {

            findViewById<TextView>(R.id.ratingFeedbackReadOnly).hint = strings.feedbackHint
            findViewById<EditText>(R.id.ratingFeedbackEditMode).hint = strings.feedbackHint

            findViewById<Button>(R.id.btnNoThanks).text = strings.noThanksButton
            findViewById<Button>(R.id.btnDone).text = strings.doneButton

            findViewById<TextView>(R.id.ratingConfirmationTitle).text = strings.confirmationTitle
            findViewById<TextView>(R.id.ratingConfirmationMessage).text = strings.confirmationMessage
            findViewById<Button>(R.id.ratingConfirmationButton).text = strings.confirmationButton
        }
    }

    // /////////////////////////////////////
    // Rendering Views: Ratings
    // /////////////////////////////////////

    private fun renderNegativeIcons() {
        // Each icon renderer sets exactly one of the three rating icons to its "on" image and the
        // other two to "off".
        containerView.apply {
                findViewById<LottieAnimationView>(R.id.positiveRating).setImageResource(R.drawable.hs_beacon_ic_rating_positive_off)
                findViewById<LottieAnimationView>(R.id.neutralRating).setImageResource(R.drawable.hs_beacon_ic_rating_neutral_off)
                findViewById<LottieAnimationView>(R.id.negativeRating).setImageResource(R.drawable.hs_beacon_ic_rating_negative_on)
            }
    }

    private fun renderNeutralIcons() {
        containerView.apply {
                findViewById<LottieAnimationView>(R.id.positiveRating).setImageResource(R.drawable.hs_beacon_ic_rating_positive_off)
                findViewById<LottieAnimationView>(R.id.neutralRating).setImageResource(R.drawable.hs_beacon_ic_rating_neutral_on)
                findViewById<LottieAnimationView>(R.id.negativeRating).setImageResource(R.drawable.hs_beacon_ic_rating_negative_off)
            }
    }

    private fun renderPositiveIcons() {
        containerView.apply {
                findViewById<LottieAnimationView>(R.id.positiveRating).setImageResource(R.drawable.hs_beacon_ic_rating_positive_on)
                findViewById<LottieAnimationView>(R.id.neutralRating).setImageResource(R.drawable.hs_beacon_ic_rating_neutral_off)
                findViewById<LottieAnimationView>(R.id.negativeRating).setImageResource(R.drawable.hs_beacon_ic_rating_negative_off)
            }
    }

    /**
     * RatingFinished ends the flow, DiscardPrompt shows the confirmation dialog, and
     * TransitionRequested re-registers the transition listener.
     */
    override fun reactTo(event: RatingEvent) {
        when (event) {
            is RatingEvent.RatingFinished -> {
                onRatingFinished(event.result)
            }
            is RatingEvent.DiscardPrompt -> {
                showDiscardChangesDialog()
            }
            is RatingEvent.TransitionRequested -> {
                observeTransitionChanges()
            }
        }
    }

    /**
     * Detaches the transition and scroll listeners before publishing the result, so later layout
     * changes no longer scroll the history or toggle the feedback input.
     */
    private fun onRatingFinished(result: RatingResult) {
        containerView.removeTransitionListener(transitionListener)
        setScrollListeners(false)
        eventQueue.offer(result)
    }

    /**
     * Entry point for the host to send Reset to the view model; the view follows through the next
     * rendered state.
     */
    internal fun dispatchReset() {
        viewModel.dispatch(RatingIntent.Reset)
    }
}
