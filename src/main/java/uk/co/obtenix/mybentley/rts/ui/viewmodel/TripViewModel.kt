/*
 * Holds the statistics of one recorded trip for display. The constructor copies the trip's
 * mileage, times, speed and consumption values into formatted observables once, and the getters
 * hand those observables, or their raw values, to the UI. createFormattedValue builds a fresh
 * observable for a chosen metric, with decimal places that depend on whether units are shown, and
 * fills it from the values stored at construction. The three support flags come from the caller
 * and are passed through unchanged.
 */
package uk.co.obtenix.mybentley.rts.ui.viewmodel

import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.bindable
import de.ixmevex.bindables.derivedBindable

import java.time.OffsetDateTime

import technology.cariad.cat.mbb.remotetripstatistics.Trip
import technology.cariad.cat.utility.extensions.toOffsetDateTime

import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.common.formatter.DurationUnit
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.observables.ObservableDistance
import uk.co.obtenix.mybentley.observables.ObservableDuration
import uk.co.obtenix.mybentley.observables.ObservableFormattedValue
import uk.co.obtenix.mybentley.observables.ObservableTime
import uk.co.obtenix.mybentley.rts.data.RTSService
import uk.co.obtenix.mybentley.rts.domain.ObservableRtsEnergyConsumption
import uk.co.obtenix.mybentley.rts.domain.ObservableRtsFuelConsumption
import uk.co.obtenix.mybentley.rts.domain.ObservableRtsSpeed
import uk.co.obtenix.mybentley.util.AppDateUtils

class TripViewModel(
    trip: Trip,
    isZeroEmissionDistanceSupported: ValueBindable<Boolean>,
    isFuelConsumptionSupported: ValueBindable<Boolean>,
    isElectricConsumptionSupported: ValueBindable<Boolean>,
) : AndroidViewModel() {
    /**
     * The caller's bindables are stored by reference, so the getters at the end return the same
     * instances the caller holds.
     */
    val zeroEmissionDistanceSupported = isZeroEmissionDistanceSupported
    val fuelConsumptionSupported = isFuelConsumptionSupported
    val electricConsumptionSupported = isElectricConsumptionSupported

    /**
     * The ID is read once here and returned by getTripId.
     */
    val tripId = trip.tripID

    val totalMileage = ObservableDistance(53)
    val drivenMileage = ObservableDistance(53)
    val zeroEmissionMileage = ObservableDistance(53)
    val fuelConsumption = ObservableRtsFuelConsumption(22)
    private val startTimeObservable =
        ObservableTime(
            showDay = true,
            showTime = true,
            timeFormat = AppDateUtils.TimeFormat.SHORT_DATE_WITH_YEAR_AND_WEEKDAY_ABR,
        )
    val travelTime =
        ObservableDuration(
            minResolutionUnit = DurationUnit.Minute,
            maxResolutionUnit = DurationUnit.Hour,
            unitCount = 2,
            formatFlags = 18,
        )
    val electricConsumption = ObservableRtsEnergyConsumption(22)
    val averageSpeed = ObservableRtsSpeed(21)
    /**
     * Starts as false and is exposed as the bindable itself through getLoading.
     */
    val loading = false.bindable

    /**
     * Derived from reportReason on the constructor argument captured by the lambda, not from a
     * stored field.
     */
    val tripName: ValueBindable<String?> =
        derivedBindable { trip.reportReason }

    /**
     * Fills every observable from the trip in one pass. createFormattedValue and formatStartTime
     * read only these stored values, so a new metric must be assigned here before it can be
     * offered there. A null timestamp leaves startTime null through the safe call.
     */
    init {
        totalMileage.rawValue = trip.startMileage
        drivenMileage.rawValue = trip.mileage
        startTimeObservable.rawValue = trip.timestamp?.toOffsetDateTime()
        travelTime.rawValue = trip.traveltime
        averageSpeed.rawValue = trip.averageSpeed
        electricConsumption.rawValue = trip.averageElectricEngineConsumption
        fuelConsumption.rawValue = trip.averageFuelConsumption
        zeroEmissionMileage.rawValue = trip.zeroEmissionDistance
    }




    /**
     * Returns the raw date rather than the observable, so callers get null when the trip had no
     * timestamp.
     */
    val startTime: OffsetDateTime? get() = startTimeObservable.rawValue


    fun createFormattedValue(
        metricType: RTSService.MetricType,
        withUnits: Boolean,
    ): ObservableFormattedValue<*> {
        // The decimal-place arguments switch on withUnits. For example, DRIVEN_MILEAGE with
        // withUnits false builds ObservableDistance(37) holding drivenMileage's raw value, while
        // withUnits true builds ObservableDistance(53). A distance without its unit stays in the
        // large unit (miles or kilometres) that its column or axis names, never yards or metres.
        val distanceDecimalPlaces =
            if (withUnits) 53 else 37
        val consumptionDecimalPlaces =
            if (withUnits) 22 else 6
        val durationDecimalPlaces =
            if (withUnits) 18 else 34

        // Each branch creates a new observable instead of returning the stored one, so its decimal
        // places can differ from those chosen at construction. The when has no else branch, so
        // every MetricType value needs a branch here.
        val observable: ObservableFormattedValue<*> =
            when (metricType) {
                RTSService.MetricType.MILEAGE_ZERO_EMISSION -> {
                    ObservableDistance(distanceDecimalPlaces, convertToLowerUnit = withUnits)
                        .also {
                            it.rawValue = zeroEmissionMileage.rawValue
                        }
                }

                RTSService.MetricType.DRIVEN_MILEAGE -> {
                    ObservableDistance(distanceDecimalPlaces, convertToLowerUnit = withUnits)
                        .also { it.rawValue = drivenMileage.rawValue }
                }

                RTSService.MetricType.FUEL_CONSUMPTION -> {
                    ObservableRtsFuelConsumption(consumptionDecimalPlaces)
                        .also {
                            it.rawValue = fuelConsumption.rawValue
                        }
                }

                RTSService.MetricType.ELECTRIC_CONSUMPTION -> {
                    ObservableRtsEnergyConsumption(consumptionDecimalPlaces)
                        .also { it.rawValue = electricConsumption.rawValue }
                }

                // Uses the same minute-to-hour range and precision as travelTime; only the decimal
                // places differ.
                RTSService.MetricType.TRAVEL_TIME -> {
                    ObservableDuration(
                        minResolutionUnit = DurationUnit.Minute,
                        maxResolutionUnit = DurationUnit.Hour,
                        unitCount = 2,
                        formatFlags = durationDecimalPlaces,
                    ).also { it.rawValue = travelTime.rawValue }
                }

                // Average speed takes the distance decimal places chosen above.
                RTSService.MetricType.AVERAGE_SPEED -> {
                    ObservableRtsSpeed(distanceDecimalPlaces)
                        .also {
                            it.rawValue = averageSpeed.rawValue
                        }
                }
            }

        return observable
    }

    /**
     * Joins the date from the given format and the time from the application context into the form
     * "date, time". When the trip has no start time, let is skipped and orEmpty returns an empty
     * string.
     */
    fun formatStartTime(dateFormat: AppDateUtils.TimeFormat): String {
        return startTime?.let {
            val date = dateFormat.format(it)
            val time = AppDateUtils.formatTime(ApplicationContextProvider.applicationContext, it)
            "$date, $time"
        }.orEmpty()
    }








    companion object
}
