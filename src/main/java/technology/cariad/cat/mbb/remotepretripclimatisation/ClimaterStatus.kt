/*
 * Models the climater status as three optional parts and converts it between two JSON shapes. The
 * JSONObject constructor reads the service's keys ending in Data. serialize and the companion's
 * fromJson use a second key set without that suffix, so serialize output must go back through
 * fromJson and not through the constructor.
 */
package technology.cariad.cat.mbb.remotepretripclimatisation

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.optObjectInstance
import technology.cariad.cat.utility.extensions.optObjectInstantiated
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

data class ClimaterStatus(
    val climatisationStatus: ClimatisationStatus?,
    val windowHeatingStatus: WindowHeatingStatus?,
    val temperatureStatus: TemperatureStatus?
) : JSONSerializable
{

    // Each part is read through an opt lookup, so any part can come back null, and a payload with
    // none of the keys still builds a status.
    constructor(jsonObject: JSONObject) : this(
        climatisationStatus = jsonObject.optObjectInstance("climatisationStatusData") { ClimatisationStatus(it) },
        windowHeatingStatus = jsonObject.optObjectInstance("windowHeatingStatusData") { WindowHeatingStatus(it) },
        temperatureStatus = jsonObject.optObjectInstance("temperatureStatusData") { TemperatureStatus.decodeOutdoorTemperature(it) }
    )

    override fun serialize(): JSONObject
    {
        // Null parts are left out rather than written as JSON null. The key names match the ones
        // fromJson reads back.
        val it = JSONObject()
            .putSerializableOmitNull(climatisationStatus, "climatisationStatus")
            .putSerializableOmitNull(windowHeatingStatus, "windowHeatingStatus")
            .putSerializableOmitNull(temperatureStatus, "temperatureStatus")

        return it
    }

    companion object : JSONInstantiator<ClimaterStatus> {

        override fun fromJson(jsonObject: JSONObject) = ClimaterStatus(
            jsonObject.optObjectInstantiated(ClimatisationStatus, "climatisationStatus"),
            jsonObject.optObjectInstantiated(WindowHeatingStatus, "windowHeatingStatus"),
            jsonObject.optObjectInstantiated(TemperatureStatus, "temperatureStatus")
        )

    }

}
