package com.melvinia.beacon.core.shared.model.agent

import com.melvinia.beacon.internal.presentation.ui.chat.model.AssignedAgent
import java.io.Serializable

/**
 * The agents of the chat's team.
 */
data class AgentList(val agents: List<AssignedAgent>) : Serializable
