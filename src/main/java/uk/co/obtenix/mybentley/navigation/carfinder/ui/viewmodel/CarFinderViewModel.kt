/*
 * Exposes display text for where a vehicle was last located. It is built on a vehicle's car finder
 * service. Two bindables derive from the service's location bindable. One recomputes every minute
 * so its elapsed-time text keeps counting up while the location stays the same. The other changes
 * only when a new location arrives.
 */
package uk.co.obtenix.mybentley.navigation.carfinder.ui.viewmodel

import android.text.format.DateUtils
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.computedBindable
import technology.cariad.cat.mbb.carfinder.CarFinderLocation
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.common.formatter.DurationFormatter
import uk.co.obtenix.mybentley.common.formatter.DurationUnit
import uk.co.obtenix.mybentley.common.service.mbb.DefaultVehicleServiceViewModel
import uk.co.obtenix.mybentley.navigation.carfinder.data.CarFinderService
import uk.co.obtenix.mybentley.observables.TimeIntervalBindable
import uk.co.obtenix.mybentley.observables.createTimeIntervalBindable
import uk.co.obtenix.mybentley.vehicle.Vehicle

class CarFinderViewModel(
    vehicle: Vehicle,
    service: CarFinderService
) : DefaultVehicleServiceViewModel<CarFinderService>(vehicle, service) {

    /**
     * A one-minute tick that exists to re-trigger durationText.
     */
    val updateInterval: TimeIntervalBindable = createTimeIntervalBindable(DateUtils.MINUTE_IN_MILLIS)

    /**
     * Depends on both the tick and the location, so it recomputes whenever either changes.
     */
    val durationText: ValueBindable<String?> = computedBindable(updateInterval, service.location) {
        val carLocation = location
        // Elapsed milliseconds from the location's date to now are formatted between minute and
        // week units. For example, a fix taken 90 minutes ago passes 5,400,000.
        val duration = carLocation?.date?.let { timeString ->
            DurationFormatter(
                System.currentTimeMillis() - timeString.time,
                DurationUnit.Minute,
                DurationUnit.Week,
                3
            )
        }
        // The result is null when there is no location or the location carries no date.
        duration?.formatDuration(ApplicationContextProvider.applicationContext, 81)
    }

    /**
     * Has no tick dependency, so the relative text is only refreshed when the location itself
     * changes.
     */
    val relativeTimeText: ValueBindable<CharSequence?> = computedBindable(service.location) {
        val carLocation = location
        val date = carLocation?.date
        if (date != null) {
            DateUtils.getRelativeDateTimeString(
                ApplicationContextProvider.applicationContext,
                date.time,
                DateUtils.MINUTE_IN_MILLIS,
                0L,
                DateUtils.FORMAT_ABBREV_ALL or DateUtils.FORMAT_ABBREV_MONTH
            )
        } else {
            null
        }
    }

    /**
     * Reads the live value, so both computations see the newest location each time they run.
     */
    val location: CarFinderLocation?
        get() = service.location.value
}
