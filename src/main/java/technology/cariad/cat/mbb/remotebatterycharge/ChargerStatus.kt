/*
 * Models the charger's status as seven optional parts and converts it between two JSON shapes. The
 * secondary constructor reads the raw service payload, where each part sits under a key ending in
 * Data. serialize and the companion Deserializer use a second shape whose keys drop that suffix.
 * Each part is built and written by its own type, so this class only routes keys to those types
 * and back. Because the two shapes differ, output of serialize must be read back with fromJson,
 * not with the JSONObject constructor.
 */
package technology.cariad.cat.mbb.remotebatterycharge

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.optObjectInstance
import technology.cariad.cat.utility.extensions.optObjectInstantiated
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

/**
 * Representation of the current status of the vehicle's charging station.
 * Some MBB cars also prevent this status, to express this the value is set to null.
 *
 */
data class ChargerStatus(
    val chargingStatus: ChargingStatus?,
    val batteryStatus: BatteryStatus?,
    val cruisingRangeStatus: CruisingRangeStatus?,
    val plugStatus: PlugStatus?,
    val ledStatus: LEDStatus?,
    val flapStatus: FlapStatus?,
    val wirelessChargingStatus: WirelessChargingStatus?
) : JSONSerializable {

    /**
     * Reads the raw payload: for example, an object under plugStatusData goes to
     * PlugStatus(JSONObject) and ends up in plugStatus. Each key is looked up on its own through
     * optObjectInstance, and the result fills a nullable field.
     */
    constructor(jsonObject: JSONObject) : this(
        jsonObject.optObjectInstance(
            key = "chargingStatusData",
            instantiate = { ChargingStatus(it) }
        ),
        jsonObject.optObjectInstance(
            key = "batteryStatusData",
            instantiate = { BatteryStatus(it) }
        ),
        jsonObject.optObjectInstance(
            key = "cruisingRangeStatusData",
            instantiate = { CruisingRangeStatus(it) }
        ),
        jsonObject.optObjectInstance(
            key = "plugStatusData",
            instantiate = { PlugStatus(it) }
        ),
        jsonObject.optObjectInstance(
            key = "ledStatusData",
            instantiate = { LEDStatus(it) }
        ),
        jsonObject.optObjectInstance(
            key = "flapStatusData",
            instantiate = { FlapStatus(it) }
        ),
        jsonObject.optObjectInstance(
            key = "wirelessChargingStatusData",
            instantiate = { WirelessChargingStatus(it) }
        )
    )

    /**
     * Writes each part under its property name, so plugStatus rather than plugStatusData, by
     * chaining putSerializableOmitNull calls on the same JSONObject in declaration order.
     */
    override fun serialize(): JSONObject {
        return JSONObject().putSerializableOmitNull(
            key = "chargingStatus",
            serializable = chargingStatus
        ).putSerializableOmitNull(
            key = "batteryStatus",
            serializable = batteryStatus
        ).putSerializableOmitNull(
            key = "cruisingRangeStatus",
            serializable = cruisingRangeStatus
        ).putSerializableOmitNull(
            key = "plugStatus",
            serializable = plugStatus
        ).putSerializableOmitNull(
            key = "ledStatus",
            serializable = ledStatus
        ).putSerializableOmitNull(
            key = "flapStatus",
            serializable = flapStatus
        ).putSerializableOmitNull(
            key = "wirelessChargingStatus",
            serializable = wirelessChargingStatus
        )
    }

    /**
     * Reverses serialize: it reads the suffix-free keys and hands each part to that type's own
     * companion JSONInstantiator, so every field maps to the same key that serialize wrote it
     * under.
     */
    companion object Deserializer : JSONInstantiator<ChargerStatus> {
        override fun fromJson(jsonObject: JSONObject): ChargerStatus {
            return ChargerStatus(
                chargingStatus = jsonObject.optObjectInstantiated(
                    ChargingStatus,
                    key = "chargingStatus"
                ),
                batteryStatus = jsonObject.optObjectInstantiated(
                    BatteryStatus,
                    key = "batteryStatus"
                ),
                cruisingRangeStatus = jsonObject.optObjectInstantiated(
                    CruisingRangeStatus,
                    key = "cruisingRangeStatus"
                ),
                plugStatus = jsonObject.optObjectInstantiated(
                    PlugStatus,
                    key = "plugStatus"
                ),
                ledStatus = jsonObject.optObjectInstantiated(
                    LEDStatus,
                    key = "ledStatus"
                ),
                flapStatus = jsonObject.optObjectInstantiated(
                    FlapStatus,
                    key = "flapStatus"
                ),
                wirelessChargingStatus = jsonObject.optObjectInstantiated(
                    WirelessChargingStatus,
                    key = "wirelessChargingStatus"
                )
            )
        }
    }
}
