/*
 * Converts ChatEventType to and from its name string for Room columns, so renaming a constant
 * makes rows already stored fail to read.
 */
package com.melvinia.beacon.internal.data.local.db

import androidx.room.TypeConverter
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType

internal class ChatEventTypeTypeConverter {
    @TypeConverter
    fun fromChatEventType(value: ChatEventType) = value.name

    @TypeConverter
    fun toChatEventType(value: String) = ChatEventType.valueOf(value)
}
