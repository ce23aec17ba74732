/*
 * One license bundle of the vehicle: its name, status, expiration date and how it was activated,
 * with the connect functions it unlocks. Also turns raw strings from the backend into ServiceType
 * and ActivationCause values, reusing the
 * known constants and never failing on unknown input.
 */
package technology.cariad.cat.mbb.licensescreen

import java.util.Date
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.json.StringEnum


data class LicenseBundle(
    val name: String?,
    val status: Status?,
    val expirationDate: Date?,
    val activationCause: ActivationCause?,
    val connectFunctions: List<ConnectFunction>
) : JSONSerializable {

    /**
     * Reads one bundle of the license response; the expiration date is written in the
     * LicenseFormatter pattern.
     */
    constructor(jsonObject: JSONObject) : this(
        name = jsonObject.optString("name").ifEmpty { null },
        status = jsonObject.optString("status").ifEmpty { null }?.let { Status::class.findEnumByStringValue(it) },
        expirationDate = LicenseFormatter().parseOrNull(jsonObject.optString("expirationDate"), TimeZone.getDefault()),
        activationCause = jsonObject.optString("activationCause").ifEmpty { null }?.toActivationCause(),
        connectFunctions = jsonObject.optJSONArray("connectFunctions")
            ?.let { a -> (0 until a.length()).map { ConnectFunction(a.getJSONObject(it)) } }
            ?: emptyList()
    )

    override fun serialize(): JSONObject = JSONObject()
        .putOpt("name", name)
        .putOpt("status", status?.value)
        .putOpt("expirationDate", expirationDate?.let { LicenseFormatter().format(it, TimeZone.getDefault()) })
        .putOpt("activationCause", activationCause?.value)
        .put("connectFunctions", JSONArray(connectFunctions.map { it.serialize() }))

    enum class Status(override val value: String) : StringEnum {
        ACTIVE("ACTIVE"),
        EXPIRED("EXPIRED")
    }

    data class ActivationCause(val value: String) {
        companion object {
            val userInitiated = ActivationCause("USER_INITIATED")
            val purchase = ActivationCause("PURCHASE")
            val renewal = ActivationCause("RENEWAL")
            val vehicleActivation = ActivationCause("VEHICLE_ACTIVATION")
        }
    }

    data class ConnectFunction(val name: String?, val serviceType: ServiceType?) {
        constructor(jsonObject: JSONObject) : this(
            name = jsonObject.optString("name").ifEmpty { null },
            serviceType = jsonObject.optString("serviceType").ifEmpty { null }?.toServiceType()
        )

        fun serialize(): JSONObject = JSONObject()
            .putOpt("name", name)
            .putOpt("serviceType", serviceType?.value)

        data class ServiceType(val value: String) {
            companion object {
                val standard = ServiceType("STANDARD")
                val premium = ServiceType("PREMIUM")
                val optional = ServiceType("OPTIONAL")
                val legacyStandard = ServiceType("BASIC")
                val trial = ServiceType("TRIAL")
            }
        }
    }

    companion object : JSONInstantiator<LicenseBundle> {
        override fun fromJson(jsonObject: JSONObject): LicenseBundle = LicenseBundle(jsonObject)
    }
}

/**
 * The string is compared against each constant's value in turn; the legacy standard value comes
 * back as standard, so its original string is lost, and any unmatched string becomes a new
 * ServiceType holding it.
 */
fun String.toServiceType(): LicenseBundle.ConnectFunction.ServiceType {
    return when (this) {
        LicenseBundle.ConnectFunction.ServiceType.standard.value -> LicenseBundle.ConnectFunction.ServiceType.standard
        LicenseBundle.ConnectFunction.ServiceType.premium.value -> LicenseBundle.ConnectFunction.ServiceType.premium
        LicenseBundle.ConnectFunction.ServiceType.optional.value -> LicenseBundle.ConnectFunction.ServiceType.optional
        // This value is mapped to the standard service type
        LicenseBundle.ConnectFunction.ServiceType.legacyStandard.value -> LicenseBundle.ConnectFunction.ServiceType.standard
        LicenseBundle.ConnectFunction.ServiceType.trial.value -> LicenseBundle.ConnectFunction.ServiceType.trial
        else -> LicenseBundle.ConnectFunction.ServiceType(this)
    }
}

/**
 * An unmatched string is wrapped in a new ActivationCause rather than rejected.
 */
fun String.toActivationCause(): LicenseBundle.ActivationCause {
    return when (this) {
        LicenseBundle.ActivationCause.userInitiated.value -> LicenseBundle.ActivationCause.userInitiated
        LicenseBundle.ActivationCause.purchase.value -> LicenseBundle.ActivationCause.purchase
        LicenseBundle.ActivationCause.renewal.value -> LicenseBundle.ActivationCause.renewal
        LicenseBundle.ActivationCause.vehicleActivation.value -> LicenseBundle.ActivationCause.vehicleActivation
        else -> LicenseBundle.ActivationCause(this)
    }
}
