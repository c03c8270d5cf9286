/*
 * Exercises the view extension helpers on plain views built with a Robolectric HomeActivity as
 * context. The helpers cover HTML formatting and link taps, field error states, click throttling
 * and fading, colour lightness, opening files and list scrolling. Where a helper posts work or
 * animates, the test advances the main looper before asserting. Callbacks are captured in local
 * lists so each test can check both what happened and in which order.
 */
package com.melvinia.beacon.internal.presentation

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.melvinia.beacon.internal.presentation.common.BeaconColors
import com.melvinia.beacon.internal.presentation.extensions.util.fadeOut
import com.melvinia.beacon.internal.presentation.extensions.util.formatTextAsHtmlWithImages
import com.melvinia.beacon.internal.presentation.extensions.util.handleUrlClicks
import com.melvinia.beacon.internal.presentation.extensions.util.initialState
import com.melvinia.beacon.internal.presentation.extensions.util.isColorLight
import com.melvinia.beacon.internal.presentation.extensions.util.openFileFromUri
import com.melvinia.beacon.internal.presentation.extensions.util.resetIfNotEmpty
import com.melvinia.beacon.internal.presentation.extensions.util.scrollToEnd
import com.melvinia.beacon.internal.presentation.extensions.util.showError
import com.melvinia.beacon.internal.presentation.extensions.util.throttledClick
import com.melvinia.beacon.internal.presentation.ui.home.HomeActivity
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    /**
     * JUnit makes a new instance per test, so each test gets a fresh activity; setup() takes it
     * through create, start and resume, so content views are attached to a window.
     */
    private val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    @Test
    fun htmlWithAListAndALinkShowsBulletsAndHandsTheTappedUrlOn() {
        val textView = TextView(activity)
        // The input mixes an unordered list, an ordered list, an anchor and a bare URL, so one
        // formatting call covers bullets, numbering and both kinds of link.
        textView.text = """<p>Try:</p><ul><li>Restart</li><li>Update</li></ul><ol><li>First</li><li>Second</li></ol><a href="https://example.com/help">help</a> or https://example.com/status"""
        textView.formatTextAsHtmlWithImages()
        val shown = textView.text.toString()
        // Each list item becomes its own line: the two items of the ul read "• Restart\n• Update",
        // and those of the ol are numbered from 1.
        assertTrue(shown, shown.contains("• Restart\n• Update"))
        assertTrue(shown, shown.contains("1. First\n2. Second"))

        val tapped = mutableListOf<String>()
        textView.handleUrlClicks { tapped += it }
        val text = textView.text as Spanned
        // Spans are sorted by start so the taps happen in text order; the expected list shows that
        // the anchor's href and the bare URL both became clickable and both reach the callback.
        text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }.forEach { it.onClick(textView) }
        assertEquals(listOf("https://example.com/help", "https://example.com/status"), tapped)
    }

    @Test
    fun anErrorIsClearedOnceTheFieldHasText() {
        val colors = BeaconColors()
        val layout = TextInputLayout(activity).apply { addView(EditText(activity)) }
        // initialState runs first so the background recorded here is the one a reset must bring
        // back.
        layout.initialState(colors)
        val initialBackground = layout.boxBackgroundColor

        // showError(true) is expected to set a custom end icon.
        layout.showError(true, colors)
        assertEquals(TextInputLayout.END_ICON_CUSTOM, layout.endIconMode)
        // Empty text keeps the error; only non-empty text clears the icon and restores the initial
        // background.
        layout.resetIfNotEmpty(SpannableStringBuilder(""), colors)
        assertEquals(TextInputLayout.END_ICON_CUSTOM, layout.endIconMode)
        layout.resetIfNotEmpty(SpannableStringBuilder("ann@example.com"), colors)
        assertEquals(TextInputLayout.END_ICON_NONE, layout.endIconMode)
        assertEquals(initialBackground, layout.boxBackgroundColor)
    }

    @Test
    fun aThrottledClickRunsOnceForTwoQuickClicksAndFadeOutHidesTheView() {
        val view = View(activity)
        // The view is set as content so it is attached to the activity's window for the clicks and
        // the fade.
        activity.setContentView(view)
        var clicks = 0
        view.throttledClick { clicks++ }
        // The two clicks come with no time between them, inside the throttle window, so only the
        // first runs.
        view.performClick()
        view.performClick()
        assertEquals(1, clicks)

        view.fadeOut(duration = 100)
        // Advancing 500 ms of looper time, well past the 100 ms duration, lets the animation end;
        // fadeOut then sets GONE by default, or INVISIBLE when asked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(View.GONE, view.visibility)
        // Visibility is restored so the second fade starts from a visible view.
        view.visibility = View.VISIBLE
        view.fadeOut(duration = 100, invisible = true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(View.INVISIBLE, view.visibility)
        // Opaque white must count as light and opaque full green as not light.
        assertTrue(0xFFFFFFFF.toInt().isColorLight())
        assertFalse(0xFF00FF00.toInt().isColorLight())
    }

    @Test
    fun aFileOpensThroughTheLibrarysFileProvider() {
        // The file is written so it exists on disk before a URI is made for it.
        val file = File(activity.filesDir, "report.pdf").apply { writeText("%PDF") }
        activity.openFileFromUri(Uri.fromFile(file))

        // openFileFromUri is expected to start a chooser that wraps a view intent; that intent
        // carries a content URI under the library's FileProvider authority, the PDF type and a
        // read grant, so the app that opens it can read the file.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("content", view.data!!.scheme)
        assertEquals("com.melvinia.beacon.ui.beacon.fileprovider", view.data!!.authority)
        assertEquals("application/pdf", view.type)
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun scrollToEndOnAReversedListGoesToTheFirstPosition() {
        val scrolledTo = mutableListOf<Int>()
        val list = RecyclerView(activity)
        // The third argument, true, makes the layout reversed.
        list.layoutManager = object : LinearLayoutManager(activity, VERTICAL, true) {
            override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
                scrolledTo += position
            }
        }
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(View(parent.context)) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun getItemCount() = 5
        }
        activity.setContentView(list)
        // Idling lets the first layout pass run, so the five items are laid out before scrolling.
        shadowOf(Looper.getMainLooper()).idle()
        list.scrollToEnd()
        (list.layoutManager as LinearLayoutManager).reverseLayout = false
        list.scrollToEnd()
        // With five items, the reversed layout's end is position 0 and the normal layout's end is
        // itemCount - 1 = 4.
        assertEquals(listOf(0, 4), scrolledTo)
    }
}
