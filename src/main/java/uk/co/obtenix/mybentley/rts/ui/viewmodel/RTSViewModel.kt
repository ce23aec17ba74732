/*
 * Holds the trip list, the metric selection and the per-metric maximum values for the trip screen,
 * and acts as a CoroutineScope backed by a SupervisorJob on the Default dispatcher. buildTrips
 * turns the service's trip loadable into TripViewModels sorted newest first. It passes each one
 * through updateMaxValues, so maxValues keeps the largest converted value for every metric. trips
 * is derived from the loadable and the measurement preferences, and selectedMaxValue and
 * latestTrip are derived from trips. The init block hands metricUpdater to selectedMetric, and
 * onMetricSelected refreshes the title and stores the current metric in the service.
 */
package uk.co.obtenix.mybentley.rts.ui.viewmodel

import androidx.compose.runtime.mutableStateOf
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.observe
import de.ixmevex.bindables.mutableBindableOf
import de.ixmevex.bindables.cachedBindable
import de.ixmevex.bindables.computedBindable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import technology.cariad.cat.utility.measurement.TimeUnit
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.formatter.Distance
import uk.co.obtenix.mybentley.common.formatter.EnergyConsumption
import uk.co.obtenix.mybentley.common.formatter.FuelConsumption
import uk.co.obtenix.mybentley.common.formatter.Measurement
import uk.co.obtenix.mybentley.common.formatter.Speed
import uk.co.obtenix.mybentley.common.formatter.Time
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.common.service.mbb.RefreshableVehicleServiceViewModel
import uk.co.obtenix.mybentley.observables.ObservableDistance
import uk.co.obtenix.mybentley.observables.ObservableDuration
import uk.co.obtenix.mybentley.rts.data.RTSService
import uk.co.obtenix.mybentley.rts.domain.ObservableRtsEnergyConsumption
import uk.co.obtenix.mybentley.rts.domain.ObservableRtsFuelConsumption
import uk.co.obtenix.mybentley.rts.domain.ObservableRtsSpeed
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.loadables.SuspendLoadable
import uk.co.obtenix.mybentley.vehicle.Vehicle

class RTSViewModel(vehicle: Vehicle, service: RTSService) :
    RefreshableVehicleServiceViewModel<RTSService>(vehicle, service), CoroutineScope{

    companion object{
        /**
         * Returns null for a null metric or for any enum entry not listed here.
         */
        fun titleFor(metricType: RTSService.MetricType?): String? =
            when (metricType) {
                RTSService.MetricType.ELECTRIC_CONSUMPTION -> getStringWithArgs(R.string.rts_metric_electric_consumption)
                RTSService.MetricType.FUEL_CONSUMPTION -> getStringWithArgs(R.string.rts_metric_fuel_consumption)
                RTSService.MetricType.TRAVEL_TIME -> getStringWithArgs(R.string.rts_metric_travel_time)
                RTSService.MetricType.AVERAGE_SPEED -> getStringWithArgs(R.string.rts_metric_average_speed)
                RTSService.MetricType.DRIVEN_MILEAGE -> getStringWithArgs(R.string.rts_metric_driven_mileage)
                RTSService.MetricType.MILEAGE_ZERO_EMISSION -> getStringWithArgs(R.string.rts_metric_zero_emission_mileage)
                else -> null
            }

        /**
         * Both mileage metrics share the Distance formatter, and anything else gives null.
         */
        fun metricUnit(metricType: RTSService.MetricType?): Measurement<*>? {
            return when (metricType) {
                RTSService.MetricType.ELECTRIC_CONSUMPTION -> EnergyConsumption
                RTSService.MetricType.FUEL_CONSUMPTION -> FuelConsumption
                RTSService.MetricType.TRAVEL_TIME -> Time
                RTSService.MetricType.AVERAGE_SPEED -> Speed
                RTSService.MetricType.DRIVEN_MILEAGE, RTSService.MetricType.MILEAGE_ZERO_EMISSION -> Distance
                else -> null
            }
        }

        /**
         * zeroEmissionAvailable, fuelAvailable, electricAvailable and maxValues are declared above
         * trips, so they are already initialised if this runs during construction.
         */
        private fun buildTrips(service: RTSService, model: RTSViewModel): ArrayList<TripViewModel>{
            val trips = arrayListOf<TripViewModel>()
            model.maxValues.clear()
            // Newest trips first
            service.tripsLoadable().value?.asSequence()?.sortedByDescending { it.timestamp?.time }?.forEach { trip ->
                val tripModel = TripViewModel(
                    trip,
                    model.zeroEmissionAvailable,
                    model.fuelAvailable,
                    model.electricAvailable
                )

                trips.add(tripModel)
                model.updateMaxValues(tripModel)
            }
            return trips
        }

        /**
         * Gives 0.0 when the selected metric is null or when no trip has supplied a value for it,
         * since updateMaxValues writes only enum entries.
         */
        private fun maxValueOf(model: RTSViewModel): Double{
            return model.maxValues[model.selectedMetric.value] ?: 0.0
        }

        /**
         * False both when the loadable has no value and when the list is empty.
         */
        private fun hasTrips(service: RTSService): Boolean = !service.tripsLoadable().value.isNullOrEmpty()

        private fun hasElectricConsumption(service: RTSService): Boolean = service.supportsElectricConsumption()

        private fun hasFuelConsumption(service: RTSService): Boolean = service.supportsFuelConsumption()

        private fun hasZeroEmission(service: RTSService): Boolean = service.supportsZeroEmission()

        /**
         * The first element is the newest trip because buildTrips sorts by descending timestamp;
         * an empty list gives null.
         */
        private fun findLatestTrip(model: RTSViewModel): TripViewModel?{
            return model.trips.value.firstOrNull()
        }

        private fun onMetricSelected(model: RTSViewModel, service: RTSService){
            val newMetricType = model.selectedMetric.value
            model.selectedMetricTitle.value = titleFor(newMetricType)
            service.storeMetricType(newMetricType)
        }
    }

    /**
     * A SupervisorJob keeps one failing child coroutine from cancelling the others launched in
     * this scope.
     */
    private val job = SupervisorJob()
    private val scopeContext = job + Dispatchers.Default

    private val hasTrips = computedBindable(service.tripsLoadable()) { hasTrips(service) }
    /**
     * Starts from the metric the service stored, and falls back to defaultMetric when nothing was
     * stored.
     */
    val selectedMetric = mutableBindableOf<RTSService.MetricType?>(service.storedMetricType() ?: defaultMetric())
    val selectedMetricTitle = mutableBindableOf<String?>(null)
    private val zeroEmissionAvailable = computedBindable(vehicle.capabilities) { hasZeroEmission(service) }
    private val fuelAvailable = computedBindable(vehicle.capabilities) { hasFuelConsumption(service) }
    private val electricAvailable = computedBindable(vehicle.capabilities) { hasElectricConsumption(service) }
    /**
     * Values are stored in the current display units, and travel time is stored in hours.
     */
    private val maxValues = hashMapOf<RTSService.MetricType?, Double>()

    val trips = cachedBindable(
        service.tripsLoadable(),
        Preferences.measurementUnitSystem,
        Preferences.measurementFuelConsumptionCalculationMethod,
        Preferences.measurementGallonUnit,
        Preferences.measurementElectricConsumptionCalculationMethod,
        Preferences.measurementTemperatureUnit
        ) { buildTrips(service, this) }

    val selectedMaxValue = computedBindable(trips, selectedMetric) { maxValueOf(this) }
    val latestTrip = computedBindable(trips) { findLatestTrip(this) }

    private val metricUpdater : () -> Unit = { onMetricSelected(this, service) }

    val loading = mutableStateOf(false)

    override val supportedServices: Set<SuspendLoadable<*, *>>
        get() = setOf(service.tripsLoadable())

    /**
     * Checks every MetricType entry, including ones the vehicle lacks; a value that can't be read
     * counts as 0.0. Example: a stored max of 12.5 and a trip value of 9.0 keep 12.5. Because
     * entries start at 0.0, negative values never register.
     */
    fun updateMaxValues(trip: TripViewModel){
        RTSService.MetricType.entries.forEach { metricType ->
            val maxValue = maxValues[metricType] ?: 0.0
            val metricValue = metricValue(metricType, trip)
            maxValues[metricType] = kotlin.math.max(maxValue, metricValue)
        }
    }

    override val loadingState: ValueBindable<Boolean>
        get() = hasTrips

    override val coroutineContext: CoroutineContext
        get() = scopeContext


    suspend fun refreshTrips() {
        service.refresh(RefreshTrigger.UserInitiated)
    }

    suspend fun deleteTrip(tripToDelete: TripViewModel) =
        service.deleteTrips(listOf(tripToDelete.tripId))

    /**
     * Electric is preferred; otherwise fuel is returned without checking supportsFuelConsumption.
     */
    fun defaultMetric(): RTSService.MetricType {
        return if(service.supportsElectricConsumption()) RTSService.MetricType.ELECTRIC_CONSUMPTION
                else RTSService.MetricType.FUEL_CONSUMPTION
    }

    /**
     * Gives an empty string instead of null, for use as display text.
     */
    fun metricTitle(metricType: RTSService.MetricType?): String{
        return titleFor(metricType) ?: ""
    }

    /**
     * Uses a fixed display order with null in place of each unavailable metric, so the list always
     * has six entries and callers must skip the nulls.
     */
    fun availableMetrics(): List<RTSService.MetricType?>{
        return listOf(
            if(electricAvailable.value) RTSService.MetricType.ELECTRIC_CONSUMPTION else null,
            if(fuelAvailable.value) RTSService.MetricType.FUEL_CONSUMPTION else null,
            RTSService.MetricType.DRIVEN_MILEAGE,
            if(zeroEmissionAvailable.value) RTSService.MetricType.MILEAGE_ZERO_EMISSION else null,
            RTSService.MetricType.TRAVEL_TIME,
            RTSService.MetricType.AVERAGE_SPEED,
        )
    }

    /**
     * Converts the formatted value's raw measurement into the unit currently chosen for display,
     * so results are comparable with maxValues. Example: a 90-minute trip gives 1.5 for
     * TRAVEL_TIME. An unmatched type or a missing raw value gives 0.0.
     */
    fun metricValue(metricType: RTSService.MetricType, trip: TripViewModel): Double =
        when (val metric = trip.createFormattedValue(metricType, withUnits = true)) {
            is ObservableRtsEnergyConsumption -> metric.rawValue?.convertTo(EnergyConsumption.currentUnit)
            is ObservableRtsFuelConsumption -> metric.rawValue?.convertTo(FuelConsumption.currentUnit)
            is ObservableDistance -> metric.rawValue?.convertTo(Distance.currentUnit)
            is ObservableRtsSpeed -> metric.rawValue?.convertTo(Speed.currentUnit)
            is ObservableDuration -> metric.rawValue?.convertTo(TimeUnit.HOUR)
            else -> null
        } ?: 0.0


    /**
     * Placed after every property declaration, so metricUpdater, selectedMetricTitle and the
     * service are initialised before onMetricSelected can read them.
     */
    init {
        selectedMetric.observe(true, callback = metricUpdater)
    }

}
