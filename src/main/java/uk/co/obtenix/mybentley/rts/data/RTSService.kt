/*
 * Wraps the vehicle's remote trip statistics service for the app: a loadable of the recorded
 * short-term trips, their deletion, which metrics the trips carry, and the metric the user last
 * picked on the trip screen. The trips result and the picked metric are saved to JSON by serialize
 * and read back by the JSON constructor.
 */
package uk.co.obtenix.mybentley.rts.data

import java.util.Date
import org.json.JSONObject
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.remotetripstatistics.RemoteTripStatisticsService
import technology.cariad.cat.mbb.remotetripstatistics.Trip
import technology.cariad.cat.mbb.remotetripstatistics.TripType
import technology.cariad.cat.utility.completion.awaitResult
import technology.cariad.cat.utility.json.JSONSerializable
import uk.co.obtenix.mybentley.common.service.mbb.data.DefaultMBBVehicleService
import uk.co.obtenix.mybentley.common.service.mbb.data.RefreshableMBBRolesAndRightsService
import uk.co.obtenix.mybentley.util.PersistenceDelegate
import uk.co.obtenix.mybentley.util.loadables.AffectedVehicle
import uk.co.obtenix.mybentley.util.loadables.CompoundRefreshable
import uk.co.obtenix.mybentley.util.loadables.LoadableResult
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.loadables.StalenessTimeout
import uk.co.obtenix.mybentley.util.loadables.createServiceLoadable
import uk.co.obtenix.mybentley.util.loadables.getLoadableResultListWithDelegate
import uk.co.obtenix.mybentley.util.loadables.putListLoadableResult
import uk.co.obtenix.mybentley.util.refresh.RefreshTask
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNode
import uk.co.obtenix.mybentley.util.refresh.compoundNode
import uk.co.obtenix.mybentley.util.refresh.createSuspendLoadableNode

/**
 * The trips and metric given here are restored state. The JSON constructor below derives both, and
 * trips is null when nothing was saved.
 */
class RTSService(
    mbbVehicle: Vehicle,
    trips: LoadableResult<List<Trip>>?,
    private var metricType: MetricType?,
    override val persistenceDelegate: PersistenceDelegate,
) : DefaultMBBVehicleService<RemoteTripStatisticsService>(mbbVehicle.remoteTripStatisticsService),
    RefreshableMBBRolesAndRightsService<RemoteTripStatisticsService>,
    JSONSerializable {

    /** The metrics a trip can be shown by, in the order of the trip screen's columns. */
    enum class MetricType {
        /**
         * Entries are saved by name under METRIC_KEY, so renaming one turns a saved pick back into
         * null on the next read.
         */
        ELECTRIC_CONSUMPTION,
        FUEL_CONSUMPTION,
        DRIVEN_MILEAGE,
        MILEAGE_ZERO_EMISSION,
        TRAVEL_TIME,
        AVERAGE_SPEED,
    }

    override val serviceId: String = "rts"

    private val vehicle = mbbVehicle

    /**
     * Starts from the restored trips, and is also what serialize writes out.
     */
    private val tripsLoadable = createServiceLoadable<List<Trip>>(
        "RTS Trips",
        trips,
        this, { isEnabled },
        mbbVehicle,
        {
            // awaitResult turns the callback request into a suspend call whose result the loadable
            // keeps.
            awaitResult { completion ->
                val now = Date()
                // Asks for short-term trips from TRIPS_PERIOD_MILLIS before now up to now; now is
                // read once so both ends of the window agree.
                mbbService.requestTrips(TripType.SHORT_TERM, Date(now.time - TRIPS_PERIOD_MILLIS), now, resultHandler = completion)
            }
        }
    )

    fun tripsLoadable() = tripsLoadable

    override val isRefreshAllowed: Boolean
        get() = mbbService.isOperationAvailable()

    /**
     * This is a getter, so it reads refreshTree, which is declared below, only when called and not
     * while fields are still being set.
     */
    override val refreshNode: RefreshTreeNode
        get() = refreshTree

    /**
     * There is one child node, keyed by this vehicle's VIN for both the refresh task and the
     * affected vehicle, and the trips count as stale after five minutes.
     */
    private val refreshTree: RefreshTreeNode = compoundNode(
        "RTS Trips",
        CompoundRefreshable.ExecutionPolicy.PARALLEL,
        createSuspendLoadableNode(
            tripsLoadable,
            StalenessTimeout.FIVE_MINUTES,
            RefreshTask.RemoteTripStatistics(AffectedVehicle.Vin(vehicle.vin)),
            AffectedVehicle.Vin(vehicle.vin),
        )
    )

    suspend fun refresh(trigger: RefreshTrigger) = refresh2(trigger)

    /** Deletes the trips of the given ids on the server, then reloads the list. */
    suspend fun deleteTrips(tripIds: List<String>) = awaitResult { completion ->
        mbbService.deleteTrips(tripIds, TripType.SHORT_TERM, completion = completion)
    }.also { refresh(RefreshTrigger.UserInitiated) }

    /**
     * This is false when the trips are not loaded or the list is empty, so each supports check
     * below answers false until trips arrive.
     */
    private fun anyTrip(predicate: (Trip) -> Boolean) = tripsLoadable.value?.any(predicate) == true

    /**
     * A metric counts as supported as soon as at least one trip carries its value.
     */
    fun supportsElectricConsumption(): Boolean = anyTrip { it.averageElectricEngineConsumption != null }

    fun supportsFuelConsumption(): Boolean = anyTrip { it.averageFuelConsumption != null }

    fun supportsZeroEmission(): Boolean = anyTrip { it.zeroEmissionDistance != null }

    fun storedMetricType(): MetricType? = metricType

    /**
     * The field is set before persist, so anything saved afterwards holds the new pick; passing
     * null clears it.
     */
    fun storeMetricType(metricType: MetricType?) {
        this.metricType = metricType
        persistenceDelegate.persist()
    }

    override fun serialize(): JSONObject = JSONObject().apply {
        putListLoadableResult(tripsLoadable.toLoadableResult(), SERIALIZATION_KEY)
        // A null metric writes no key at all.
        metricType?.let { put(METRIC_KEY, it.name) }
    }

    /**
     * A null object gives no trips and no metric. A missing name, or one that matches no entry,
     * also gives a null metric.
     */
    constructor(mbbVehicle: Vehicle, jsonObject: JSONObject?, persistenceDelegate: PersistenceDelegate) : this(
        mbbVehicle,
        @Suppress("UNCHECKED_CAST")
        (jsonObject?.getLoadableResultListWithDelegate(SERIALIZATION_KEY) { Trip.fromJson(it) } as LoadableResult<List<Trip>>?),
        jsonObject?.optString(METRIC_KEY)?.let { name -> MetricType.entries.firstOrNull { it.name == name } },
        persistenceDelegate
    )

    companion object {
        private const val SERIALIZATION_KEY = "rts_trips_serialization_key"
        private const val METRIC_KEY = "rts_metric_type"
        // This is 365 days in milliseconds: 365 × 24 × 60 × 60 × 1000 = 31,536,000,000. That is
        // beyond Int range, so the Long literal leads the product.
        private const val TRIPS_PERIOD_MILLIS = 365L * 24 * 60 * 60 * 1000

    }
}
