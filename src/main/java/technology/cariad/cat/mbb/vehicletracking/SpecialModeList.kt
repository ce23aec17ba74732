/*
 * Holds the vehicle tracking special modes and converts them between two JSON shapes. The
 * JSONObject constructor reads the server payload from the SpecialMode entries under
 * vtsSpecialModeList. serialize writes a separate local form under specialModes, and only fromJson
 * reads that form back.
 */
package technology.cariad.cat.mbb.vehicletracking

import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.loggerinterface.Logger
import technology.cariad.cat.utility.extensions.decodeListInstantiated
import technology.cariad.cat.utility.extensions.decodeListWithInstantiator
import technology.cariad.cat.utility.extensions.putCollection
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

class SpecialModeList(
    val specialModes: List<SpecialMode>,
) : JSONSerializable {

    /**
     * Each entry found under vtsSpecialModeList and then SpecialMode is built with SpecialMode's
     * JSONObject constructor; this path suits the server payload, not the output of serialize.
     */
    constructor(jsonObject: JSONObject) : this(
        jsonObject.decodeListInstantiated("vtsSpecialModeList", "SpecialMode") {
            SpecialMode(it)
        }.toList()
    )

    /**
     * Equality and the hash depend only on the list, so the same modes in a different order
     * compare unequal.
     */
    override fun equals(other: Any?) = this === other || other is SpecialModeList &&
            (specialModes == other.specialModes)

    override fun hashCode() = specialModes.hashCode()

    override fun serialize(): JSONObject = JSONObject().putCollection(specialModes, "specialModes")

    override fun toString() = "SpecialModeList(" +
            "specialModes=$specialModes" +
            ")"

    companion object : JSONInstantiator<SpecialModeList> {

        /**
         * Returns null both for a null input and when fromJson throws JSONException, logging the
         * input; other exception types still propagate.
         */
        fun deserializeOrNull(serialized: JSONObject?): SpecialModeList? {
            return try {
                serialized?.let { SpecialModeList.fromJson(it) }
            } catch (e: JSONException) {
                Logger.info(
                    "mbbconnector",
                    throwable = e,
                    message = { "deserialize(): Unable to deserialize special mode list from $serialized." })
                null
            }
        }

        /**
         * Reverses serialize by reading the specialModes key and decoding each element with
         * SpecialMode's instantiator.
         */
        override fun fromJson(jsonObject: JSONObject): SpecialModeList = SpecialModeList(
            jsonObject.decodeListInstantiated("specialModes") { SpecialMode.fromJson(it) }.toList()
        )
    }
}
