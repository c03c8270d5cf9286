/*
 * Robolectric tests for the escalation bottom sheet and the exit guard, run over a HomeActivity
 * built against a stub API server. Each test instance starts its own stub and SDK through
 * TestStart, and tearDown stops the stub. The sheet tests call setupAndShow and then idle the main
 * looper, so the dialog is shown and laid out before any view lookup. The exit-guard test saves a
 * draft in the SDK's data store and checks that this alone makes leaving the message screen need
 * confirmation.
 */
package com.melvinia.beacon

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.ImageViewCompat
import com.melvinia.beacon.internal.presentation.common.BeaconColors
import com.melvinia.beacon.internal.presentation.common.StringResolver
import com.melvinia.beacon.internal.presentation.common.navigation.ExitGuard
import com.melvinia.beacon.internal.presentation.ui.article.rating.EscalationBottomSheet
import com.melvinia.beacon.internal.presentation.ui.home.HomeActivity
import com.melvinia.beacon.internal.presentation.ui.message.SendMessageActivity
import com.melvinia.beacon.model.PreFilledForm
import com.melvinia.beacon.stubs.ApiServerStub
import com.melvinia.beacon.ui.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EscalationAndExitTest {
    /**
     * The stub is started before TestStart.start runs, because property initialisers run in
     * declaration order and the SDK needs the stub's address.
     */
    private val api = ApiServerStub(TestStart.APP_KEY, TestStart.SECRET).start()
    private val context = TestStart.start(api)
    /**
     * setup() takes the activity through create, start and resume, so it can host the sheet's
     * dialog.
     */
    private val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    @After
    fun tearDown() = api.stop()

    @Test
    fun theSheetShowsItsTextsAndACardTapRunsItsCallbackAndClosesIt() {
        // The label and colour are set on the Koin singletons before the sheet is built, so
        // showing the sheet picks them up.
        Beacon.koin().get<StringResolver>().labels = mapOf("escalationTitle" to "Not what you needed?")
        Beacon.koin().get<BeaconColors>().setColor(0xFF00AA00.toInt())
        val sheet = EscalationBottomSheet(activity)
        var searched: View? = null
        var talked = false
        sheet.setupAndShow({ searched = it }, { talked = true }, null)
        // Idling the main looper runs the posted show work, so the views below exist when they are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("Not what you needed?", sheet.findViewById<TextView>(R.id.escalationTitle)!!.text.toString())
        // The labels map has no entry for this card, so the expected text comes from the sheet's
        // own default rather than from StringResolver.
        assertEquals("Talk to us", sheet.findViewById<TextView>(R.id.escalationCardTalkTitle)!!.text.toString())
        assertEquals(0xFF00AA00.toInt(), ImageViewCompat.getImageTintList(sheet.findViewById<ImageView>(R.id.escalationSearchIcon)!!)!!.defaultColor)

        val card = sheet.findViewById<View>(R.id.escalationCardSearch)!!
        // A tap on the search card passes the card view itself to the first callback, leaves the
        // second callback unused and closes the sheet.
        card.performClick()
        assertSame(card, searched)
        assertFalse(talked)
        assertFalse(sheet.isShowing)
    }

    @Test
    fun onDismissRunsOnceWhicheverWayTheSheetCloses() {
        // There are four ways to close the sheet: back press, a tap on the scrim outside it, a
        // direct dismiss, and a tap on a card.
        val ways = listOf<(EscalationBottomSheet) -> Unit>(
            { it.onBackPressed() },
            { it.findViewById<View>(R.id.touch_outside)!!.performClick() },
            { it.dismiss() },
            { it.findViewById<View>(R.id.escalationCardTalk)!!.performClick() }
        )
        // Each way gets a fresh sheet and its own counter, so the expected list [1, 1, 1, 1] shows
        // exactly one onDismiss call per way, never zero or two.
        val dismissals = ways.map { close ->
            val sheet = EscalationBottomSheet(activity)
            var dismissed = 0
            sheet.setupAndShow({}, {}, { dismissed++ })
            shadowOf(Looper.getMainLooper()).idle()
            close(sheet)
            // Idling again lets any dismissal posted to the looper run before the counter is read.
            shadowOf(Looper.getMainLooper()).idle()
            dismissed
        }
        assertEquals(listOf(1, 1, 1, 1), dismissals)
    }

    @Test
    fun theExitGuardAsksOnlyWhereWorkWouldBeLost() {
        val store = Beacon.koin().get<BeaconDataStore>()
        val guard = ExitGuard(store)
        val sendMessage = Robolectric.buildActivity(SendMessageActivity::class.java).setup().get()
        // With no stored draft, neither the home screen nor the message screen needs confirmation.
        assertFalse(guard.shouldConfirmExit(activity))
        assertFalse(guard.shouldConfirmExit(sendMessage))

        // A draft holding only a subject is enough to make the message screen ask before exit.
        store.setSavedContactFormDraft(PreFilledForm(subject = "Refund"))
        assertTrue(guard.shouldConfirmExit(sendMessage))
        // dismissActivity returns true and finishes the activity.
        assertTrue(guard.dismissActivity(sendMessage))
        assertTrue(sendMessage.isFinishing)
    }
}
