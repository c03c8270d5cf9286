/*
 * Models the chat transcript as the UI shows it. Every item is a ChatEvent with an author, a
 * status, a time and the previous item's author id. Plain messages, attachments and unfurled links
 * each add their own content. Attachments and links fix their type in code, while a message takes
 * its type as a parameter, so the one message class also serves typing indicators and line items.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.model

import android.net.Uri
import com.melvinia.beacon.internal.data.remote.chat.ChatAttachmentStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import java.io.Serializable

/**
 * The author of a chat event: an agent, or the customer.
 */
data class AssignedAgent(
    val id: String,
    val name: String?,
    val avatarUrl: String? = null,
    val isCustomer: Boolean = false,
    val shouldShowName: Boolean = true
) : Serializable {
    /**
     * The first letters of the first two words of the name.
     */
    val initials: String
        get() = name.orEmpty().split(' ').filter { it.isNotBlank() }.take(2)
            .joinToString("") { it.first().uppercase() }
}

/**
 * One item of the chat transcript. previousAuthorId is the author of the item before it, which
 * groups the items of one author.
 */
internal abstract class ChatEvent {
    abstract val id: String
    abstract val type: ChatEventType
    abstract val author: AssignedAgent
    abstract val status: ChatEventStatus
    abstract val createdAt: Long
    abstract val previousAuthorId: String?
    abstract val isLastInGroup: Boolean

    /**
     * True when the item just before was by this author, for example previousAuthorId a1 and
     * author id a1. A null previousAuthorId, as on an ungrouped item, always gives false, since
     * author ids are never null.
     */
    fun isPreviousFromSameAuthor(): Boolean = previousAuthorId == author.id

    /**
     * The same author's item of the same kind made at the same time, whatever id it has been given.
     */
    fun isSameEventAs(other: ChatEvent): Boolean =
        type == other.type && author.id == other.author.id && createdAt == other.createdAt
}

internal data class ChatMessageEvent(
    override val id: String,
    override val author: AssignedAgent,
    val text: String,
    override val type: ChatEventType = ChatEventType.message,
    override val status: ChatEventStatus = ChatEventStatus.SENT,
    override val createdAt: Long = 0L,
    override val previousAuthorId: String? = null,
    override val isLastInGroup: Boolean = true,
    val hidesAvatar: Boolean = false
) : ChatEvent()

internal data class AttachmentChatEvent(
    override val id: String,
    override val author: AssignedAgent,
    val fileName: String,
    val url: String,
    val isImage: Boolean,
    val attachmentStatus: ChatAttachmentStatus = ChatAttachmentStatus.NotDownloaded,
    val isCached: Boolean = false,
    private val localUri: Uri? = null,
    override val status: ChatEventStatus = ChatEventStatus.SENT,
    override val createdAt: Long = 0L,
    override val previousAuthorId: String? = null,
    override val isLastInGroup: Boolean = true
) : ChatEvent() {
    /**
     * Always attachment, whatever the constructor is given.
     */
    override val type: ChatEventType get() = ChatEventType.attachment
    val contentDescription: String get() = fileName

    /**
     * The private localUri is read only through this function. As a constructor property it still
     * counts in equals, hashCode and copy.
     */
    fun localUri(): Uri? = localUri
    /**
     * Only SENT counts as uploaded, so SENDING and FAILED both answer false.
     */
    fun isUploaded(): Boolean = status == ChatEventStatus.SENT
}

internal data class UnfurledLinkEvent(
    override val id: String,
    override val author: AssignedAgent,
    val title: String,
    val description: String,
    override val status: ChatEventStatus = ChatEventStatus.SENT,
    override val createdAt: Long = 0L,
    override val previousAuthorId: String? = null,
    override val isLastInGroup: Boolean = true
) : ChatEvent() {
    override val type: ChatEventType get() = ChatEventType.unfurledMedia
}
