/*
 * Exposes one vehicle's trip statistics as six loadable values: the latest entry and the full
 * history for each of the short-term, long-term and cyclic trip types. Each public load function
 * passes three things to one of two shared builders: a trip type, an operation name from the
 * capability definition, and an optional seed result. The builders run a repository call inside
 * performEnsured and turn a missing response into empty data. They then map success to
 * newValueOrUnchanged and failure to failure inside a Loadable.
 */
package technology.cariad.cat.connectedvehicle.tripstatistics

import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.Operation
import technology.cariad.cat.capabilities.definitions.TripStatistics as TripStatisticsCapability
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.HttpClientWrapper
import technology.cariad.cat.connectedvehicle.VehicleCapability
import technology.cariad.cat.connectedvehicle.performEnsured
import technology.cariad.cat.connectedvehicle.tripstatistics.model.TripData
import technology.cariad.cat.connectedvehicle.tripstatistics.model.TripStatisticsResponseWrapper
import technology.cariad.cat.connectedvehicle.tripstatistics.model.TripType
import technology.cariad.cat.connectedvehicle.vehicleaction.OperationIdentifier
import technology.cariad.cat.observing.Loadable
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.observing.createBiProxy
import technology.cariad.cat.observing.newValueOrUnchanged
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success

/**
 * Holds the VIN and connector plus six optional seed results, one per load function, each handed
 * to the matching Loadable.
 */
@Suppress("UNUSED")
class TripStatistics internal constructor(
    override val connector: ConnectedVehicle.Connector,
    override val vin: String,
    private val latestShortTermDataResult: LoadableResult<TripData?>?,
    private val latestLongTermDataResult: LoadableResult<TripData?>?,
    private val latestCyclicDataResult: LoadableResult<TripData?>?,
    private val allShortTermDataResult: LoadableResult<List<TripData>>?,
    private val allLongTermDataResult: LoadableResult<List<TripData>>?,
    private val allCyclicDataResult: LoadableResult<List<TripData>>?,
    getCapability: (Capability.Identifier) -> Capability<*>?
) : VehicleCapability<TripStatisticsCapability.Id> {
    /**
     * Kept exactly as passed in; it maps the available capabilities to the id this instance uses,
     * or to null.
     */
    override val capabilityResolver: (Capability.Identifier) -> Capability<*>? =
        getCapability
    override val id: TripStatisticsCapability.Id = TripStatisticsCapability.Id

    /**
     * Chosen once per instance; the when is an exhaustive expression with only a Ktor branch, so
     * any new HttpClientWrapper subtype needs a repository branch here before this compiles.
     */
    private val repository: TripStatisticsRepository = when (val client = connector.httpClient) {
        is HttpClientWrapper.Ktor -> TripStatisticsRepositoryImplKtor(client)
    }

    /**
     * Each call builds a new Loadable seeded with allCyclicDataResult; the long-term and
     * short-term variants below differ only in type, operation name and seed.
     */
    fun loadAllCyclic() = getAllTripStatistics(
        TripType.Cyclic,
        TripStatisticsCapability.Operations.getTripdataCyclicOperation,
        allCyclicDataResult
    )

    fun loadAllLongTerm() = getAllTripStatistics(
        TripType.LongTerm,
        TripStatisticsCapability.Operations.getTripdataLongtermOperation,
        allLongTermDataResult
    )

    fun loadAllShortTerm() = getAllTripStatistics(
        TripType.ShortTerm,
        TripStatisticsCapability.Operations.getTripdataShorttermOperation,
        allShortTermDataResult
    )

    /**
     * Always requests the whole history, with fromDate and toDate null. The first let turns a
     * Success whose response is null, or whose data is null, into an empty list, so a successful
     * load never yields null. The second let hands that list to newValueOrUnchanged or passes the
     * error to failure.
     */
    fun getAllTripStatistics(
        tripType: TripType,
        operationName: String,
        loadableResult: LoadableResult<List<TripData>>?
    ): Loadable<List<TripData>, ConnectedVehicle.Error> = createBiProxy<List<TripData>, ConnectedVehicle.Error>(loadableResult) { context ->
        // Built once, so performEnsured and the repository call receive the same identifier.
        val operationIdentifier = OperationIdentifier(id, Operation.Identifier(operationName))
        performEnsured(operationIdentifier) {
            repository.fetchAllTripStatistics(
                tripType = tripType,
                fromDate = null,
                toDate = null,
                operationIdentifier = operationIdentifier,
                vin = vin,
                connector = connector
            )
        }.let { result ->
            when (result) {
                is Success -> Success<List<TripData>, ConnectedVehicle.Error>(result.result?.data ?: emptyList())
                is Failure -> Failure<List<TripData>, ConnectedVehicle.Error>(result.error)
            }
        }.let { result ->
            when (result) {
                is Success -> context.newValueOrUnchanged(result.result)
                is Failure -> context.failure(result.error)
            }
        }
    }.loadable

    /**
     * The latest-entry functions use the separate last operations from the capability definition,
     * not the history operations.
     */
    fun loadLatestCyclic() = getLatestTripStatistics(
        TripType.Cyclic,
        TripStatisticsCapability.Operations.getTripdataCyclicLastOperation,
        latestCyclicDataResult
    )

    fun loadLatestLongTerm() = getLatestTripStatistics(
        TripType.LongTerm,
        TripStatisticsCapability.Operations.getTripdataLongtermLastOperation,
        latestLongTermDataResult
    )

    fun loadLatestShortTerm() = getLatestTripStatistics(
        TripType.ShortTerm,
        TripStatisticsCapability.Operations.getTripdataShorttermLastOperation,
        latestShortTermDataResult
    )

    /**
     * Unlike the history path, the null substitution happens inside the performEnsured block: a
     * Success(null) becomes a null trip, which goes to newValueOrUnchanged rather than becoming a
     * failure.
     */
    fun getLatestTripStatistics(
        tripType: TripType,
        operationName: String,
        loadableResult: LoadableResult<TripData?>?
    ): Loadable<TripData?, ConnectedVehicle.Error> = createBiProxy<TripData?, ConnectedVehicle.Error>(loadableResult) { context ->
        val operationIdentifier = OperationIdentifier(id, Operation.Identifier(operationName))
        performEnsured(operationIdentifier) {
            repository.fetchLatestTripStatistics(
                tripType = tripType,
                operationIdentifier = operationIdentifier,
                vin = vin,
                connector = connector
            ).let { result ->
                when (result) {
                    is Success -> Success<TripData?, ConnectedVehicle.Error>(result.result?.data)

                    is Failure -> Failure<TripData?, ConnectedVehicle.Error>(result.error)
                }
            }
        }.let { result ->
            when (result) {
                is Success -> context.newValueOrUnchanged(result.result)
                is Failure -> context.failure(result.error)
            }
        }
    }.loadable

    /**
     * Prints only id and VIN; the connector and seed results are left out.
     */
    override fun toString(): String = "TripStatistics(id=$id, vin=$vin)"
}
