/*
 * Checks small pieces of state outside the screens: when the chat header waits for its title, when
 * the chat activity counts as in the foreground, how getDistinct filters repeated values, and how
 * the database type converters store enums. Each test builds its subject directly and asserts on
 * plain values.
 */
package com.melvinia.beacon.internal.presentation

import androidx.lifecycle.MutableLiveData
import com.melvinia.beacon.core.shared.model.agent.AgentList
import com.melvinia.beacon.internal.data.extensions.getDistinct
import com.melvinia.beacon.internal.data.local.db.AuthorTypeTypeConverter
import com.melvinia.beacon.internal.data.local.db.ChatAttachmentStatusConverter
import com.melvinia.beacon.internal.data.local.db.ChatEventTypeTypeConverter
import com.melvinia.beacon.internal.data.remote.chat.AuthorType
import com.melvinia.beacon.internal.data.remote.chat.ChatAttachmentStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivityForegroundStatusMonitor
import com.melvinia.beacon.internal.presentation.ui.chat.header.ChatHeaderViewState
import com.melvinia.beacon.internal.presentation.ui.chat.header.ChatHeaderViewStateUpdate
import com.melvinia.beacon.internal.presentation.ui.chat.model.AssignedAgent
import com.melvinia.beacon.internal.presentation.ui.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmallStateTest {

    @Test
    fun theHeaderAwaitsItsTitleOnlyOnceAgentsAndTheAssignedAgentAreKnown() {
        // Per these asserts, the header awaits a title only when the agent list is known, an agent
        // is assigned and no title is set; an assigned agent alone is not enough.
        val ada = AssignedAgent("a1", "Ada Lovelace")
        val header = ChatHeaderViewState(ChatHeaderViewStateUpdate.INITIAL)
        // With no assigned agent, the name is the empty string.
        assertEquals("", header.assignedAgentName)
        assertFalse(header.copy(assignedAgent = ada).isAwaitingTitle)

        val assigned = header.copy(agents = AgentList(listOf(ada)), assignedAgent = ada)
        assertTrue(assigned.isAwaitingTitle)
        assertEquals("Ada Lovelace", assigned.assignedAgentName)
        assertFalse(assigned.copy(title = "Chat with Ada").isAwaitingTitle)
    }

    @Test
    fun theChatIsInTheForegroundBetweenResumeAndPause() {
        // Only create() runs, so the monitor observes before start and resume.
        val controller = Robolectric.buildActivity(HomeActivity::class.java).create()
        val monitor = ChatActivityForegroundStatusMonitor()
        monitor.observe(controller.get())
        assertFalse(monitor.isForeground())
        // isForeground turns true after resume and false again after pause.
        controller.start().resume()
        assertTrue(monitor.isForeground())
        controller.pause()
        assertFalse(monitor.isForeground())
    }

    @Test
    fun getDistinctDropsRepeatsButPassesTheFirstValue() {
        val source = MutableLiveData<String?>()
        val received = mutableListOf<String?>()
        source.getDistinct().observeForever { received += it }
        // The first null passes even though the LiveData held no value, and "a" after "b" passes
        // again: only a value equal to the one just before is dropped, so null, null, a, a, b, a
        // gives null, a, b, a.
        listOf(null, null, "a", "a", "b", "a").forEach { source.value = it }
        assertEquals(listOf(null, "a", "b", "a"), received)
    }

    @Test
    fun theConvertersStoreEnumNames() {
        // Enums are stored by name, e.g. ChatEventType.lineItem becomes "lineItem"; a name that
        // matches no constant throws IllegalArgumentException rather than giving null.
        assertEquals(AuthorType.agent, AuthorTypeTypeConverter().run { toAuthorType(fromAuthorType(AuthorType.agent)) })
        assertEquals("lineItem", ChatEventTypeTypeConverter().fromChatEventType(ChatEventType.lineItem))
        assertEquals(ChatAttachmentStatus.Downloading, ChatAttachmentStatusConverter().toChatAttachmentStatus("Downloading"))
        assertThrows(IllegalArgumentException::class.java) { ChatEventTypeTypeConverter().toChatEventType("unknown") }
    }
}
