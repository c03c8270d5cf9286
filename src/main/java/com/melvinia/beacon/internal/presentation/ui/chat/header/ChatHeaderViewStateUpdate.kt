package com.melvinia.beacon.internal.presentation.ui.chat.header

/**
 * What changed in the chat header last.
 */
enum class ChatHeaderViewStateUpdate { INITIAL, AGENTS, ASSIGNED_AGENT, TITLE }
