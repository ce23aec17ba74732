/*
 * Models one address result as an optional focus coordinate, two optional viewport corners and a
 * mutable map from Key to string parts such as city or postal code. Key is a data class wrapping a
 * raw string. Known keys are shared constants, while unknown raw strings from JSON still become
 * usable keys. fromJson and serialize use the same field names and convert keys to and from their
 * raw strings. equals and hashCode cover all four fields.
 */
package technology.cariad.cat.geokit

import org.json.JSONObject
import technology.cariad.cat.geokit.ResolvedAddress.Key
import technology.cariad.cat.utility.extensions.decodeObjectMap
import technology.cariad.cat.utility.extensions.filterNotNullValues
import technology.cariad.cat.utility.extensions.optObjectInstantiated
import technology.cariad.cat.utility.extensions.putMap
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

/**
 * Describes an address search result.
 *
 * @param coordinate  The focus coordinate of the search.
 * @param values      Arbitrary parsed values within the request. For example: [postalCode].
 */
class ResolvedAddress(
    val coordinate: Coordinate?,
    val values: MutableMap<Key, String>,
    val coordinateViewPortNorthEast: Coordinate?,
    val coordinateViewPortSouthWest: Coordinate?
) : JSONSerializable {
    /**
     * Reads the map under Key.country and gives null when that part was never stored.
     */
    val country: String?
    get() = this.getValue(ResolvedAddress.Key.country)

    val postalCode: String?
        get() = this.getValue(ResolvedAddress.Key.postalCode)

    /**
     * Equality comes from the data class and depends only on rawValue, so Key("CITY") equals
     * Key.city and finds the same map entry.
     */
    data class Key(val rawValue: String){
        companion object{
            /**
             * These raw strings are the exact map keys that fromJson reads and serialize writes.
             */
            val postalCode = ResolvedAddress.Key("POSTAL_CODE")
            val country = ResolvedAddress.Key("COUNTRY")
            val countryCode = ResolvedAddress.Key("COUNTRY_CODE")
            val administrativeArea1 = ResolvedAddress.Key("ADMINISTRATIVE_AREA_1")
            val administrativeArea1Code =
                ResolvedAddress.Key("ADMINISTRATIVE_AREA_1_CODE")
            val administrativeArea2 = ResolvedAddress.Key("ADMINISTRATIVE_AREA_2")
            val administrativeArea3 = ResolvedAddress.Key("ADMINISTRATIVE_AREA_3")
            val administrativeArea4 = ResolvedAddress.Key("ADMINISTRATIVE_AREA_4")
            val administrativeArea5 = ResolvedAddress.Key("ADMINISTRATIVE_AREA_5")
            val city = ResolvedAddress.Key("CITY")
            val cityCode = ResolvedAddress.Key("CITY_CODE")
            val street = ResolvedAddress.Key("STREET")
            val streetNumber = ResolvedAddress.Key("STREET_NUMBER")
            val premise = ResolvedAddress.Key("PREMISE")
            val floor = ResolvedAddress.Key("FLOOR")
            val suiteNumber = ResolvedAddress.Key("SUITE_NUMBER")
            val formattedAddress = ResolvedAddress.Key("FORMATTED_ADDRESS")
        }

    }

    companion object : JSONInstantiator<ResolvedAddress> {
        override fun fromJson(jsonObject: JSONObject): ResolvedAddress {

            val coordinate = jsonObject.optObjectInstantiated(Coordinate, "coordinate")
            // Raw key strings become Key objects through toAddressKey. Entries whose value is null
            // are dropped before the map is made mutable.
            val values = jsonObject.decodeObjectMap("values")
                .mapKeys { entry -> entry.key.toAddressKey() }
                .filterNotNullValues()
                .toMutableMap()
            val coordinateViewportNorthEast = jsonObject.optObjectInstantiated(Coordinate, "coordinateViewPortNorthEast")
            val coordinateViewportSouthWest =  jsonObject.optObjectInstantiated(Coordinate, "coordinateViewPortSouthWest")

            return ResolvedAddress(
                coordinate = coordinate,
                values = values,
                coordinateViewPortNorthEast = coordinateViewportNorthEast,
                coordinateViewPortSouthWest = coordinateViewportSouthWest
            )
        }
    }

    /**
     * Starts with a new empty map, which is then filled through putValue.
     */
    constructor(coordinate: Coordinate?, coordinateViewPortNorthEast: Coordinate?, coordinateViewPortSouthWest: Coordinate?) : this(
        coordinate, mutableMapOf(),
        coordinateViewPortNorthEast = coordinateViewPortNorthEast,
        coordinateViewPortSouthWest = coordinateViewPortSouthWest
    )

    /**
     * Add an arbitrary key-value item to the [ResolvedAddress]'s content.
     *
     * @param key   The key to store the data under.
     * @param value The data to be retrieved later.
     */
    fun putValue(key: Key, value: String?) {
        // A null value is ignored rather than treated as a removal, so an existing entry under the
        // key keeps its old value.
        value?.let{
            values[key] = it
        }
    }


    /**
     * @param key The key to fetch, if present.
     *
     * @return Any previously stored value under the [key]. Otherwise, null.
     */
    fun getValue(key: Key): String? {
        return values[key]
    }


    /**
     * @return True if this [ResolvedAddress] has a coordinate and a non-blank formatted
     *         address.
     */
    fun hasFormattedAddress(): Boolean
    {
        // Both parts are needed. A coordinate with a formatted address of only spaces gives false,
        // and so does a formatted address with no coordinate.
        return  (
                (coordinate != null) &&
                        (!values[Key.formattedAddress].isNullOrBlank())
                )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ResolvedAddress) return false

        if (coordinate != other.coordinate) return false
        // values is a mutable map, so two addresses that compare equal now can stop doing so once
        // either one gains a value.
        if (values != other.values) return false
        if (coordinateViewPortNorthEast != other.coordinateViewPortNorthEast) return false
        if (coordinateViewPortSouthWest != other.coordinateViewPortSouthWest) return false

        return true
    }

    override fun hashCode(): Int {
        // Calling hashCode on a null Coordinate yields 0 in Kotlin, so absent coordinates hash
        // without a null check.
        var result = coordinate.hashCode()
        result = 31 * result + values.hashCode()
        result = 31 * result + coordinateViewPortNorthEast.hashCode()
        result = 31 * result + coordinateViewPortSouthWest.hashCode()
        return result
    }

    override fun serialize(): JSONObject {
        return JSONObject()
            .putSerializableOmitNull(coordinate, "coordinate")
            .putMap(values.mapKeys{ entry -> entry.key.rawValue}, "values")
            .putSerializableOmitNull(coordinateViewPortNorthEast, "coordinateViewPortNorthEast")
            .putSerializableOmitNull(coordinateViewPortSouthWest, "coordinateViewPortSouthWest")

    }

    override fun toString(): String
    {
        // Each entry prints with the data-class form of Key, one entry per line, e.g.
        // "Key(rawValue=CITY): Berlin".
        val keyPairs = values.map {
            "${it.key}: ${it.value}"
        }.joinToString(
            separator = System.lineSeparator()
        )

        return  "ResolvedAddress(" +
                "coordinate=$coordinate, " +
                "coordinateViewPortNorthEast=$coordinateViewPortNorthEast, " +
                "coordinateViewPortSouthWest=$coordinateViewPortSouthWest, " +
                "values=$keyPairs" +
                ")"
    }
}

/**
 * Returns the shared companion constant when the string matches a known raw value, e.g. "STREET"
 * gives Key.street. Otherwise it wraps the string in a new Key, which still equals any other Key
 * with the same raw value.
 */
internal fun String.toAddressKey(): ResolvedAddress.Key {
    return when ( this )
    {
        ResolvedAddress.Key.postalCode.rawValue                ->ResolvedAddress.Key.postalCode
        ResolvedAddress.Key.country.rawValue                   ->ResolvedAddress.Key.country
        ResolvedAddress.Key.countryCode.rawValue               ->ResolvedAddress.Key.countryCode
        ResolvedAddress.Key.administrativeArea1.rawValue       ->ResolvedAddress.Key.administrativeArea1
        ResolvedAddress.Key.administrativeArea1Code.rawValue   ->ResolvedAddress.Key.administrativeArea1Code
        ResolvedAddress.Key.administrativeArea2.rawValue       ->ResolvedAddress.Key.administrativeArea2
        ResolvedAddress.Key.administrativeArea3.rawValue       ->ResolvedAddress.Key.administrativeArea3
        ResolvedAddress.Key.administrativeArea4.rawValue       ->ResolvedAddress.Key.administrativeArea4
        ResolvedAddress.Key.administrativeArea5.rawValue       ->ResolvedAddress.Key.administrativeArea5
        ResolvedAddress.Key.city.rawValue                      ->ResolvedAddress.Key.city
        ResolvedAddress.Key.cityCode.rawValue                  ->ResolvedAddress.Key.cityCode
        ResolvedAddress.Key.street.rawValue                    ->ResolvedAddress.Key.street
        ResolvedAddress.Key.streetNumber.rawValue              ->ResolvedAddress.Key.streetNumber
        ResolvedAddress.Key.premise.rawValue                   ->ResolvedAddress.Key.premise
        ResolvedAddress.Key.floor.rawValue                     ->ResolvedAddress.Key.floor
        ResolvedAddress.Key.suiteNumber.rawValue               ->ResolvedAddress.Key.suiteNumber
        ResolvedAddress.Key.formattedAddress.rawValue          ->ResolvedAddress.Key.formattedAddress
        else -> {
            ResolvedAddress.Key(this)
        }
    }
}
