/*
 * Combines climater settings and status into one report. The JSONObject constructor reads both
 * from the nested climater object and substitutes all-null parts when either is missing, so
 * neither property is ever null. serialize and the Deserializer companion instead use flat
 * climaterSettings and climaterStatus keys. Deserializer's required lookups match serialize, which
 * always writes both keys.
 */
package technology.cariad.cat.mbb.remotepretripclimatisation

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.optObjectInstance
import technology.cariad.cat.utility.extensions.getObjectInstantiated
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

data class RemotePretripClimatisationReport(
    val climaterSettings: ClimaterSettings,
    val climaterStatus: ClimaterStatus
) : JSONSerializable {

    /**
     * For example, a payload with climater.settings but no climater.status gives the parsed
     * settings and ClimaterStatus(null, null, null).
     */
    constructor(jsonObject: JSONObject) : this(
        climaterSettings = jsonObject.optObjectInstance("climater", "settings") { ClimaterSettings(it) }
            ?: ClimaterSettings(null, null, null, null),
        climaterStatus = jsonObject.optObjectInstance("climater", "status") { ClimaterStatus(it) }
            ?: ClimaterStatus(null, null, null)
    )

    override fun serialize(): JSONObject
    {
        val it = JSONObject()
            .putSerializable(climaterSettings, "climaterSettings")
            .putSerializable(climaterStatus, "climaterStatus")

        return it
    }

    companion object Deserializer : JSONInstantiator<RemotePretripClimatisationReport> {

        override fun fromJson(jsonObject: JSONObject) = RemotePretripClimatisationReport(
            climaterSettings = jsonObject.getObjectInstantiated(ClimaterSettings, "climaterSettings"),
            climaterStatus = jsonObject.getObjectInstantiated(ClimaterStatus, "climaterStatus")
        )
    }

}
