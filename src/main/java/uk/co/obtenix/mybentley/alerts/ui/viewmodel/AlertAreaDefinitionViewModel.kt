/*
 * Adds a Compose-observed circular area to an alert definition. The primary constructor takes the
 * given area, or the default one when it is null. The name-only constructor builds an enabled,
 * unscheduled definition and then moves the circle to the device's current location when one is
 * known.
 */
package uk.co.obtenix.mybentley.alerts.ui.viewmodel

import androidx.compose.runtime.mutableStateOf
import technology.cariad.cat.utility.measurement.DistanceMeasurement
import uk.co.obtenix.mybentley.alerts.AlertsConstants
import uk.co.obtenix.mybentley.alerts.data.model.Circle
import uk.co.obtenix.mybentley.navigation.location.domain.LocationProvider

abstract class AlertAreaDefinitionViewModel(
    name: String?,
    enabled: Boolean,
    schedule: AlertDefinitionViewModel.Schedule,
    area: AlertDefinitionViewModel.Area?
) : AlertDefinitionViewModel(
    name = name, enabled = enabled, schedule = schedule
) {
    constructor(name: String?) : this(
        name = name,
        enabled = true,
        schedule = AlertDefinitionViewModel.Schedule.None,
        area = defaultArea()
    ) {
        // Runs after the property initialisers, so areaState already exists here; with no known
        // coordinate the default area stays.
        setCurrentLocationCircle(radius = AlertsConstants.shortDistance)
    }

    /**
     * Held in Compose state so that reads of area during composition recompose when the area is
     * replaced.
     */
    private val areaState = mutableStateOf(area ?: defaultArea())
    var area: AlertDefinitionViewModel.Area
        get() = areaState.value
        set(value) {
            areaState.value = value
        }

    private val locationProvider = LocationProvider

    private fun setCurrentLocationCircle(radius: DistanceMeasurement) {
        locationProvider.coordinate?.let {
            // Keeps the current zone and swaps only the circle.
            area = AlertDefinitionViewModel.Area(area.zone, Circle(it, radius))
        }
    }

    fun updateArea(area: AlertDefinitionViewModel.Area) {
        this.area = area
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires an exact class match, so two different subclasses with the same fields are
        // never equal; hashCode mixes area into the parent hash to stay consistent with this.
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as AlertAreaDefinitionViewModel

        if (area != other.area) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + area.hashCode()
        return result
    }
}
