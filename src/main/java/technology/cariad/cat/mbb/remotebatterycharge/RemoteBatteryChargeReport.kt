/*
 * Pairs charger settings and charger status from one charger read. The constructor reads the
 * server's nested charger.settings and charger.status. serialize writes the flat keys
 * chargerSettings and chargerStatus, and Deserializer.fromJson reads only that flat form, so the
 * two JSON shapes are not interchangeable.
 */
package technology.cariad.cat.mbb.remotebatterycharge

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getObjectInstance
import technology.cariad.cat.utility.extensions.getObjectInstantiated
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

data class RemoteBatteryChargeReport(
    val chargerSettings: ChargerSettings,
    val chargerStatus: ChargerStatus
) : JSONSerializable {
    /**
     * Both paths are read with getObjectInstance, so each of charger.settings and charger.status
     * must be present for the constructor to succeed.
     */
    constructor(jsonObject: JSONObject) : this(
        chargerSettings = jsonObject.getObjectInstance("charger", "settings", instantiate = { ChargerSettings(it) }),
        chargerStatus = jsonObject.getObjectInstance("charger", "status", instantiate = { ChargerStatus(it) })
    )

    override fun serialize(): JSONObject {
        return JSONObject()
            .putSerializable(chargerSettings, "chargerSettings")
            .putSerializable(chargerStatus, "chargerStatus")
    }

    /**
     * The counterpart of serialize: it reads back exactly the two flat keys that serialize writes.
     */
    companion object Deserializer : JSONInstantiator<RemoteBatteryChargeReport> {
        override fun fromJson(jsonObject: JSONObject): RemoteBatteryChargeReport {
            return RemoteBatteryChargeReport(
                chargerSettings = jsonObject.getObjectInstantiated<ChargerSettings>(ChargerSettings, "chargerSettings"),
                chargerStatus = jsonObject.getObjectInstantiated<ChargerStatus>(ChargerStatus, "chargerStatus")
            )
        }
    }
}
