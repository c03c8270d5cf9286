/*
 * Models the remote widget config, with a default for every field, so a body that lacks fields
 * still parses. invalidBeacon is the all-defaults instance, and its empty id makes isValid false.
 */
package com.melvinia.beacon.internal.core.model

import com.melvinia.beacon.model.BeaconConfigOverrides

/**
 * The widget's remote config. A config without an id is invalid.
 */
internal data class BeaconConfigApi(
    val id: String = "",
    val display: DisplayConfigApi = DisplayConfigApi(),
    val labels: Map<String, String> = emptyMap(),
    val messaging: MessagingConfigApi = MessagingConfigApi(),
    val messagingEnabled: Boolean = false,
    val docsEnabled: Boolean = false,
    val companyName: String = ""
) {
    fun isValid(): Boolean = id.isNotEmpty()

    /**
     * An override can switch messaging off, never on when the remote config has it off.
     */
    fun withOverrides(overrides: BeaconConfigOverrides): BeaconConfigApi =
        copy(messagingEnabled = messagingEnabled && overrides.messagingEnabled != false)
}

internal data class DisplayConfigApi(val color: String = "#1F73B7")

internal data class MessagingConfigApi(
    val contactForm: ContactFormConfigApi? = null,
    val chat: ChatConfigApi? = null,
    val authType: BeaconAuthType = BeaconAuthType.ANONYMOUS
)

internal data class ContactFormConfigApi(val customFieldsEnabled: Boolean = false)

internal data class ChatConfigApi(val enabled: Boolean = false)

internal enum class BeaconAuthType { ANONYMOUS, SECURE }

internal val invalidBeacon = BeaconConfigApi()
