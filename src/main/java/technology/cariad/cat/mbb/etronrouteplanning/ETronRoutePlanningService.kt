/*
 * Represents the vehicle's e-tron route planning service and holds three lazily loaded values:
 * vehicle data, charging duration and user preferences. Each Loadable starts from an optional
 * cached LoadableResult. When it loads, it calls a private companion fetch, which runs the
 * matching operation through performOperationWithResult on the background worker. serialize stores
 * the three current results under fixed keys, and deserialize rebuilds a service from them,
 * falling back to an empty service if decoding throws. Equality and hashing use the vehicle's vin2
 * together with the current results.
 */
package technology.cariad.cat.mbb.etronrouteplanning

import org.json.JSONObject
import technology.cariad.cat.loggerinterface.Logger
import technology.cariad.cat.mbb.MBBService
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.sendOperationWithResult
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.observing.Loadable
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.observing.decodeLoadableResultWithInstantiator
import technology.cariad.cat.observing.encodeLoadableResult
import technology.cariad.cat.observing.result

class ETronRoutePlanningService(
    override val vehicle: Vehicle,
    vehicleDataResult: LoadableResult<VehicleData>? = null,
    chargingDurationResult: LoadableResult<ChargingDuration>? = null,
    userPreferencesResult: LoadableResult<UserPreferences>? = null
) : MBBService {

    /**
     * The initial result seeds the Loadable. The lambda receives the result callback and passes
     * this service on to the fetch function, which needs it to run the operation.
     */
    val vehicleData = Loadable<VehicleData, MBBError>(loadableResult = vehicleDataResult, loadingHandler = { handler -> fetchVehicleData(this, handler) })
    val chargingDuration = Loadable<ChargingDuration, MBBError>(loadableResult = chargingDurationResult, loadingHandler = { handler -> fetchChargingDuration(this, handler) })
    val userPreferences = Loadable<UserPreferences, MBBError>(loadableResult = userPreferencesResult, loadingHandler = { handler -> fetchUserPreferences(this, handler) })
    /**
     * Fixed to emobRoutePlanner, which is the same id the requests in this package report.
     */
    override val serviceId: ServiceId
        get() = ServiceId.emobRoutePlanner

    /**
     * Compares vehicles by vin2 rather than by identity, then compares the three current results.
     * Two instances are equal only while their loaded states match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ETronRoutePlanningService) return false

        if (vehicle.vin != other.vehicle.vin) return false
        if (vehicleData.result() != other.vehicleData.result()) return false
        if (chargingDuration.result() != other.chargingDuration.result()) return false
        if (userPreferences.result() != other.userPreferences.result()) return false
        return true
    }

    /**
     * Mirrors equals. Because a result can be loaded later, the hash of the same instance changes
     * once that load completes.
     */
    override fun hashCode(): Int {
        var result = vehicle.vin.hashCode()
        result = 31 * result + (vehicleData.result()?.hashCode() ?: 0)
        result = 31 * result + (chargingDuration.result()?.hashCode() ?: 0)
        result = 31 * result + (userPreferences.result()?.hashCode() ?: 0)
        return result
    }

    /**
     * Each result is written under its companion key. The vehicle is not stored, so deserialize
     * must be given it separately.
     */
    override fun serialize(): JSONObject =
        JSONObject().encodeLoadableResult(vehicleData.result(), keyVehicleData)
            .encodeLoadableResult(chargingDuration.result(), keyChargingDuration)
            .encodeLoadableResult(userPreferences.result(), keyUserPreferences)

    override fun toString() = "ETronRoutePlanningService(" +
        "serviceId=${this.serviceId.rawValue}," +
        "vehicle=${this.vehicle.vin}, " +
        "vehicleData=${this.vehicleData.result()}, " +
        "chargingDuration=${this.chargingDuration.result()}, " +
        "userPreferences=${this.userPreferences.result()})"

    companion object {

        const val keyVehicleData = "vehicleData"
        const val keyChargingDuration = "chargingDuration"
        const val keyUserPreferences = "userPreferences"

        /**
         * A null jsonObject makes every decode yield null, so the service is built with nothing
         * cached. If any decode throws, the exception is logged at info level under "mbbconnector"
         * and the catch yields null. The elvis then turns that null into a service holding only
         * the vehicle, and any results decoded before the failure are dropped.
         */
        fun deserialize(vehicle: Vehicle, jsonObject: JSONObject?): ETronRoutePlanningService {
            return try {
                ETronRoutePlanningService(
                    vehicle,
                    jsonObject?.decodeLoadableResultWithInstantiator(VehicleData, keyVehicleData),
                    jsonObject?.decodeLoadableResultWithInstantiator(
                        ChargingDuration,
                        keyChargingDuration
                    ),
                    jsonObject?.decodeLoadableResultWithInstantiator(
                        UserPreferences,
                        keyUserPreferences
                    )
                )
            } catch (e: Exception) {
                Logger.info(
                    "mbbconnector",
                    e
                ) { "deserialize(): Unable to deserialize eTron route planning service from $jsonObject." }
                null
            }
                ?: ETronRoutePlanningService(
                    vehicle
                )
        }

        /**
         * Loader for vehicleData. It runs operation gCoredata on the background worker and builds
         * a GetVehicleDataRequest from the connector and the operation list, ignoring the lambda's
         * third argument. The outcome goes to resultHandler, which the Loadable supplies.
         */
        private fun fetchVehicleData(
            service: ETronRoutePlanningService,
            resultHandler: (Result<VehicleData, MBBError>) -> Unit
        ) = service.sendOperationWithResult(
            OperationId.G_COREDATA,
            completionHandler = null,
            resultHandler = resultHandler
        ) { connector, operationList, _ ->
            GetVehicleDataRequest(
                connector,
                operationList
            )
        }

        /**
         * Loads chargingDuration the same way with gChrgdata, the operation id that
         * GetChargingDurationRequest reports.
         */
        private fun fetchChargingDuration(
            service: ETronRoutePlanningService,
            resultHandler: (Result<ChargingDuration, MBBError>) -> Unit
        ) = service.sendOperationWithResult(
            OperationId.G_CHRGDATA,
            completionHandler = null,
            resultHandler = resultHandler
        ) { connector, operationList, _ ->
            GetChargingDurationRequest(
                connector,
                operationList
            )
        }

        /**
         * Loads userPreferences the same way with gPreferences, the operation id that
         * GetUserPreferencesRequest reports.
         */
        private fun fetchUserPreferences(
            service: ETronRoutePlanningService,
            resultHandler: (Result<UserPreferences, MBBError>) -> Unit
        ) = service.sendOperationWithResult(
            OperationId.G_PREFERENCES,
            completionHandler = null,
            resultHandler = resultHandler
        ) { connector, operationList, _ ->
            GetUserPreferencesRequest(
                connector,
                operationList
            )
        }
    }
}
