/*
 * Pairs one VIN with its car remote items, kept as raw strings, and converts the pair to and from
 * a JSON object with the keys vin and items. Resolving the strings to CarRemoteItem entries is
 * left to CarRemoteOrder.
 */
package uk.co.obtenix.mybentley.carremote.domain

import org.json.JSONObject

import technology.cariad.cat.utility.extensions.decodeJsonArrayList
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.putCollection
import technology.cariad.cat.utility.extensions.putString
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

/**
 * Stores the car remote item order for one vin.
 */
class CarRemoteOrderList(val vin: String, val items: List<String>) : JSONSerializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CarRemoteOrderList) return false

        if (vin != other.vin) return false
        if (items != other.items) return false

        return true
    }

    /**
     * Combines vin and items with the usual 31 multiplier over the same fields equals compares, so
     * equal objects hash alike.
     */
    override fun hashCode(): Int {
        var result = vin.hashCode()
        result = 31 * result + items.hashCode()
        return result
    }

    /**
     * putString takes the value before the key.
     */
    override fun serialize(): JSONObject = JSONObject()
        .putString(vin, "vin")
        .putCollection(items, "items")

    override fun toString(): String {
        return "CarRemoteOrderList(vin=$vin, items=$items)"
    }

    companion object : JSONInstantiator<CarRemoteOrderList> {
        /**
         * Reads the same vin and items keys that serialize writes.
         */
        override fun fromJson(jsonObject: JSONObject): CarRemoteOrderList =
            CarRemoteOrderList(
                vin = jsonObject.getStringPath("vin"),
                items = jsonObject.decodeJsonArrayList("items").filterNotNull()
            )
    }
}
