/*
 * Holds the services and operations the backend reports, each with its authentication scopes and
 * an optional invocation URL, and answers which scope applies to a service and operation. It reads
 * two JSON shapes. The secondary constructors parse the backend layout, which uses singular keys
 * such as "service", "serviceId" and "operation" and nests the URL under "content". The companion
 * fromJson functions read the flat layout that serialize() writes, which uses "services", "id",
 * "operations", "authenticationScopes" and a plain "invocationUrl". Both routes key services and
 * operations by Id, so every lookup goes through the maps.
 */
package technology.cariad.cat.mbb.rolesandrights

import android.net.Uri
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.decodeListInstantiatedOrNull
import technology.cariad.cat.utility.extensions.decodeListWithInstantiator
import technology.cariad.cat.utility.extensions.decodeListWithInstantiatorOrNull
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.optStringPath
import technology.cariad.cat.utility.extensions.putCollection
import technology.cariad.cat.utility.extensions.putSerializableCollection
import technology.cariad.cat.utility.extensions.putString
import technology.cariad.cat.utility.extensions.putStringOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

/**
 * Services are keyed by Id. If the same serviceId appears twice, associateBy keeps the last entry
 * and drops the earlier one. Equality and hashing depend on this map alone.
 */
class SystemOperationList(val servicesMap: Map<Service.Id, Service>) : JSONSerializable {

    // Decodes the backend response; the companion reads the format written by serialize()
    constructor(jsonObject: JSONObject) : this(
        (jsonObject.decodeListInstantiatedOrNull("service") { Service(it) } ?: emptyList())
            .asSequence()
            .filterNotNull()
            .associateBy { it.id }
    )

    /**
     * A live view of the map values in insertion order (associateBy builds a LinkedHashMap), and
     * serialize() writes services in this order.
     */
    val services get() = servicesMap.values

    /**
     * Data class equality compares all four properties, so two services with the same id but
     * different scopes or operations are not equal.
     */
    data class Service(
        val id: Id,
        val authenticationScopes: List<AuthenticationScope>,
        val invocationUrl: Uri?,
        val operationsMap: Map<Operation.Id, Operation>
    ) : JSONSerializable {

        // Decodes the backend response; the companion reads the format written by serialize()
        constructor(jsonObject: JSONObject) : this(
            id = Id(jsonObject.getStringPath("serviceId")),
            authenticationScopes = jsonObject.decodeListInstantiatedOrNull("authenticationScope") {
                // Null elements are filtered out afterwards, and a null list becomes an empty
                // list, so a service without scopes still decodes.
                AuthenticationScope(it)
            }?.filterNotNull() ?: emptyList(),
            invocationUrl = jsonObject.optStringPath("invocationUrl", "content")?.let { u ->
                Uri.parse(u)
            },
            operationsMap = (jsonObject.decodeListInstantiatedOrNull("operation") { Operation(it) } ?: emptyList())
                .asSequence()
                .filterNotNull()
                .associateBy { it.id }
        )

        /**
         * Copies the values into a new list on every call, whereas SystemOperationList.services
         * returns the map's live view.
         */
        val operations: Collection<Operation> get() = operationsMap.values.toList()

        fun getOperation(id: Operation.Id) = operationsMap[id]

        /**
         * Takes the scope from the operation's own scopes and falls back to the service-level
         * scopes whenever that gives null. This happens when operationId is null, when the service
         * has no such operation, or when findT2Scope returns null for the operation's list. For
         * example, an operation id missing from operationsMap yields
         * authenticationScopes.t2Scope of the service.
         */
        fun resolveScope(operationId: Operation.Id?): String? {
            return (operationId?.let { operationsMap[it] }
                ?.authenticationScopes?.let {
                    it.t2Scope
                })
                ?: authenticationScopes.t2Scope
        }

        /**
         * Writes the flat layout that the companion fromJson reads back. invocationUrl is omitted
         * when null, and operations are written as a list because the map is rebuilt from each
         * operation's id on reading.
         */
        override fun serialize(): JSONObject =
            JSONObject()
                .putString(id.rawValue, "id")
                .putCollection(authenticationScopes, "authenticationScopes")
                .putStringOmitNull(invocationUrl?.toString(), "invocationUrl")
                .putCollection(operations, "operations")

        /**
         * A separate type from Operation.Id, so the two kinds of id cannot be passed in place of
         * each other. Because this is a data class, any Id with the same rawValue equals the named
         * constants.
         */
        data class Id(val rawValue: String) {
            companion object {
                val mobileDeviceMgmt = Id("mobiledevicemgmt_v1")
                val standaloneMobileDeviceManagement =
                    Id("standalone_mobiledevicemanagement")
                /**
                 * The raw value here is lowercase, while Operation.Id.callRequest is
                 * "callRequest"; Id equality is case sensitive.
                 */
                val callRequest = Id("callrequest")
            }
        }

        /**
         * Has the same fields as a service but no operation map. In Service.resolveScope its
         * scopes take precedence over the service's scopes.
         */
        data class Operation(
            val id: Id,
            val authenticationScopes: List<AuthenticationScope>,
            val invocationUrl: Uri?
        ) : JSONSerializable {

            // Decodes the backend response; the companion reads the format written by serialize()
            constructor(jsonObject: JSONObject) : this(
                id = jsonObject.getStringPath("operationId").toOperationId(),
                authenticationScopes = (jsonObject.decodeListInstantiatedOrNull("authenticationScope") {
                    AuthenticationScope(it)
                } ?: emptyList()).filterNotNull(),
                invocationUrl = jsonObject.optStringPath("invocationUrl", "content")?.let { u ->
                    Uri.parse(u)
                }
            )

            override fun serialize(): JSONObject =
                JSONObject()
                    .putString(id.rawValue, "id")
                    .putCollection(authenticationScopes, "authenticationScopes")
                    .putStringOmitNull(invocationUrl?.toString(), "invocationUrl")

            override fun toString(): String =
                "Operation(id=$id, authenticationScopes=$authenticationScopes, invocationUrl=$invocationUrl)"

            data class Id(val rawValue: String) {
                companion object {
                    val getDeviceTaskData = Id("getDeviceTaskData")
                    val getDeviceTaskDataList = Id("getDeviceTaskDataList")
                    val getStatusInformation = Id("getStatusInformation")
                    val checkDeviceEligibility = Id("checkDeviceEligibility")
                    val processDeviceTaskDataStep = Id("processDeviceTaskDataStep")
                    val installCardlet = Id("installCardlet")
                    val getRequestStatus = Id("getRequestStatus")
                    val updateClientLastUsageTimestamp =
                        Id("updateClientLastUsageTimestamp")
                    val callRequest = Id("callRequest")
                }
            }

            /**
             * Reads the serialize() layout: the key is "id" rather than "operationId", and
             * invocationUrl is a plain string rather than nested under "content".
             */
            companion object : JSONInstantiator<Operation> {
                override fun fromJson(jsonObject: JSONObject): Operation =
                    Operation(
                        id = jsonObject.getStringPath("id").toOperationId(),
                        authenticationScopes = (jsonObject.decodeListWithInstantiatorOrNull(
                            AuthenticationScope,
                            "authenticationScopes"
                        ) ?: emptyList()).filterNotNull(),
                        invocationUrl = jsonObject.optStringPath("invocationUrl")?.let { u ->
                            Uri.parse(u)
                        }
                    )
            }
        }

        override fun toString(): String =
            "Service(id=$id, authenticationScopes=$authenticationScopes, invocationUrl=$invocationUrl, operationsMap=$operationsMap)"

        /**
         * Missing scopes fall back to an empty list, but "operations" gets no such fallback; its
         * absence is left to decodeListWithInstantiator.
         */
        companion object : JSONInstantiator<Service> {
            override fun fromJson(jsonObject: JSONObject): Service =
                Service(
                    id = Id(jsonObject.getStringPath("id")),
                    authenticationScopes = (jsonObject.decodeListWithInstantiatorOrNull(
                        AuthenticationScope,
                        "authenticationScopes"
                    ) ?: emptyList()).filterNotNull(),
                    invocationUrl = jsonObject.optStringPath("invocationUrl")?.let { u ->
                        Uri.parse(u)
                    },
                    operationsMap = jsonObject.decodeListWithInstantiator(
                        Operation,
                        "operations"
                    ).asSequence().filterNotNull().associateBy { it.id }
                )
        }
    }

    /**
     * Returns null when the service id is unknown; otherwise applies the operation-then-service
     * lookup of Service.resolveScope.
     */
    fun resolveOperationScope(serviceId: Service.Id, operationId: Service.Operation.Id?): String? =
        getService(serviceId)?.resolveScope(operationId)

    fun getService(id: Service.Id): Service? =
        servicesMap[id]

    override fun toString(): String =
        "SystemOperationList(servicesMap=$servicesMap)"

    /**
     * Writes only the services, each through its own serialize(). fromJson rebuilds the map from
     * their ids.
     */
    override fun serialize(): JSONObject =
        JSONObject()
            .putSerializableCollection(services, "services")

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SystemOperationList) return false

        if (servicesMap != other.servicesMap) return false

        return true
    }

    override fun hashCode(): Int =
        servicesMap.hashCode()

    /**
     * Reads what serialize() wrote, not the backend layout; backend responses go through the
     * JSONObject constructor.
     */
    companion object : JSONInstantiator<SystemOperationList> {
        override fun fromJson(jsonObject: JSONObject): SystemOperationList =
            SystemOperationList(
                servicesMap = jsonObject.decodeListWithInstantiator(
                    Service,
                    "services"
                ).asSequence().filterNotNull().associateBy { it.id }
            )
    }
}
