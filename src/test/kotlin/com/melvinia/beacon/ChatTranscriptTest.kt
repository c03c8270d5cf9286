/*
 * Checks the chat transcript adapter under Robolectric. A stub API server and the test app start
 * first. A host activity then shows a RecyclerView bound to ChatEventAdapter, whose four callbacks
 * append into lists that the tests compare. One test checks that each kind of event gets its own
 * holder, text and callback. The other checks that a changed event is rebound in the same row, and
 * that a recycled row keeps nothing of its previous event.
 */
package com.melvinia.beacon

import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.internal.presentation.ui.chat.model.AssignedAgent
import com.melvinia.beacon.internal.presentation.ui.chat.model.AttachmentChatEvent
import com.melvinia.beacon.internal.presentation.ui.chat.model.ChatEvent
import com.melvinia.beacon.internal.presentation.ui.chat.model.ChatMessageEvent
import com.melvinia.beacon.internal.presentation.ui.chat.model.UnfurledLinkEvent
import com.melvinia.beacon.internal.presentation.ui.chat.viewholder.AttachmentViewHolder
import com.melvinia.beacon.internal.presentation.ui.chat.viewholder.AttachmentViewHolder2
import com.melvinia.beacon.internal.presentation.ui.chat.viewholder.ChatAttachmentViewHolder
import com.melvinia.beacon.internal.presentation.ui.chat.viewholder.ChatEventAdapter
import com.melvinia.beacon.internal.presentation.ui.chat.viewholder.ChatImageViewHolder
import com.melvinia.beacon.internal.presentation.ui.chat.viewholder.ChatMessageViewHolder
import com.melvinia.beacon.internal.presentation.ui.chat.viewholder.ChatUserMessageViewHolder
import com.melvinia.beacon.internal.presentation.ui.chat.viewholder.TextMessageViewHolder
import com.melvinia.beacon.internal.presentation.ui.chat.viewholder.UnfurledLinkViewHolder
import com.melvinia.beacon.internal.presentation.ui.chat.viewholder.UnfurledLinkViewHolder2
import com.melvinia.beacon.internal.presentation.ui.home.HomeActivity
import com.melvinia.beacon.stubs.ApiServerStub
import com.melvinia.beacon.ui.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The xxhdpi qualifier fixes the screen density, so the pixel margins asserted below hold on every
 * machine.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xxhdpi")
class ChatTranscriptTest {
    /**
     * Property initializers run in declaration order, so the server starts before the context is
     * made, and each later property may use only those above it.
     */
    private val api = ApiServerStub(TestStart.APP_KEY, TestStart.SECRET).start()
    private val context = TestStart.start(api)

    @After
    fun tearDown() = api.stop()

    private val ada = AssignedAgent("a1", "Ada Lovelace")
    private val ann = AssignedAgent("u1", "Ann", isCustomer = true)
    /**
     * A real 4x4 PNG in the cache directory gives the customer's image event a local file to load.
     */
    private val photo = context.cacheDir.resolve("me.png").apply {
        outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
    /**
     * One event per row kind. The second continues the first author's group, since its
     * previousAuthorId equals its author's id, and it is a typing indicator with empty text.
     */
    private val events = listOf(
        ChatMessageEvent("1", ada, "Hello, how can I help?"),
        ChatMessageEvent("2", ada, "", type = ChatEventType.isTypingMessage, previousAuthorId = "a1"),
        ChatMessageEvent("3", ann, "My parcel is late", status = ChatEventStatus.FAILED),
        ChatMessageEvent("4", ada, "Ada joined the chat", type = ChatEventType.lineItem),
        AttachmentChatEvent("5", ada, "photo.png", "http://127.0.0.1:9/photo.png", isImage = true),
        AttachmentChatEvent("6", ada, "invoice.pdf", "http://127.0.0.1:9/invoice.pdf", isImage = false),
        AttachmentChatEvent("7", ann, "me.png", "http://127.0.0.1:9/me.png", isImage = true, localUri = Uri.fromFile(photo)),
        AttachmentChatEvent("8", ann, "notes.txt", "http://127.0.0.1:9/notes.txt", isImage = false, status = ChatEventStatus.FAILED),
        UnfurledLinkEvent("9", ada, "Docs", "Read the docs"),
        UnfurledLinkEvent("10", ann, "My link", "A page I found"),
        ChatMessageEvent("11", ada, "Ada left the chat", hidesAvatar = true)
    )

    private val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    private val failed = mutableListOf<ChatEvent>()
    private val opened = mutableListOf<AttachmentChatEvent>()
    private val uploadFailed = mutableListOf<AttachmentChatEvent>()
    private val tapped = mutableListOf<String>()
    private val adapter = ChatEventAdapter(
        messageFailToDeliverCallback = { failed += it },
        onOpenAttachment = { opened += it },
        attachmentUploadFailsListener = { uploadFailed += it },
        onImageTap = { url, _ -> tapped += url }
    )
    private val list = RecyclerView(activity).apply {
        layoutManager = LinearLayoutManager(activity)
        // With no item animator, a changed item is rebound in its existing holder instead of
        // getting a second holder for a change animation, and the assertSame checks rely on this.
        itemAnimator = null
        adapter = this@ChatTranscriptTest.adapter
        activity.setContentView(this)
    }

    /** Submits the events and lays the list out once they are committed. */
    private fun show(events: List<ChatEvent>): List<RecyclerView.ViewHolder> {
        adapter.submitEvents(events)
        // Layout waits until the adapter's current list equals the submitted events, so the rows
        // found below show them.
        waitUntil { adapter.currentList == events }
        // A fixed 1080 by 20000 pixel layout is tall enough for every event to get a laid-out row;
        // otherwise the !! below fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return events.indices.map { list.findViewHolderForAdapterPosition(it)!! }
    }

    @Test
    fun eachEventGetsItsHolderShowsItsTextAndFiresItsCallback() {
        val holders = show(events)
        fun text(position: Int, id: Int) = holders[position].itemView.findViewById<TextView>(id).text.toString()
        fun tap(position: Int, id: Int) = holders[position].itemView.findViewById<View>(id).performClick()

        // Holders follow author and kind. Agent messages and the typing row share
        // ChatMessageViewHolder, and the customer's message gets TextMessageViewHolder.
        // Attachments split by author and by image or file, and links split by author.
        assertEquals(
            listOf(ChatMessageViewHolder::class, ChatMessageViewHolder::class, TextMessageViewHolder::class, ChatUserMessageViewHolder::class,
                ChatImageViewHolder::class, AttachmentViewHolder::class, ChatAttachmentViewHolder::class, AttachmentViewHolder2::class,
                UnfurledLinkViewHolder::class, UnfurledLinkViewHolder2::class, ChatMessageViewHolder::class),
            holders.map { it::class }
        )
        assertEquals("Hello, how can I help?", text(0, R.id.chatItemMessage))
        assertEquals("Ada Lovelace", text(0, R.id.chatItemAuthorName))
        assertEquals(View.VISIBLE, holders[1].itemView.findViewById<View>(R.id.chatItemLoadingDots).visibility)
        assertEquals("My parcel is late", text(2, R.id.chatItemMessage))
        assertEquals("Not delivered. Tap to try again.", text(2, R.id.chatItemStatusText))
        assertEquals(View.VISIBLE, holders[2].itemView.findViewById<View>(R.id.chatItemStatusText).visibility)
        assertEquals(View.GONE, holders[6].itemView.findViewById<View>(R.id.chatItemStatusText).visibility)
        assertEquals("Ada joined the chat", text(3, R.id.chatItemLineText))
        assertEquals("invoice.pdf", text(5, R.id.attachmentName))
        assertEquals("Upload failed. Tap to try again.", text(7, R.id.chatItemStatusText))
        assertEquals("Docs", text(8, R.id.chatItemUnfurledTitle))
        assertEquals("A page I found", text(9, R.id.chatItemUnfurledDescription))
        assertEquals(View.GONE, holders[10].itemView.findViewById<View>(R.id.chatItemAuthorAvatar).visibility)
        // The second row, grouped under the first row's author, is expected to get a smaller top
        // margin than the first: 18 pixels against 48.
        assertEquals(listOf(48, 18), holders.take(2).map { (it.itemView.layoutParams as ViewGroup.MarginLayoutParams).topMargin })
        // The customer image loads from the local PNG, and its row is checked only once a drawable
        // has arrived.
        waitUntil { holders[6].itemView.findViewById<ImageView>(R.id.chatItemImageCustomer).drawable != null }
        assertEquals(View.VISIBLE, holders[6].itemView.visibility)

        // Two immediate taps on the failed row must yield a single retry, as the failed list shows
        // afterwards.
        tap(2, R.id.chatItemRootContainer)
        tap(2, R.id.chatItemRootContainer)
        tap(5, R.id.attachmentName)
        tap(4, R.id.chatItemImageAgent)
        tap(6, R.id.chatItemImageCustomer)
        tap(7, R.id.chatItemRootContainer)
        // Each callback fired once and only for its own row; the image taps report each image's
        // url in tap order.
        assertEquals(listOf(events[2]), failed)
        assertEquals(listOf(events[5]), opened)
        assertEquals(listOf("http://127.0.0.1:9/photo.png", "http://127.0.0.1:9/me.png"), tapped)
        assertEquals(listOf(events[7]), uploadFailed)
    }

    @Test
    fun aChangedEventIsRedrawnAndAReusedRowKeepsNothingOfItsPreviousEvent() {
        // A sending message with a fixed createdAt. Its failed copy keeps id, author, type and
        // time, so it is the same item with a new status.
        val sending = ChatMessageEvent("c1", ann, "Are you there?", status = ChatEventStatus.SENDING, createdAt = 5)
        val row = show(listOf(sending)).single()
        val failedVersion = sending.copy(status = ChatEventStatus.FAILED)
        // The same holder comes back showing the failed state, and its click reports the new copy,
        // not the event bound first.
        assertSame(row, show(listOf(failedVersion)).single())
        assertEquals(View.VISIBLE, row.itemView.findViewById<View>(R.id.chatItemStatusText).visibility)
        row.itemView.performClick()
        assertEquals(listOf<ChatEvent>(failedVersion), failed)

        // The typing row and the failed row are shown and then cleared, which returns their
        // holders to the pool.
        val typing = show(listOf(events[1], failedVersion))
        show(emptyList())
        val reused = show(listOf(events[0], ChatMessageEvent("c2", ann, "Thank you!")))
        // Both holders are expected to be reused, without the dots and without the failed row's
        // click handler.
        assertEquals(typing, reused)
        assertEquals(View.GONE, reused[0].itemView.findViewById<View>(R.id.chatItemLoadingDots).visibility)
        SystemClock.sleep(1000) // past the failed row's tap throttle
        reused[1].itemView.performClick()
        assertEquals(listOf<ChatEvent>(failedVersion), failed)

        val files = listOf("receipt-1.pdf" to ChatEventStatus.SENT, "receipt-2.tiff" to ChatEventStatus.FAILED, "receipt-3.tiff" to ChatEventStatus.FAILED)
            .map { (name, status) -> AttachmentChatEvent(name, ann, name, "http://127.0.0.1:9/$name", isImage = false, status = status) }
        // Clearing before each show returns the previous holder to the pool, so all three files
        // are expected in one holder, since each name is also a distinct id.
        val fileRows = files.map { show(emptyList()); show(listOf(it)).single() }
        assertEquals(List(3) { fileRows[0] }, fileRows)
        // The row now shows the third, failed file, so touching its name reports an upload failure
        // for that file.
        touchName(fileRows[2].itemView)
        show(emptyList())
        // Rebound to the sent first file, the row is clicked and touched on its name. One open of
        // that file and no further upload failure are expected.
        touchName(show(listOf(files[0])).single().itemView.also { it.performClick() })
        assertEquals(listOf(files[2]), uploadFailed)
        assertEquals(listOf(files[0]), opened)

        // Each id includes its status, so the two images are distinct items shown in turn in one
        // recycled holder.
        val images = listOf(ChatEventStatus.FAILED, ChatEventStatus.SENT)
            .map { AttachmentChatEvent("shot-$it", ann, "shot.png", "http://127.0.0.1:9/shot.png", isImage = true, status = it) }
        val imageRows = images.map { show(emptyList()); show(listOf(it)).single() }
        assertSame(imageRows[0], imageRows[1])
        // Once the row shows the sent image, its bubble is expected to have no background, so
        // nothing set for the failed image remains.
        assertEquals(null, imageRows[1].itemView.findViewById<View>(R.id.chatItemBubble).background)
    }

    /** Touches the row where its file name sits, as a finger does. */
    private fun touchName(row: View) {
        val name = row.findViewById<View>(R.id.attachmentName)
        // The name's bounds are mapped into the row's coordinates, so the touch lands at the
        // name's centre within the row.
        val bounds = Rect(0, 0, name.width, name.height).also { (row as ViewGroup).offsetDescendantRectToMyCoords(name, it) }
        // A down and an up dispatched through the row reach whichever child lies under that point,
        // as a finger's would, instead of calling the name's click directly.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            row.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bounds.exactCenterX(), bounds.exactCenterY(), 0))
        }
        // A view posts its click on touch up rather than running it, so the main looper is idled
        // to run the click before returning.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
