/*
 * Room converters that store AuthorType as its enum name and read it back with valueOf, which
 * throws on a name that matches no constant.
 */
package com.melvinia.beacon.internal.data.local.db

import androidx.room.TypeConverter
import com.melvinia.beacon.internal.data.remote.chat.AuthorType

internal class AuthorTypeTypeConverter {
    @TypeConverter
    fun fromAuthorType(value: AuthorType) = value.name

    @TypeConverter
    fun toAuthorType(value: String) = AuthorType.valueOf(value)
}
