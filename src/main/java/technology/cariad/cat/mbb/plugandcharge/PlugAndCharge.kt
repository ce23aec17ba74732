/*
 * Models a vehicle's plug-and-charge report: a contract with an id and activation state, and an
 * info status with its own activation state. Each part can be read from and written to JSON. State
 * strings become ActivationState through toActivationState, and serialize writes back each state's
 * value, so known and unknown states both survive a round trip unchanged. Contract, InfoStatus and
 * Report each offer two equivalent readers, a JSONObject constructor and a companion Deserializer,
 * which read the same keys.
 */
package technology.cariad.cat.mbb.plugandcharge

import org.json.JSONObject
import technology.cariad.cat.mbb.plugandcharge.PlugAndCharge.ActivationState
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.optObjectInstance
import technology.cariad.cat.utility.extensions.optObjectInstantiated
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.extensions.putString
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

class PlugAndCharge {

    /**
     * Each case carries the exact wire string it stands for, and Unknown stores any other string
     * verbatim so that serialize can emit it again.
     */
    sealed class ActivationState {
        abstract val value: String

        data object Active : ActivationState() {
            override val value: String = "ACTIVE"
        }

        data object Inactive : ActivationState() {
            override val value: String = "INACTIVE"
        }

        data object InactiveInvalid : ActivationState() {
            override val value: String = "INACTIVE_INVALID"
        }

        data object InactivePrivacyMode : ActivationState() {
            override val value: String = "INACTIVE_PRIVACYMODE"
        }

        data object InactiveUser : ActivationState() {
            override val value: String = "INACTIVE_USER"
        }

        /**
         * Matching is exact and case-sensitive, so both "PENDING" and lowercase "active" become
         * Unknown.
         */
        data class Unknown(override val value: String) : ActivationState()

    }

    data class Contract(val id: String, val activationState: ActivationState) : JSONSerializable {

        constructor(jsonObject: JSONObject) : this(
            id = jsonObject.getStringPath("id"),
            activationState = jsonObject.getStringPath("activationState").toActivationState()
        )

        /**
         * putString takes the value first and the key second, and the key is the same one both
         * readers use.
         */
        override fun serialize(): JSONObject = JSONObject()
            .putString(this.id, "id")
            .putString(this.activationState.value, "activationState")

        companion object Deserializer : JSONInstantiator<Contract> {

            override fun fromJson(jsonObject: JSONObject) = Contract(
                id = jsonObject.getStringPath("id"),
                activationState = jsonObject.getStringPath("activationState").toActivationState()
            )
        }

    }

    /**
     * Unlike Contract, this type stores its state under the key activationStatus, so the two types
     * do not share a JSON shape.
     */
    data class InfoStatus(val activationState: ActivationState) : JSONSerializable {

        constructor(jsonObject: JSONObject) : this(
            activationState = jsonObject.getStringPath("activationStatus").toActivationState()
        )

        override fun serialize(): JSONObject = JSONObject()
            .putString(this.activationState.value, "activationStatus")

        companion object Deserializer : JSONInstantiator<InfoStatus> {

            override fun fromJson(jsonObject: JSONObject) = InfoStatus(
                activationState = jsonObject.getStringPath("activationStatus").toActivationState()
            )
        }

    }

    /**
     * Both parts are nullable. The constructor reads them with optObjectInstance and the plain
     * constructors, fromJson reads them with optObjectInstantiated and the Deserializers, and
     * serialize writes each with the OmitNull variant.
     */
    data class Report(
        val contract: Contract?,
        val infoStatus: InfoStatus?
    ) : JSONSerializable {

        constructor(jsonObject: JSONObject) : this(
            contract = jsonObject.optObjectInstance("contract") { Contract(it) },
            infoStatus = jsonObject.optObjectInstance("infoStatus") { InfoStatus(it) }
        )

        override fun serialize(): JSONObject = JSONObject()
            .putSerializableOmitNull(this.contract, "contract")
            .putSerializableOmitNull(this.infoStatus, "infoStatus")

        companion object Deserializer : JSONInstantiator<Report> {

            override fun fromJson(jsonObject: JSONObject) = Report(
                contract = jsonObject.optObjectInstantiated(Contract.Deserializer, "contract"),
                infoStatus = jsonObject.optObjectInstantiated(InfoStatus.Deserializer, "infoStatus")

            )
        }
    }
}

/**
 * Compares the string with each known case's value in turn and falls back to Unknown carrying the
 * original string, so unexpected input never makes it fail.
 */
fun String.toActivationState(): ActivationState {
    return when(this) {
        ActivationState.Active.value -> ActivationState.Active
        ActivationState.Inactive.value -> ActivationState.Inactive
        ActivationState.InactiveInvalid.value -> ActivationState.InactiveInvalid
        ActivationState.InactivePrivacyMode.value -> ActivationState.InactivePrivacyMode
        ActivationState.InactiveUser.value -> ActivationState.InactiveUser
        else -> ActivationState.Unknown(this)
    }
}
