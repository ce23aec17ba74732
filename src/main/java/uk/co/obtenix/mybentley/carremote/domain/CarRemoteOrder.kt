/*
 * Holds a per-VIN ordering of car remote items and converts it to and from JSON through
 * CarRemoteOrderList. serialize writes one CarRemoteOrderList per map entry under
 * VEHICLE_CAR_REMOTE_ORDER and stores each item by its string value. fromJson reads that array
 * back and resolves the strings to enum entries.
 */
package uk.co.obtenix.mybentley.carremote.domain

import org.json.JSONObject

import technology.cariad.cat.utility.extensions.decodeListWithInstantiator
import technology.cariad.cat.utility.extensions.putCollection
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

/**
 * Stores the car remote item order for each vin.
 */
class CarRemoteOrder(
    val vehicleCarRemoteOrder: Map<String, List<CarRemoteItem>>
) : JSONSerializable {

    /**
     * Equality depends only on the map, so orders with the same VINs and the same item lists in
     * the same sequence are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CarRemoteOrder) return false

        if (vehicleCarRemoteOrder != other.vehicleCarRemoteOrder) return false

        return true
    }

    override fun hashCode(): Int {
        return vehicleCarRemoteOrder.hashCode()
    }

    override fun serialize(): JSONObject = JSONObject()
        .putCollection(
            collection = vehicleCarRemoteOrder.toList().map { (vin, items) ->
                CarRemoteOrderList(
                    vin = vin,
                    items = items.map { it.value }
                )
            },
            key = "VEHICLE_CAR_REMOTE_ORDER"
        )

    override fun toString(): String {
        return "CarRemoteOrder(vehicleCarRemoteOrder=$vehicleCarRemoteOrder)"
    }

    companion object : JSONInstantiator<CarRemoteOrder> {
        override fun fromJson(jsonObject: JSONObject): CarRemoteOrder =
            jsonObject.decodeListWithInstantiator(
                instantiator = CarRemoteOrderList,
                key = "VEHICLE_CAR_REMOTE_ORDER"
            ).map {
                // Entries are keyed by vin; if the JSON holds the same vin twice, toMap keeps the
                // later one. When several enum entries share a value, firstOrNull picks the first
                // in declaration order. For example, items with one known and one unmatched string
                // yield a one-element list.
                it.vin to it
            }.toMap().mapValues { map ->
                // Values that match no known item are skipped
                map.value.items.mapNotNull { item ->
                    CarRemoteItem.entries.firstOrNull { it.value == item }
                }.toList()
            }.let {
                CarRemoteOrder(it)
            }
    }
}
