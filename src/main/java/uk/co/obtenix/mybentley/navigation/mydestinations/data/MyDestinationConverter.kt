/*
 * Room type converters that store a Location as its JSON text; null is written as an empty string,
 * and null or blank text reads back as null.
 */
package uk.co.obtenix.mybentley.navigation.mydestinations.data

import androidx.room.TypeConverter
import org.json.JSONObject
import technology.cariad.cat.hereconnector.Location

object MyDestinationConverter {
    @TypeConverter
    @JvmStatic
    fun toJson(value: Location?): String = value?.serialize()?.toString().orEmpty()

    @TypeConverter
    @JvmStatic
    fun fromJson(value: String?): Location? =
        value?.takeIf { it.isNotBlank() }?.let { Location.fromJson(JSONObject(it)) }
}
