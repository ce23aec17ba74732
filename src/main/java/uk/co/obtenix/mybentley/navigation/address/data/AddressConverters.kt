/*
 * Converts column values for the address table: a ResolvedAddress to and from its JSON text, and
 * an Instant to and from whole epoch seconds. A null address or null text passes through as null.
 */
package uk.co.obtenix.mybentley.navigation.address.data

import androidx.room.TypeConverter
import java.time.Instant
import org.json.JSONObject
import technology.cariad.cat.geokit.ResolvedAddress

class AddressConverters {

    @TypeConverter
    fun resolvedAddressToJson(resolvedAddress: ResolvedAddress?): String? {
        return resolvedAddress?.serialize()?.toString()
    }

    @TypeConverter
    fun jsonToResolvedAddress(value: String?): ResolvedAddress? {
        return value?.let { ResolvedAddress.fromJson(JSONObject(it)) }
    }

    /**
     * Drops the sub-second part. An Instant 1.9 seconds after the epoch is stored as 1 and reads
     * back as exactly 1 second.
     */
    @TypeConverter
    fun instantToEpochSecond(instant: Instant): Long {
        return instant.epochSecond
    }

    @TypeConverter
    fun epochSecondToInstant(value: Long): Instant {
        return Instant.ofEpochSecond(value)
    }
}
