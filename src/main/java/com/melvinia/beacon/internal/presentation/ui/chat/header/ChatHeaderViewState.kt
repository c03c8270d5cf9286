/*
 * Holds the chat header's serializable display state; the two read-only values below are
 * recomputed from its fields on every access.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.header

import com.melvinia.beacon.core.shared.model.agent.AgentList
import com.melvinia.beacon.internal.presentation.ui.chat.model.AssignedAgent
import java.io.Serializable

data class ChatHeaderViewState(
    val chatHeaderViewStateUpdate: ChatHeaderViewStateUpdate,
    val title: String = "",
    val subtitle1: String = "",
    val agents: AgentList? = null,
    val assignedAgent: AssignedAgent? = null,
) : Serializable {
    val assignedAgentName: String
        get() {
            return assignedAgent?.name ?: ""
        }

    /**
     * True only while agents and an assigned agent are both set but title is still empty.
     */
    val isAwaitingTitle: Boolean
        get() {
            return title.isEmpty() && agents != null && assignedAgent != null
        }
}
