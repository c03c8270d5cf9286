/*
 * Drives the MVI base classes with a tiny counter. A reducer posts a new state and an event for
 * each Add, a view records what it renders and reacts to, and MviViewModel ties the two to the
 * activity's lifecycle. The tests check several behaviours: a rebound view gets the latest state
 * but no past events, saved state comes back flagged as restoring, and error events can be
 * rethrown. They also check that the legacy ReducerViewModel forwards states and events while
 * NoOpViewModel drops them.
 */
package com.melvinia.beacon.internal.presentation

import android.os.Bundle
import android.os.Looper
import androidx.lifecycle.Observer
import com.melvinia.beacon.BeaconException
import com.melvinia.beacon.internal.presentation.mvi.base.Action
import com.melvinia.beacon.internal.presentation.mvi.base.BaseViewStateReducer
import com.melvinia.beacon.internal.presentation.mvi.base.ErrorEvent
import com.melvinia.beacon.internal.presentation.mvi.base.MviView
import com.melvinia.beacon.internal.presentation.mvi.base.MviViewModel
import com.melvinia.beacon.internal.presentation.mvi.legacy.BaseBeaconViewStateReducer
import com.melvinia.beacon.internal.presentation.mvi.legacy.NoOpViewModel
import com.melvinia.beacon.internal.presentation.mvi.legacy.ReducerViewModel
import com.melvinia.beacon.internal.presentation.mvi.legacy.ViewAction
import com.melvinia.beacon.internal.presentation.mvi.legacy.ViewEvent
import com.melvinia.beacon.internal.presentation.mvi.legacy.ViewState
import com.melvinia.beacon.internal.presentation.ui.home.HomeActivity
import java.io.Serializable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MviTest {
    /**
     * Serializable, since this state is written into a Bundle when saved.
     */
    data class Count(val value: Int) : Serializable
    internal object Add : Action
    data class Added(val to: Int)
    internal class Failed(override val throwable: Throwable) : ErrorEvent {
        /**
         * With shouldRethrow true, onEvent is expected to throw the wrapped throwable itself.
         */
        override val shouldRethrow = true
    }

    /** A screen's reducer: each Add counts one up and tells of it. */
    internal class CountReducer : BaseViewStateReducer<Add, Count, Any>() {
        override val initialState = Count(0)
        override fun reduce(action: Add, state: Count) {
            // Each Add posts value+1 and an Added event with the same number; from Count(0), two
            // Adds give states 1 and 2 and events Added(1) and Added(2).
            Count(state.value + 1).postState()
            Added(state.value + 1).postEvent()
        }
    }

    internal class CountView(override val viewModel: MviViewModel<Add, Count, Any>) : MviView<Add, Count, Any> {
        val rendered = mutableListOf<Pair<Int, Boolean>>()
        val reactedTo = mutableListOf<Any>()
        /**
         * Records each rendered value with its restoring flag, e.g. 0 to false for the initial
         * state.
         */
        override fun render(viewState: Count, restoring: Boolean) { rendered += viewState.value to restoring }
        override fun reactTo(viewEvent: Any) { reactedTo += viewEvent }
    }

    private val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    /**
     * Drains tasks queued on the main looper so posted states and events reach the view before the
     * asserts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun aBoundViewRendersEachStateAndReactsToEachEventOnce() {
        val viewModel = MviViewModel("count", CountReducer())
        val view = CountView(viewModel).apply { bindView(activity) }
        idle()
        viewModel.dispatch(Add)
        viewModel.dispatch(Add)
        idle()
        // The initial state is rendered as well as each posted one, none flagged restoring, and
        // each event reaches the view exactly once.
        assertEquals(listOf(0 to false, 1 to false, 2 to false), view.rendered)
        assertEquals(listOf(Added(1), Added(2)), view.reactedTo)

        // A second view bound to the same view model, as after a rotation, gets only the latest
        // state, 2, and no events, because events already handled are not replayed.
        val rotated = CountView(viewModel).apply { bindView(activity) }
        idle()
        assertEquals(listOf(2 to false), rotated.rendered)
        assertTrue(rotated.reactedTo.isEmpty())
    }

    @Test
    fun aSavedStateIsRestoredIntoANewViewModelAsRestoring() {
        val viewModel = MviViewModel("count", CountReducer())
        val view = CountView(viewModel).apply { bindView(activity) }
        viewModel.dispatch(Add)
        // The saver writes the current state, Count(1), into the bundle.
        val bundle = Bundle().also { view.createStateSaver().saveState(it) }

        // The new view model starts again at Count(0); restoring the bundle must render Count(1)
        // with restoring set to true.
        val restored = CountView(MviViewModel("count", CountReducer())).apply { bindView(activity) }
        restored.createStateSaver().restoreState(bundle)
        idle()
        assertEquals(1 to true, restored.rendered.last())
    }

    @Test
    fun anErrorEventThatShouldRethrowIsThrown() {
        val reducer = CountReducer()
        val viewModel = MviViewModel("count", reducer)
        CountView(viewModel).bindView(activity)
        idle()
        val error = IllegalStateException("broken")
        // assertSame checks that the very throwable passed in comes out, not a wrapper.
        assertSame(error, assertThrows(IllegalStateException::class.java) { reducer.onEvent(Failed(error)) })
    }

    internal object Load : ViewAction
    internal object Loaded : ViewEvent
    internal data class Worked(val by: String) : ViewEvent

    /**
     * Records the state each action saw, then posts LoadingState and a Loaded event.
     */
    internal class LegacyReducer : BaseBeaconViewStateReducer() {
        val seen = mutableListOf<ViewState>()
        override fun reduce(action: ViewAction, state: ViewState) {
            seen += state
            ViewState.LoadingState.postState()
            Loaded.postEvent()
        }
    }

    @Test
    fun theLegacyViewModelForwardsStatesAndEventsAndRethrowsBeaconErrors() {
        val reducer = LegacyReducer()
        val viewModel = ReducerViewModel(reducer)
        val events = mutableListOf<ViewEvent>()
        // The empty observer keeps viewStates active; the event observer takes each event's
        // content only if it was not handled before.
        viewModel.viewStates.observeForever { }
        viewModel.viewEvents.observeForever { it.getContentIfNotHandled()?.let(events::add) }

        viewModel.dispatchAction(Load)
        // The reducer starts at IdleState, and the posted LoadingState is already the value right
        // after dispatch on the main thread.
        assertEquals(listOf<ViewState>(ViewState.IdleState), reducer.seen)
        assertSame(ViewState.LoadingState, viewModel.viewStates.value)
        assertEquals(listOf<ViewEvent>(Loaded), events)

        reducer.updateState(ViewState.EmptyState)
        // Events dispatched from a background thread must still arrive, in order, once the main
        // looper runs; join ensures both were sent before idling.
        val worker = Thread {
            reducer.dispatchEvent(Worked("first from worker"))
            reducer.dispatchEvent(Worked("second from worker"))
        }
        worker.start()
        worker.join()
        idle()
        assertSame(ViewState.EmptyState, reducer.viewState)
        assertEquals(listOf(Loaded, Worked("first from worker"), Worked("second from worker")), events)

        // A FailedState is published like any other state, while an ErrorState holding a
        // BeaconException makes setViewState throw.
        val failure = ViewState.FailedState(IllegalArgumentException())
        reducer.setViewState(failure)
        assertSame(failure, viewModel.viewStates.value)
        assertThrows(BeaconException::class.java) { reducer.setViewState(ViewState.ErrorState(BeaconException("lost"))) }
    }

    @Test
    fun theNoOpViewModelDropsEverything() {
        val viewModel = NoOpViewModel()
        // Even with an observer and a bound lifecycle, a dispatched action leaves the state null.
        viewModel.viewStates.observeForever(Observer { })
        viewModel.bindLifecycle(activity)
        viewModel.dispatchAction(Load)
        assertNull(viewModel.viewStates.value)
    }
}
