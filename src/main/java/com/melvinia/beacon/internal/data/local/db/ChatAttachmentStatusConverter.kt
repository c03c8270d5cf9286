/*
 * Lets Room store ChatAttachmentStatus as its enum name string; reading a stored name that matches
 * no constant makes valueOf throw.
 */
package com.melvinia.beacon.internal.data.local.db

import androidx.room.TypeConverter
import com.melvinia.beacon.internal.data.remote.chat.ChatAttachmentStatus

internal class ChatAttachmentStatusConverter {
    @TypeConverter
    fun fromChatAttachmentStatus(value: ChatAttachmentStatus) = value.name

    @TypeConverter
    fun toChatAttachmentStatus(value: String) = ChatAttachmentStatus.valueOf(value)
}
