/*
 * Models the operation list, the user's roles and rights for one vehicle, and converts JSON text from the operation list response into the license and service status types of
 * OperationList. It throws JSONException for an unrecognised license status and treats any service
 * status other than enabled as disabled.
 */
package technology.cariad.cat.mbb.rolesandrights

import android.net.Uri
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.decodeOptionalString
import technology.cariad.cat.utility.extensions.decodeStringEnumList
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.json.StringEnum

/**
 * This extension method help maps between a license status String as returned from the OperationList
 * API and the more technical [OperationList.Service.License.Status] enum.
 */
fun String.licenseStatus() : OperationList.Service.License.Status {
    val status = if (this == "ACTIVE") {
        OperationList.Service.License.Status.ACTIVATED
    } else {
        OperationList.Service.License.Status::class.findEnumByStringValue(this)
            ?: throw JSONException("Invalid value $this for license status")
    }

    return status
}


internal fun JSONObject.serviceStatus(): OperationList.Service.Status {

    // Compares case-insensitively, so Enabled or ENABLED also count; a missing status lands in the
    // Disabled branch with whatever reasons decode, or null.
    val serviceStatus = if ("enabled".equals(this.decodeOptionalString("status"), true)) {
        OperationList.Service.Status.Enabled
    } else {
        @Suppress("UNCHECKED_CAST")
        val reasons = decodeStringEnumList(OperationList.Service.Status.Disabled.Reason::class, "reason")
            as List<OperationList.Service.Status.Disabled.Reason>?
        OperationList.Service.Status.Disabled(reasons?.toList())
    }

    return serviceStatus
}

/**
 * The roles and rights of one user for one vehicle: the user's role and role status, and each
 * service with its status, license, privacy groups, parameters and operations, each operation with
 * its permission. The JSONObject constructor reads the backend response together with its ETag;
 * serialize() writes the same shape back, which the companion reads.
 */
class OperationList(
    val vin: String,
    val userId: String?,
    val userRole: UserRole?,
    val roleStatus: RoleStatus?,
    val securityLevel: String?,
    val services: List<Service>,
    val privacyGroups: Map<PrivacyGroup, Boolean>?,
    val eTag: String?
) : JSONSerializable {

    constructor(jsonObject: JSONObject, eTag: String?) : this(jsonObject.optJSONObject("operationList") ?: jsonObject, eTag, Unit)

    private constructor(list: JSONObject, eTag: String?, @Suppress("UNUSED_PARAMETER") unit: Unit) : this(
        vin = list.getString("vin"),
        userId = list.optString("userId").ifEmpty { null },
        userRole = list.optString("role").takeIf { it.isNotEmpty() }?.let { UserRole::class.findEnumByStringValue(it) },
        roleStatus = list.optString("status").takeIf { it.isNotEmpty() }?.let { RoleStatus::class.findEnumByStringValue(it) },
        securityLevel = list.optString("securityLevel").ifEmpty { null },
        services = list.optJSONArray("serviceInfo")?.let { a -> (0 until a.length()).map { Service(a.getJSONObject(it)) } } ?: emptyList(),
        privacyGroups = list.optJSONObject("privacyGroups")?.let { groups ->
            groups.keys().asSequence().mapNotNull { key ->
                PrivacyGroup::class.findEnumByStringValue(key)?.let { it to groups.getBoolean(key) }
            }.toMap()
        },
        eTag = eTag ?: list.optString("eTag").ifEmpty { null }
    )

    /**
     * The ETag names the version of the list, so two loads with the same ETag hold the same list.
     */
    val id: String? get() = eTag

    val operations: List<Service.Operation> get() = services.flatMap { it.operations }

    fun getService(serviceId: ServiceId): Service? = services.firstOrNull { it.id == serviceId }

    fun findService(serviceIdentifier: ServiceId): Service? = getService(serviceIdentifier)

    fun findScope(serviceId: ServiceId, operationId: OperationId): String? =
        getService(serviceId)?.getScope(operationId)

    fun containsOperation(serviceId: ServiceId, operationId: OperationId): Boolean =
        getService(serviceId)?.getOperation(operationId) != null

    /**
     * Each privacy group of the vehicle with true when it is enabled and false when it is disabled.
     */
    fun getDisabledPrivacyGroups(): Map<PrivacyGroup, Boolean>? = privacyGroups

    override fun serialize(): JSONObject = JSONObject().put("operationList", JSONObject()
        .put("vin", vin)
        .putOpt("userId", userId)
        .putOpt("role", userRole?.value)
        .putOpt("status", roleStatus?.value)
        .putOpt("securityLevel", securityLevel)
        .put("serviceInfo", JSONArray(services.map { it.serialize() }))
        .putOpt("privacyGroups", privacyGroups?.let { groups -> JSONObject(groups.mapKeys { it.key.value }) })
        .putOpt("eTag", eTag))

    override fun equals(other: Any?): Boolean = other is OperationList && serialize().toString() == other.serialize().toString()

    override fun hashCode(): Int = vin.hashCode() * 31 + services.size

    override fun toString(): String = "OperationList(vin=$vin, userRole=$userRole, roleStatus=$roleStatus, services=$services)"

    companion object : JSONInstantiator<OperationList> {
        override fun fromJson(jsonObject: JSONObject): OperationList = OperationList(jsonObject, null)
    }

    enum class UserRole(override val value: String) : StringEnum {
        PRIMARY_USER("PRIMARY_USER"),
        SECONDARY_USER("SECONDARY_USER"),
        GUEST_USER("GUEST_USER")
    }

    enum class RoleStatus(override val value: String) : StringEnum {
        ENABLED("ENABLED"),
        DISABLED("DISABLED"),
        DISABLED_HMI("DISABLED_HMI"),
        DISABLED_SPIN("DISABLED_SPIN"),
        DISABLED_PU_SPIN_RESET("DISABLED_PU_SPIN_RESET")
    }

    /**
     * One service of the list. Its status comes from "serviceStatus", its license from
     * "cumulatedLicense", and its URL and those of its operations from "invocationUrl"/"content".
     */
    class Service(val json: JSONObject) : JSONSerializable {
        val id: ServiceId = json.getString("serviceId").toServiceId()

        val status: Status = json.optJSONObject("serviceStatus")?.serviceStatus() ?: Status.Enabled

        val isEnabled: Boolean get() = status == Status.Enabled

        val license: License? = json.optJSONObject("cumulatedLicense")?.let { License(it.getString("status").licenseStatus()) }

        val privacyGroups: List<PrivacyGroup> = json.optJSONArray("privacyGroups")
            ?.let { a -> (0 until a.length()).mapNotNull { PrivacyGroup::class.findEnumByStringValue(a.getString(it)) } }
            ?: emptyList()

        val parameters: List<Parameter> = json.optJSONObject("parameters")?.optJSONArray("parameter")
            ?.let { a -> (0 until a.length()).map { a.getJSONObject(it).let { p -> Parameter(ParameterId(p.getString("name")), p.optString("value").ifEmpty { null }) } } }
            ?: emptyList()

        val operations: List<Operation> = json.optJSONArray("operation")
            ?.let { a -> (0 until a.length()).map { Operation(a.getJSONObject(it)) } } ?: emptyList()

        val uri: Uri? = json.optJSONObject("invocationUrl")?.optString("content")?.ifEmpty { null }?.let { Uri.parse(it) }

        val invocationUrl: Uri? get() = uri

        fun getOperation(operationId: OperationId): Operation? = operations.firstOrNull { it.id == operationId }

        fun findOperation(identifier: OperationId): Operation? = getOperation(identifier)

        fun findParameter(parameterId: ParameterId): Parameter? = parameters.firstOrNull { it.id == parameterId }

        /**
         * The scope of the operation, or of the service when the operation names none.
         */
        fun getScope(operationId: OperationId): String? =
            getOperation(operationId)?.scope ?: json.optString("scope").ifEmpty { null }

        override fun serialize(): JSONObject = JSONObject(json.toString())

        override fun equals(other: Any?): Boolean = other is Service && json.toString() == other.json.toString()

        override fun hashCode(): Int = id.hashCode()

        override fun toString(): String = "Service(id=$id, status=$status, operations=$operations)"

        sealed class Status {
            object Enabled : Status()

            data class Disabled(val reasons: List<Reason>?) : Status() {
                enum class Reason(override val value: String) : StringEnum {
                    TERMS_AND_CONDITIONS_NOT_ACCEPTED("TERMS_AND_CONDITIONS_NOT_ACCEPTED"),
                    DISABLED_BY_FLEET_ADMIN("DISABLED_BY_FLEET_ADMIN"),
                    PRIMARY_USER_NOT_VERIFIED("PRIMARY_USER_NOT_VERIFIED"),
                    NO_ACTIVE_LICENSE("NO_ACTIVE_LICENSE"),
                    INITIALLY_DISABLED("INITIALLY_DISABLED"),
                    DEACTIVATED("DEACTIVATED"),
                    LOCAL_VEHICLE_DISABLED("LOCAL_VEHICLE_DISABLED"),
                    SWITCHED_OFF("SWITCHED_OFF"),
                    NOT_CONFIGURED("NOT_CONFIGURED")
                }
            }
        }

        data class License(val status: Status) {
            enum class Status(override val value: String) : StringEnum {
                ACTIVATED("ACTIVATED"),
                INACTIVE("INACTIVE"),
                EXPIRED("EXPIRED")
            }
        }

        data class Parameter(val id: ParameterId, val value: String?)

        /**
         * One operation of a service: its permission, whether it needs the S-PIN, the security
         * level and scope it is authorized with, and its own URL.
         */
        class Operation(val json: JSONObject) {
            val id: OperationId = OperationId(json.getString("id"))

            val permission: Permission? = Permission::class.findEnumByStringValue(json.optString("permission"))

            val isSecurePinRequired: Boolean = json.optBoolean("securityPinRequired", false)

            val securityLevel: String? = json.optString("requiredSecurityLevel").ifEmpty { null }

            val scope: String? = json.optString("scope").ifEmpty { null }

            val uri: Uri? = json.optJSONObject("invocationUrl")?.optString("content")?.ifEmpty { null }?.let { Uri.parse(it) }

            /**
             * The operation's own parameters (e.g. which climate zones a heater source supports),
             * in the same form as the service's.
             */
            val parameters: List<Parameter> = json.optJSONObject("parameters")?.optJSONArray("parameter")
                ?.let { a -> (0 until a.length()).map { a.getJSONObject(it).let { p -> Parameter(ParameterId(p.getString("name")), p.optString("value").ifEmpty { null }) } } }
                ?: emptyList()

            fun findParameter(parameterId: ParameterId): Parameter? = parameters.firstOrNull { it.id == parameterId }

            /**
             * True when the operation is granted to the user, so it can be invoked.
             */
            val isAvailable: Boolean
                get() = permission == Permission.GRANTED

            override fun equals(other: Any?): Boolean = other is Operation && json.toString() == other.json.toString()

            override fun hashCode(): Int = id.rawValue.hashCode()

            override fun toString(): String = "Operation(id=${id.rawValue}, permission=$permission)"

            enum class Permission(override val value: String) : StringEnum {
                GRANTED("granted"),
                NOT_GRANTED("notGranted")
            }
        }
    }
}
